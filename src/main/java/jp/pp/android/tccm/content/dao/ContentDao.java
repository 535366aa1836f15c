/*
 * Stores and loads ContentInfo records in the content_status table of a caller-supplied
 * SQLiteDatabase. insert and the private first method are the two column mappings and must change
 * together; several fields sit in columns with unrelated names, such as contentType in
 * _display_text2, pushTime in _display_text3 and expiry in _display_text5. Every lookup goes
 * through first, which returns the lowest-_id match or null. The statusList triggers are neither
 * written nor read here; ActionTriggerDao handles their table.
 */
package jp.pp.android.tccm.content.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.util.DateRange;

/**
 * content_status (コンテント) の読み書き.
 */
public final class ContentDao {

    public static final String TABLE = "content_status";

    private final SQLiteDatabase db;

    public ContentDao(final SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Same rule as in ActionTriggerDao: columns wrapped in nz never hold SQL NULL.
     */
    private static String nz(final String s) {
        return s == null ? "" : s;
    }

    /** コンテントの数. */
    public int count() {
        // Counts every row with no filter; the long result is cast to int.
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    /** コンテントID とキャンペーンID で1件. */
    public ContentInfo find(final String contentId, final String campaignId) {
        // Returns only the lowest-_id row even if several rows share the same content and campaign
        // ids.
        return first("_content_id = ? and _campaign_id = ?", new String[] {contentId, campaignId});
    }

    /** コンテントID で1件. */
    public ContentInfo findByContentId(final String contentId) {
        // Ignores pc and campaign ids, so when the same content id is stored for two apps the row
        // with the lower _id wins.
        return first("_content_id = ?", new String[] {contentId});
    }

    /** pc_id とコンテントID で1件. */
    public ContentInfo getContent(final String pcId, final String contentId) {
        return first("_pc_id = ? and _content_id = ?", new String[] {pcId, contentId});
    }

    /** 消す. 失敗すればfalse. */
    public boolean delete(final String contentId, final String pcId) {
        try {
            // Returns true even when no row matched; false only when delete throws.
            db.delete(TABLE, "_content_id = ? and _pc_id = ?", new String[] {contentId, pcId});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 追加する. 失敗すれば-1. */
    public long insert(final ContentInfo content) {
        final String now = DateRange.now();
        final ContentValues v = new ContentValues();
        v.put("_content_id", nz(content.contentId));
        // domain is written twice, into _cdm_id here and into _update_class below.
        v.put("_cdm_id", nz(content.domain));
        v.put("_pc_id", nz(content.pcId));
        v.put("_campaign_id", content.campaignId);
        v.put("_title", nz(content.title));
        v.put("_trigger_score", content.triggerScore);
        v.put("_tag", content.tag);
        v.put("_display_text1", content.displayText1);
        v.put("_display_text2", content.contentType);
        v.put("_display_text3", content.pushTime);
        v.put("_display_text4", content.displayText4);
        v.put("_display_text5", content.expiry);
        v.put("_ppath_list", content.ppathList);
        v.put("_filter", content.filterKey);
        v.put("_destination_url", nz(content.destinationUrl));
        v.put("_after_click_kind", content.afterClickKind);
        v.put("_after_click_argument", content.afterClickArgument);
        v.put("_start_date", nz(content.startDate));
        v.put("_end_date", nz(content.endDate));
        // _app_id repeats pcId, and _device_id and _area_id are always empty strings; first reads
        // none of these three back.
        v.put("_app_id", nz(content.pcId));
        v.put("_device_id", "");
        v.put("_area_id", "");
        v.put("_expression_count", content.displayCount);
        v.put("_content_recation_flag", content.recommendFlag);
        v.put("_extraction_date", nz(content.extractionDate));
        v.put("_client_content_id", content.clientContentId);
        v.put("_push_setting", content.pushSetting);
        v.put("_client_parameter", content.clientParameter);
        v.put("_type", content.type);
        v.put("_update_class", nz(content.domain));
        v.put("_created", now);
        v.put("_modified", now);
        // Returns the new row id, or -1 from SQLiteDatabase.insert when the row cannot be stored.
        return db.insert(TABLE, null, v);
    }

    private ContentInfo first(final String where, final String[] args) {
        // Ordering by _id with limit "1" makes the single row the lowest-_id match; the cursor is
        // closed in finally whether or not a row was found.
        final Cursor c = db.query(TABLE, null, where, args, null, null, "_id", "1");
        try {
            if (!c.moveToFirst()) {
                // No match gives null, so every caller of the find methods must check for it.
                return null;
            }
            final ContentInfo info = new ContentInfo();
            info.contentId = c.getString(c.getColumnIndex("_content_id"));
            info.domain = c.getString(c.getColumnIndex("_cdm_id"));
            info.pcId = c.getString(c.getColumnIndex("_pc_id"));
            info.campaignId = c.getString(c.getColumnIndex("_campaign_id"));
            info.title = c.getString(c.getColumnIndex("_title"));
            // Read with getFloat to match the float triggerScore field.
            info.triggerScore = c.getFloat(c.getColumnIndex("_trigger_score"));
            info.tag = c.getString(c.getColumnIndex("_tag"));
            info.displayText1 = c.getString(c.getColumnIndex("_display_text1"));
            info.contentType = c.getString(c.getColumnIndex("_display_text2"));
            info.pushTime = c.getString(c.getColumnIndex("_display_text3"));
            info.displayText4 = c.getString(c.getColumnIndex("_display_text4"));
            info.expiry = c.getString(c.getColumnIndex("_display_text5"));
            info.ppathList = c.getString(c.getColumnIndex("_ppath_list"));
            info.filterKey = c.getString(c.getColumnIndex("_filter"));
            info.destinationUrl = c.getString(c.getColumnIndex("_destination_url"));
            info.afterClickKind = c.getString(c.getColumnIndex("_after_click_kind"));
            info.afterClickArgument = c.getString(c.getColumnIndex("_after_click_argument"));
            info.startDate = c.getString(c.getColumnIndex("_start_date"));
            info.endDate = c.getString(c.getColumnIndex("_end_date"));
            info.displayCount = c.getInt(c.getColumnIndex("_expression_count"));
            info.recommendFlag = c.getInt(c.getColumnIndex("_content_recation_flag"));
            info.extractionDate = c.getString(c.getColumnIndex("_extraction_date"));
            info.clientContentId = c.getString(c.getColumnIndex("_client_content_id"));
            info.pushSetting = c.getInt(c.getColumnIndex("_push_setting"));
            info.clientParameter = c.getString(c.getColumnIndex("_client_parameter"));
            info.type = c.getInt(c.getColumnIndex("_type"));
            // statusList on the returned object stays as the model initialised it; triggers must
            // be loaded separately through ActionTriggerDao.
            return info;
        } finally {
            c.close();
        }
    }
}
