/*
 * Reads and writes trigger rows in the ActionTriggerDao table of the content database, opened
 * through ContentDbHelper on each call. App triggers are rows with processing type TYPE_APP whose
 * app is matched against _post_app_pkg and whose key is the caller's display text. insertContent
 * replaces a key by deleting and inserting in one transaction, updateActionTriggers and
 * updateState change rows in place, and the find and query methods read them back. Most read
 * methods log an exception and return null; query instead returns whatever it gathered before the
 * failure.
 */
package jp.pp.android.tccm.content2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import jp.pp.android.tccm.content.dao.ActionTriggerDao;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.DateRange;

/**
 * コンテントとアプリのトリガー (context_catching_status) の保存と検索.
 */
public final class ContentStore {

    private ContentStore() {
    }

    /**
     * Every public method fetches the handle here instead of keeping it, so this class holds no
     * database state between calls.
     */
    private static SQLiteDatabase db(final Context context) {
        return ContentDbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Builds the bind markers for an IN clause: for n = 3 the result is "?,?,?". Callers return
     * early on an empty id list, since n = 0 would give an empty "in ()".
     */
    private static String placeHolders(final int n) {
        final String[] p = new String[n];
        Arrays.fill(p, "?");
        return TextUtils.join(",", p);
    }

    /**
     * トリガーをまとめて追加する.
     *
     * @param transaction trueなら自分でトランザクションを張る
     * @return 追加した件数. 失敗すれば-1
     */
    public static long insert(final List<ContentInfo2> list, final SQLiteDatabase db, final boolean transaction) {
        // A null or empty list does no work and opens no transaction, returning 0.
        if (list == null || list.isEmpty()) {
            return 0;
        }
        // With transaction false the caller owns the transaction on db, so this method neither
        // commits nor rolls back, and after a rejected row the earlier rows are left to the
        // caller.
        if (transaction) {
            db.beginTransaction();
        }
        try {
            final ActionTriggerDao dao = new ActionTriggerDao(db);
            for (ContentInfo2 info : list) {
                // The first row the DAO rejects stops the loop; with its own transaction,
                // returning before setTransactionSuccessful makes endTransaction roll back every
                // row added so far.
                if (dao.insert(info, null) == -1) {
                    return -1;
                }
            }
            if (transaction) {
                db.setTransactionSuccessful();
            }
            // The list size is the count because the loop only ends normally when every row went
            // in.
            return list.size();
        } finally {
            if (transaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * アプリトリガーを保存する. キーは info.displayText ("アプリ,トリガーID"). 同じキーは置き換える.
     */
    public static boolean insertContent(final Context context, final ContentInfo2 info, final String app,
            final String pcId) {
        try {
            // These assignments change the caller's ContentInfo2 before the write: the display
            // text becomes the key, pcId fills both the pc and campaign ids, and the app goes into
            // displayUrl.
            info.contentId = info.displayText;
            info.pcId = pcId;
            info.campaignId = pcId;
            info.type = ActionTriggerDao.TYPE_APP;
            info.displayUrl = app;
            final SQLiteDatabase db = db(context);
            db.beginTransaction();
            try {
                // The old row for the same key and app is deleted first so the insert acts as a
                // replace; both run in one transaction, so a rejected insert also undoes the
                // delete.
                deleteContent(db, info.contentId, app);
                if (new ActionTriggerDao(db).insert(info, "app") == -1) {
                    return false;
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            Log.e("ContentStore#insertContent", e);
            return false;
        }
    }

    private static void deleteContent(final SQLiteDatabase db, final String contentId, final String app) {
        db.delete(ActionTriggerDao.TABLE, "_processing_type = ? and _content_id = ? and _post_app_pkg = ?",
                new String[] {String.valueOf(ActionTriggerDao.TYPE_APP), contentId, app});
    }

    /** アプリトリガーを消す. */
    public static void deleteContent(final Context context, final String contentId, final String app) {
        try {
            deleteContent(db(context), contentId, app);
        } catch (Exception e) {
            Log.e("ContentStore#deleteContent", e);
        }
    }

    /**
     * アプリのトリガー. contentId を渡せばそのキーだけ.
     */
    public static ArrayList<ContentInfo2> getContents(final Context context, final String app,
            final String contentId) {
        try {
            final ActionTriggerDao dao = new ActionTriggerDao(db(context));
            // A null contentId returns every app trigger of the app; otherwise only the rows with
            // that key.
            if (contentId == null) {
                return dao.select("_processing_type = ? and _post_app_pkg = ?",
                        new String[] {String.valueOf(ActionTriggerDao.TYPE_APP), app});
            }
            return dao.select("_processing_type = ? and _post_app_pkg = ? and _content_id = ?",
                    new String[] {String.valueOf(ActionTriggerDao.TYPE_APP), app, contentId});
        } catch (Exception e) {
            Log.e("ContentStore#getContents", e);
            return null;
        }
    }

    /** 処理種別 procType の、コンテントIDの列にあるトリガー. */
    public static ArrayList<ContentInfo2> findTriggerContents(final Context context, final ArrayList<String> contentIds,
            final int procType) {
        // An empty id list returns an empty list without touching the database, unlike a failure,
        // which returns null.
        if (contentIds == null || contentIds.isEmpty()) {
            return new ArrayList<ContentInfo2>();
        }
        try {
            final List<String> args = new ArrayList<String>();
            // The processing type binds first and the ids follow in order, matching the marker
            // order in the where clause: for ids [a, b] and type 2 the arguments are [2, a, b].
            args.add(String.valueOf(procType));
            args.addAll(contentIds);
            return new ActionTriggerDao(db(context)).select(
                    "_processing_type = ? and _content_id in (" + placeHolders(contentIds.size()) + ")",
                    args.toArray(new String[args.size()]));
        } catch (Exception e) {
            Log.e("ContentStore#findTriggerContents", e);
            return null;
        }
    }

    /** pc_id とコンテントID のトリガー. */
    public static ArrayList<ContentInfo2> findContents(final Context context, final String pcId, final String contentId) {
        try {
            return new ActionTriggerDao(db(context)).select("_pc_id = ? and _content_id = ?",
                    new String[] {pcId, contentId});
        } catch (Exception e) {
            Log.e("ContentStore#findContents", e);
            return null;
        }
    }

    /**
     * トリガーの状態とタグを書き換える (コンテントID と pcId の行).
     */
    public static void updateState(final Context context, final String app, final String contentId,
            final String pcId, final String tag, final int state) {
        try {
            final ContentValues values = new ContentValues();
            values.put("_post_action", state);
            // A null tag is stored as an empty string; the row is picked by content id and pc id
            // alone, whatever its processing type.
            values.put("_inner_id", tag == null ? "" : tag);
            values.put("_modified", DateRange.now());
            db(context).update(ActionTriggerDao.TABLE, values, "_content_id = ? and _pc_id = ?",
                    new String[] {contentId, pcId});
        } catch (Exception e) {
            Log.e("ContentStore#updateState", e);
        }
    }

    /** 終了日時が date より前のトリガー. */
    public static ArrayList<ContentInfo2> getContentsByDate(final Context context, final String date) {
        try {
            return new ActionTriggerDao(db(context)).select("_end_date < ?", new String[] {date});
        } catch (Exception e) {
            Log.e("ContentStore#getContentsByDate", e);
            return null;
        }
    }

    /**
     * 期間 (開始 <= range <= 終了) に入っていて、種別コード type を持ち、NGフラグが ngFlag のトリガー.
     * pcId を渡せばその pc_id だけ.
     */
    public static Collection<ContentInfo2> query(final Context context, final String range, final int type,
            final String pcId, final String ngFlag) {
        final ArrayList<ContentInfo2> result = new ArrayList<ContentInfo2>();
        try {
            // range binds twice, once against the start date and once against the end date, so a
            // trigger matches only when range lies inside its period, both ends included.
            final List<String> args = new ArrayList<String>(Arrays.asList(range, range, ngFlag));
            String where = "_start_date <= ? and _end_date >= ? and _ng_flag = ?";
            // The pc id condition and its argument are appended together so markers and arguments
            // stay in the same order.
            if (pcId != null) {
                where += " and _pc_id = ?";
                args.add(pcId);
            }
            final String code = String.valueOf(type);
            for (ContentInfo2 info : new ActionTriggerDao(db(context)).select(where, args.toArray(new String[args.size()]))) {
                // The type filter runs in Java on the comma-separated type codes and matches whole
                // entries: for codes "3,12", type 12 matches and type 1 does not. Rows with no
                // codes are skipped.
                if (info.typeCodes != null && Arrays.asList(info.typeCodes.split(",")).contains(code)) {
                    result.add(info);
                }
            }
        } catch (Exception e) {
            Log.e("ContentStore#query", e);
        }
        return result;
    }

    /**
     * アプリトリガー ("アプリ,トリガーID") の捕捉状態を更新する. 入ったときは捕捉回数を1増やす.
     */
    public static void updateActionTriggers(final Context context, final ArrayList<String> ids, final boolean isInput) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        try {
            final List<String> args = new ArrayList<String>();
            // The same string serves as the new catch flag and as the amount added to the catch
            // count, so an entry adds 1 and an exit adds 0 while still stamping _modified.
            args.add(isInput ? "1" : "0");
            args.add(isInput ? "1" : "0");
            args.add(DateRange.now());
            args.add(String.valueOf(ActionTriggerDao.TYPE_APP));
            args.addAll(ids);
            // execSQL binds the arguments in order: flag, increment, time, processing type, then
            // the ids filling the IN markers.
            db(context).execSQL("update " + ActionTriggerDao.TABLE
                    + " set _catch_flag = ?, _catch_count = _catch_count + ?, _modified = ?"
                    + " where _processing_type = ? and _content_id in (" + placeHolders(ids.size()) + ")",
                    args.toArray());
        } catch (Exception e) {
            Log.e("ContentStore#updateActionTriggers", e);
        }
    }
}
