package jp.pp.android.tccm.task;

import android.content.Context;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.pp.android.tccm.content2.ContentLogger;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.net.HttpClient2;
import jp.pp.android.tccm.content.ContentUtil;
import jp.pp.android.tccm.util.AppInfo;
import jp.pp.android.tccm.util.ContentHttpUtil;
import jp.pp.android.tccm.util.ContentNameBuilder;

public final class StaticContentExtractionTask extends BaseTask implements Serializable {

    /**
     * Kept as passed. A null array makes the loop throw, and execute catches and logs that like
     * any other error.
     */
    private final String[] fileNames;

    public StaticContentExtractionTask(final String[] fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public final String getName() {
        return "static.context.extraction.task";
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
        Log.d("StaticContentExtractionTask#doTask");

        try {
            // One list is shared by every file's parseAndSaveContents call, so it collects IDs
            // across all of the requests.
            final List<String> loadedContentIdList = new ArrayList<>();

            final List<ContentInfo> contentList = fetchStaticContents(context, loadedContentIdList);
            Log.d("contentList:" + contentList);

            // An empty merged result returns early as well, so processContents is never called
            // with nothing.
            if (contentList == null || contentList.isEmpty()) {
                Log.d("contentList is null");
                return RESULT_SUCCESS;
            }

            final List<String> keptContentIds = new ArrayList<>(loadedContentIdList);

            final List<ContentInfo2> contentInfoList = new ArrayList<>();

            for (ContentInfo contentInfo : contentList) {
                keptContentIds.add(contentInfo.contentId);

                final List<ContentInfo2> contentFollowList = contentInfo.statusList;
                if (null == contentFollowList || 0 == contentFollowList.size()) {
                    continue;
                }

                contentInfoList.addAll(contentFollowList);
            }

            ContentNameBuilder.processContents(context, contentInfoList);
        } catch (Exception e) {
            Log.e("StaticContentExtractionTask", "Contents extraction Error!", AppInfo.getAppKey(context), e, context);
        }

        return RESULT_SUCCESS;
    }

    /**
     * The base URL comes from the same system property and default that ContentExtractionTask
     * uses. The app key is looked up again for each file. Only responses that parse to a non-null
     * list are merged and logged through ContentLogger.
     */
    private List<ContentInfo> fetchStaticContents(Context context, List<String> loadedContentIdList) {
        final List<ContentInfo> merged = new ArrayList<>();

        for (String fileName : this.fileNames) {
            Log.d("リクエストURL生成");
            final StringBuilder appUrlStr = new StringBuilder(
                    System.getProperty("nyalancamera.ppcontent.url", "http://push.example/") + "data/");
            final String appKey = AppInfo.getAppKey(context);
            appUrlStr.append(appKey);
            appUrlStr.append("/");
            appUrlStr.append(fileName);

            String uriStr = appUrlStr.toString();
            Log.d("CDM抽出リクエストURL:" + uriStr);

            Log.d("コンテンツ取得");

            // コンテンツ取得
            final Date startDate = new Date();
            final ContentHttpUtil.Callback callback = new ContentHttpUtil.Callback();
            final byte[] byteArray = HttpClient2.fetch(uriStr, callback);

            if (byteArray == null) {
                Log.d("StaticContentExtractionTask#getContentStatusListByCDM byteArray is null");
                continue;
            }
            try {
                Log.d("StaticContentExtractionTask#getContentStatusListByCDM byteArray:"
                        + new String(byteArray, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.d("Exception:", e);
            }

            // DataStoreの保存処理
            final List<ContentInfo> contentList = ContentUtil.parseAndSaveContents(context, byteArray, "pink",
                    "gcm", "cx_", callback, loadedContentIdList);

            if (contentList == null) {
                continue;
            }

            merged.addAll(contentList);

            final List<String> loggedContentIdList = new ArrayList<>();

            // ログ転送
            ContentLogger.logContents(context, "gcm", callback.requestUrl, callback.httpStatus, callback.etag,
                    startDate, loggedContentIdList);
        }

        return merged;
    }
}
