/*
 * Records one content fetch as a row in the request table of the database from
 * CdmRequestLogHelper, then writes one parameter row per key linked to that row's id: the ETag
 * first if present, then each content id. Exceptions are logged and swallowed, so a logging
 * failure never reaches the caller; no transaction is used, so a failure midway can leave a
 * request row with only some of its parameter rows.
 */
package jp.pp.android.tccm.content2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import jp.pp.android.tccm.content.db.CdmRequestLogHelper;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.DateRange;

/**
 * コンテント取得リクエストの記録 (cdm_req_log.ppdb).
 */
public final class ContentLogger {

    private ContentLogger() {
    }

    /**
     * @param domain 取得元ドメイン (requestUrl が無いときのID)
     * @param requestUrl リクエストのID (URL)
     * @param httpStatus HTTPステータス
     * @param etag 応答のETag
     * @param start リクエスト開始時刻
     * @param contentIds 記録するコンテントID
     */
    public static void logContents(final Context context, final String domain, final String requestUrl,
            final String httpStatus, final String etag, final Date start, final List<String> contentIds) {
        try {
            final SQLiteDatabase db = CdmRequestLogHelper.getInstance(context).getWritableDatabase();
            int status = 0;
            try {
                // A null or non-numeric status leaves status at 0: "200" logs 200, "abc" logs 0.
                status = Integer.parseInt(httpStatus);
            } catch (NumberFormatException e) {
                // no status
            }
            final ContentValues values = new ContentValues();
            // The request URL is used as the row's id; the domain only when the URL is null.
            values.put(CdmRequestLogHelper.CDM_REQUEST_CDM_ID, requestUrl != null ? requestUrl : domain);
            // A null content id list logs a count of 0 and writes no content parameter rows.
            values.put(CdmRequestLogHelper.CDM_REQUEST_CONTENT_NUM, contentIds == null ? 0 : contentIds.size());
            values.put(CdmRequestLogHelper.CDM_REQUEST_STATUS, status);
            values.put(CdmRequestLogHelper.CDM_REQUEST_RESPONSE_TIME,
                    start == null ? 0 : System.currentTimeMillis() - start.getTime());
            values.put(CdmRequestLogHelper.CDM_REQUEST_DATE, DateRange.now());
            final long id = db.insert(CdmRequestLogHelper.CDM_REQUEST_TABLE, null, values);
            // If the request row was not stored, no parameter rows are written, since they would
            // have no id to link to.
            if (id == -1) {
                return;
            }
            if (etag != null) {
                // The ETag goes into the same key column as the content ids.
                insertParam(db, id, etag);
            }
            if (contentIds != null) {
                for (String contentId : contentIds) {
                    insertParam(db, id, contentId);
                }
            }
        } catch (Exception e) {
            Log.e("ContentLogger#logContents", e);
        }
    }

    private static void insertParam(final SQLiteDatabase db, final long requestId, final String key) {
        final ContentValues param = new ContentValues();
        param.put(CdmRequestLogHelper.REQUEST_PARAM_CDM_REQUEST_ID, requestId);
        param.put(CdmRequestLogHelper.REQUEST_PARAM_KEY, key);
        db.insert(CdmRequestLogHelper.REQUEST_PARAM_TABLE, null, param);
    }
}
