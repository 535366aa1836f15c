/*
 * Maps ContentInfo2 trigger records to and from rows of context_catching_status over a
 * caller-supplied SQLiteDatabase. toValues and fromCursor are the two column mappings shared by
 * insert and select, so a new field must be added to both. Rows are split by _processing_type:
 * value 2 counts as an app trigger and any other value as a content trigger. Queries return rows
 * in _id order, and delete turns any exception into a false result.
 */
package jp.pp.android.tccm.content.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.util.DateRange;

/**
 * context_catching_status (コンテントとアプリのトリガー) の読み書き. ContentInfo2 との対応:
 * contentId _content_id, pcId _pc_id, tag _inner_id, campaignId _campaign_id, type _processing_type
 * (0 コンテントトリガー CT_, 1 捕捉トリガー CA_, 2 アプリトリガー AT_), typeCodes _kind,
 * destinationUrl _destination_url, startDate/endDate, catchFlag, actionCount _catch_count,
 * displayText _condition, ppathList, priority _trigger_type, extractionDate, state _post_action,
 * displayUrl _post_app_pkg (アプリトリガーのアプリ), ngFlag.
 */
public final class ActionTriggerDao {

    /**
     * Public so other code can address the same table.
     */
    public static final String TABLE = "context_catching_status";

    /** アプリトリガーの処理種別. */
    public static final int TYPE_APP = 2;

    /**
     * The database is owned by the caller; this class never opens or closes it.
     */
    private final SQLiteDatabase db;

    public ActionTriggerDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Turns null into "" so wrapped columns hold empty strings instead of SQL NULL; fromCursor
     * does not undo this, so a null field saved through nz reads back as "".
     */
    private static String nz(final String s) {
        return s == null ? "" : s;
    }

    /** ContentInfo2 を行の値にする. */
    private static ContentValues toValues(final ContentInfo2 info, final String updateClass) {
        // _created and _modified get the same timestamp, so a freshly inserted row has equal
        // values in both.
        final String now = DateRange.now();
        final ContentValues v = new ContentValues();
        v.put("_content_id", nz(info.contentId));
        v.put("_pc_id", nz(info.pcId));
        v.put("_inner_id", nz(info.tag));
        // Campaign id, condition, ppath list and app package are not wrapped in nz, so a null here
        // is stored as SQL NULL and reads back as null.
        v.put("_campaign_id", info.campaignId);
        v.put("_processing_type", info.type);
        v.put("_kind", nz(info.typeCodes));
        v.put("_destination_url", nz(info.destinationUrl));
        v.put("_start_date", nz(info.startDate));
        v.put("_end_date", nz(info.endDate));
        v.put("_catch_flag", info.catchFlag);
        v.put("_catch_count", info.actionCount);
        v.put("_condition", info.displayText);
        v.put("_ppath_list", info.ppathList);
        v.put("_trigger_type", info.priority);
        v.put("_extraction_date", nz(info.extractionDate));
        v.put("_post_action", info.state);
        v.put("_post_app_pkg", info.displayUrl);
        v.put("_ng_flag", info.ngFlag);
        // The update class comes from the caller rather than the model, and fromCursor does not
        // read it back.
        v.put("_update_class", nz(updateClass));
        v.put("_created", now);
        v.put("_modified", now);
        return v;
    }

    /** 行を ContentInfo2 にする. */
    private static ContentInfo2 fromCursor(final Cursor c) {
        final ContentInfo2 info = new ContentInfo2();
        // getColumnIndex returns -1 for an unknown name, so every column name here must match the
        // table schema exactly.
        info.contentId = c.getString(c.getColumnIndex("_content_id"));
        info.pcId = c.getString(c.getColumnIndex("_pc_id"));
        info.tag = c.getString(c.getColumnIndex("_inner_id"));
        info.campaignId = c.getString(c.getColumnIndex("_campaign_id"));
        info.type = c.getInt(c.getColumnIndex("_processing_type"));
        info.typeCodes = c.getString(c.getColumnIndex("_kind"));
        info.destinationUrl = c.getString(c.getColumnIndex("_destination_url"));
        info.startDate = c.getString(c.getColumnIndex("_start_date"));
        info.endDate = c.getString(c.getColumnIndex("_end_date"));
        info.catchFlag = c.getInt(c.getColumnIndex("_catch_flag"));
        info.actionCount = c.getInt(c.getColumnIndex("_catch_count"));
        info.displayText = c.getString(c.getColumnIndex("_condition"));
        info.ppathList = c.getString(c.getColumnIndex("_ppath_list"));
        info.priority = c.getInt(c.getColumnIndex("_trigger_type"));
        info.extractionDate = c.getString(c.getColumnIndex("_extraction_date"));
        info.state = c.getInt(c.getColumnIndex("_post_action"));
        info.displayUrl = c.getString(c.getColumnIndex("_post_app_pkg"));
        info.ngFlag = c.getInt(c.getColumnIndex("_ng_flag"));
        return info;
    }

    /** 条件に合う行. */
    public ArrayList<ContentInfo2> select(final String where, final String[] args) {
        final ArrayList<ContentInfo2> list = new ArrayList<ContentInfo2>();
        // A null column list selects all columns and a null where clause selects every row;
        // ordering by _id returns matches in ascending _id order.
        final Cursor c = db.query(TABLE, null, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            // The cursor is closed even if mapping a row throws; the exception still reaches the
            // caller.
            c.close();
        }
        return list;
    }

    /** コンテントのトリガー (コンテントID、キャンペーンID). 無ければ空. */
    public List<ContentInfo2> findByContent(final String contentId, final String campaignId) {
        // Same query as find with the parameter order swapped and a List return type; here the
        // content id comes first.
        return select("_content_id = ? and _campaign_id = ?", new String[] {contentId, campaignId});
    }

    /** コンテントのトリガー (キャンペーンID、コンテントID). 無ければ空. */
    public ArrayList<ContentInfo2> find(final String campaignId, final String contentId) {
        return select("_campaign_id = ? and _content_id = ?", new String[] {campaignId, contentId});
    }

    /** アプリトリガーの数. */
    public int countActions() {
        // Counts only rows whose _processing_type equals 2; the long from queryNumEntries is cast
        // to int.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "_processing_type = ?",
                new String[] {String.valueOf(TYPE_APP)});
    }

    /** コンテントのトリガーの数. */
    public int countTriggers() {
        // Counts every row whose type is not 2, so types 0 and 1 both land here; a row with NULL
        // _processing_type matches neither this nor countActions, since SQL comparisons with NULL
        // are never true.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE, "_processing_type <> ?",
                new String[] {String.valueOf(TYPE_APP)});
    }

    /** コンテントのトリガーを消す. 失敗すればfalse. */
    public boolean delete(final String contentId, final String pcId) {
        try {
            // Deleting zero rows still returns true; only an exception gives false, so the result
            // does not show whether anything matched.
            db.delete(TABLE, "_content_id = ? and _pc_id = ?", new String[] {contentId, pcId});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** delete の引数違い (pc_id、コンテントID). */
    public boolean deleteTrigger(final String pcId, final String contentId) {
        // Swaps the arguments back into delete's order of content id then pc id.
        return delete(contentId, pcId);
    }

    /** 1行追加する. 失敗すれば-1. */
    public long insert(final ContentInfo2 info, final String updateClass) {
        // SQLiteDatabase.insert catches SQL errors itself and returns -1, so a constraint failure
        // shows up as -1 rather than an exception.
        return db.insert(TABLE, null, toValues(info, updateClass));
    }
}
