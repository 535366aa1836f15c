/*
 * Downloads the notice list for this device from the content server, stores it through
 * ContentUtil.parseAndSaveContents and passes every attached status entry to
 * ContentNameBuilder.processContents. ContentChangeState controls the request. When the all-change
 * flag is set, the full list is requested and "pink" contents missing from the result are
 * afterwards pruned. Otherwise the stored list date is sent, so the server can return an
 * incremental list. The flags and the date move on only after a list is fetched, so a failed fetch
 * repeats the same request next time.
 */
package jp.pp.android.tccm.task;

import android.content.Context;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.push.PushUtils;
import jp.pp.android.backgroundtask.ContentChangeState;
import jp.pp.android.tccm.content2.ContentFacade;
import jp.pp.android.tccm.content2.ContentLogger;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.net.HttpClient2;
import jp.pp.android.tccm.content.ContentUtil;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.ContentHttpUtil;
import jp.pp.android.tccm.util.ContentNameBuilder;

public final class ContentExtractionTask extends BaseTask implements Serializable {

    @Override
    public final String getName() {
        return "context.extraction.task";
    }

    @Override
    public final long getDelay() {
        return 0;
    }

    @Override
    public final long getInterval() {
        return 0;
    }

    @Override
    public final int execute(Context context) {
        Log.d("ContentExtractionTask#doTask");

        try {
            // プッシュ未設定時は処理しない
            if (!PushUtils.isPushEnabled(context)) {
                Log.d("startRetrieveSMContent block buy pushEnableFlag");
                return RESULT_SUCCESS;
            }

            final boolean allChangeFlag = ContentChangeState.getInstance(context).isAllChangeFlag();

            final String listDate = ContentChangeState.getInstance(context).getListDate();
            // The time is taken before the request and formatted to the minute (yyyyMMddHHmm). It
            // becomes the dt value that the next incremental request sends.
            final Date date = new Date();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
            final List<String> loadedContentIdList = new ArrayList<>();

            final List<ContentInfo> contentList = fetchContentList(context, allChangeFlag, listDate, loadedContentIdList);
            Log.d("contentList:" + contentList);

            if (contentList == null) {
                Log.d("contentList is null");
                return RESULT_SUCCESS;
            }

            // Only a list that was fetched clears the flags and moves the list date to the request's time.
            ContentChangeState.getInstance(context).setAllChangeFlag(false);
            ContentChangeState.getInstance(context).setListDate(sdf.format(date));
            ContentChangeState.getInstance(context).setPreChangeFlag(false);

            // The kept IDs start with whatever parseAndSaveContents added to loadedContentIdList.
            // The ID of every fetched content is then added, so the prune below keeps both.
            final List<String> keptContentIds = new ArrayList<>(loadedContentIdList);

            final List<ContentInfo2> contentInfoList = new ArrayList<>();

            for (final ContentInfo contentInfo : contentList) {
                keptContentIds.add(contentInfo.contentId);

                final List<ContentInfo2> contentFollowList = contentInfo.statusList;
                // Contents with a null or empty status list still count as kept; they just add
                // nothing to the trigger processing.
                if (null == contentFollowList || 0 == contentFollowList.size()) {
                    continue;
                }

                contentInfoList.addAll(contentFollowList);
            }

            Log.d("ContentExtractionJob#startRetrieveSMContent loadedContentIdList:" + keptContentIds);

            if (allChangeFlag) {
                // Only runs after a full fetch. Any "pink" content whose ID is not in
                // keptContentIds is sent to processTriggers, which is the same call BatchDateTask
                // uses for expired contents.
                final ArrayList<String> staleContentIds = ContentFacade.getContentIdsNotIn(context, "pink", keptContentIds);
                Log.d("ContentExtractionJob#startRetrieveSMContent keptContentIds:" + staleContentIds);
                ContentUtil.processTriggers(context, "pink", staleContentIds);
            }

            ContentNameBuilder.processContents(context, contentInfoList);
        } catch (Exception e) {
            // Every exception ends here and the task still returns RESULT_SUCCESS, so nothing is
            // retried through the result code.
            Log.e("ContentExtractionTask", "Contents extraction Error!", AppInfo.getAppKey(context), e, context);
        }

        return RESULT_SUCCESS;
    }

    /**
     * Builds the URL from a base taken from a system property (with a built-in default), the path
     * "api/notice_list.php" and uuid=<device uuid>. It appends &dt=<listDate> only when the
     * request is incremental and a date is stored. It returns null when no bytes arrive or parsing
     * yields null. Otherwise it logs the request through ContentLogger, using the callback's URL,
     * status and etag and the start time, and then returns the parsed list.
     */
    private List<ContentInfo> fetchContentList(Context context, boolean allFlag, String listDate, List<String> loadedContentIdList) {
        Log.d("リクエストURL生成");
        final StringBuilder appUrlStr = new StringBuilder(
                System.getProperty("nyalancamera.ppcontent.url", "http://push.example/") + "api/notice_list.php");
        appUrlStr.append("?");
        appUrlStr.append("uuid=");
        appUrlStr.append(DeviceInfo.getInstance(context).getUuid());

        if (!allFlag && listDate != null) {
            appUrlStr.append("&");
            appUrlStr.append("dt=");
            appUrlStr.append(listDate);
        }

        String uriStr = appUrlStr.toString();
        Log.d("CDM抽出リクエストURL:" + uriStr);

        Log.d("コンテンツ取得");

        // コンテンツ取得
        final Date startDate = new Date();
        final ContentHttpUtil.Callback callback = new ContentHttpUtil.Callback();
        final byte[] byteArray = HttpClient2.fetch(uriStr, callback);

        if (byteArray == null) {
            Log.d("ContentExtractionJob#getContentStatusListByCDM byteArray is null");
            return null;
        }
        // Logging the body as UTF-8 is only for debugging. An encoding error is logged and does
        // not stop processing.
        try {
            Log.d("ContentExtractionJob#getContentStatusListByCDM byteArray:"
                    + new String(byteArray, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d("Exception:", e);
        }

        // DataStoreの保存処理
        final List<ContentInfo> contentList = ContentUtil.parseAndSaveContents(context, byteArray, "pink",
                "gcm", "cx_", callback, loadedContentIdList);

        if (contentList == null) {
            return null;
        }

        final List<String> loggedContentIdList = new ArrayList<>();

        // ログ転送
        ContentLogger.logContents(context, "gcm", callback.requestUrl, callback.httpStatus, callback.etag, startDate,
                loggedContentIdList);

        return contentList;
    }
}
