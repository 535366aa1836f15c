/*
 * Routes content-trigger callbacks by each content's push setting: settings 0 and 1 go to a system
 * notification, and setting 2 goes to an in-app broadcast followed by click handling.
 * Notifications are gated by a stored PushConfig, which supplies a daily maximum, a per-content
 * maximum, a minimum interval and quiet hours. The daily counter is reset on the first call of a
 * new calendar day and is written back only when it changes. Contents that pass the checks are
 * recorded through PastActionFilter, whose row ID serves as the notification ID. They are also
 * reported through ContentReporter with the trigger ID stored for the app's package name.
 */
package jp.pp.android.push;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.sdk.PPAbstractReceiver;
import jp.pp.android.sdk.entity.CreativeContent;
import jp.pp.android.tccm.content.dao.ActionTriggerDao;
import jp.pp.android.tccm.content.dao.ContentDao;
import jp.pp.android.tccm.content.db.ContentDbHelper;
import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.data.ContentTriggerStore;
import jp.pp.android.tccm.task.request.ClickTask;
import jp.pp.android.tccm.util.DateRange;

public class PPPushBroadcastReceiver extends PPAbstractReceiver {

    private static final int COUNT_UNLIMITED = 0;
    /**
     * Either quiet-hour bound set to this value turns quiet hours off, just as an empty value
     * does.
     */
    private static final String NG_NONE = "NONE";

    public static final String PPSDK_CONTENT_ID = "ppsdk_content_id";
    public static final String PPSDK_DATA = "ppsdk_data";
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_LINK = "content_link";

    /**
     * Text slot indexes into CreativeContent: slot 4 holds the title and slot 1 the body, and a
     * push content with an empty title slot is not notified.
     */
    private static final int TITLE_INDEX = 4;
    private static final int MAIN_TEXT_INDEX = 1;
    /**
     * The popup broadcast action is the package name wrapped in these two strings; for example,
     * package com.example.app gives android.intent.action.com.example.app.profilepassport.
     */
    public static final String SEND_APP_DATA_ACTION_NAME_BEFORE = "android.intent.action.";
    public static final String SEND_APP_DATA_ACTION_NAME_AFTER = ".profilepassport";

    /**
     * IDs of push contents accepted by showNotification on this instance, sent as one report at
     * the end of the push branch; nothing in this class clears it.
     */
    private final ArrayList<String> contentIdList = new ArrayList<String>();

    /**
     * The app-trigger enter and exit callbacks are left empty, so only content triggers produce
     * output.
     */
    @Override
    public final void onReceiverAppTrigger(final Context context,
            final List<String> appTriggerIds) {

        // 未使用
    }

    @Override
    public final void onReceiverAppTriggerOut(final Context context,
            final List<String> appTriggerIds) {

        // 未使用
    }

    @Override
    public final void onReceiverContentTrigger(final Context context,
            final List<CreativeContent> contents) {

        // Without a context or contents there is nothing to route, and an empty list would also
        // make startNotification a no-op.
        if (context == null || contents == null || contents.isEmpty()) {
            return;
        }

        // When push is disabled, the contents are only logged and are not routed.
        if (!PushUtils.isPushEnabled(context)) {
            Log.d("onReceiverContentTrigger blocking " + contents);
            return;
        }
        Log.d("onReceiverContentTrigger not block " + contents);

        startNotification(context, contents);
    }

    @Override
    public final void onReceiverContentTriggerOut(final Context context,
            final List<String> contentIds) {

        // Unlike the enter callback, an empty ID list is not rejected here; it yields an empty
        // contentList, and startNotification then does nothing.
        if (context == null || contentIds == null) {
            return;
        }

        if (!PushUtils.isPushEnabled(context)) {
            return;
        }

        final String packageName = context.getPackageName();
        // The trigger ID is stored per package name, and startNotification uses the same lookup
        // for its reports.
        final String triggerId =
                ContentTriggerStore.getInstance(context).getSettingValue(packageName);

        // トリガーを削除し、保存済みのコンテンツ情報から通知対象を組み立てる
        final List<CreativeContent> contentList = new ArrayList<CreativeContent>();
        CreativeContent tempContent;
        final SQLiteDatabase DB =
                ContentDbHelper.getInstance(context).getReadableDatabase();
        for (String contentId : contentIds) {
            // The stored trigger row is deleted before the content row is read. Each ID must have
            // a ContentInfo row, because item is dereferenced directly.
            new ActionTriggerDao(DB).deleteTrigger(triggerId, contentId);
            ContentInfo item = new ContentDao(DB).getContent(triggerId, contentId);
            // Only the title slot, push setting and client parameter are copied, so
            // startNotification routes exit events by the same push-setting rules as enter events.
            tempContent = new CreativeContent(
                    contentId, item.contentType, item.pushTime, item.expiry);
            tempContent.setText(TITLE_INDEX, item.title);
            tempContent.setPushSetting(item.pushSetting);
            tempContent.setClientParameter(item.clientParameter);
            contentList.add(tempContent);
        }
        startNotification(context, contentList);
    }

    @Override
    public final boolean onBootCompleted(final Context context,
            final Intent intent) {

        // Returns true when no configuration is stored or its bootSetting is 0, and false for any
        // other bootSetting value.
        final PushConfig config = PushConfigLoader.load(context.getApplicationContext());

        if (config == null || config.bootSetting == 0) {
            return true;
        }

        return false;
    }

    /**
     * 通知開始処理
     */
    private void startNotification(final Context context,
            final List<CreativeContent> contents) {

        // Contents are split by push setting: 0 and 1 go to notifications, 2 goes to the broadcast
        // path, and any other value is dropped silently.
        ArrayList<CreativeContent> pushContents = new ArrayList<CreativeContent>();
        ArrayList<CreativeContent> popupContents = new ArrayList<CreativeContent>();
        ArrayList<String> popupContentIds = new ArrayList<String>();

        for (CreativeContent content : contents) {
            // プッシュ設定の値が0から2以外のコンテンツは扱わない
            if (content.getPushSetting() == 0 || content.getPushSetting() == 1) {
                pushContents.add(content);
            } else if (content.getPushSetting() == 2) {
                popupContents.add(content);
                popupContentIds.add(content.getContentId());
            }
        }

        // プッシュ処理
        pushBranch:
        if (pushContents.size() > 0) {
            PushConfig config = PushConfigLoader.load(context);
            // Without a stored configuration (PPPushManager.start not run) the default row is
            // created: no daily maximum, no per-content limit, no quiet hours.
            if (config == null) {
                new PushConfigLoader.ConfigurationTask(context, 0).fetch();
                config = PushConfigLoader.load(context);
            }

            // The counter resets when no notice date is stored or the stored date is on another
            // day. LoadTask's result is ignored. The zero is saved only if a notification follows,
            // because SaveTask runs only when the count changes.
            if (config.lastNoticeDate == null || isDateChange(config.lastNoticeDate)) {

                final Boolean isSuccess =
                        (Boolean) new PushConfigLoader.LoadTask(context).execute();

                if (isSuccess != null && isSuccess) {
                    // 何もしない
                }

                // 通知済み件数をクリア
                config.noticeCount = 0;
            }

            // Inside quiet hours the push branch ends here; popup contents in the same call are
            // still handled.
            if (isNgHours(config)) {
                break pushBranch;
            }

            // The count is captured after any daily reset, so the save below runs only when this
            // call actually showed something.
            int noticeCountBefore = config.noticeCount;
            for (CreativeContent content : pushContents) {
                // The maximum is checked before each content, and showNotification raises the
                // count only on success. For example, with maxNoticeCount 5 and a count of 4, one
                // more content is shown and the rest are skipped.
                if (isOverMax(config)) {
                    break;
                }

                showNotification(context, content, config);
            }

            if (noticeCountBefore != config.noticeCount) {
                // 通知済み件数が変わった場合保存
                final Boolean isSuccess =
                        (Boolean) new PushConfigLoader.SaveTask(context, config.noticeCount).execute();

                if (isSuccess != null && isSuccess) {
                    // 何もしない
                }
            }

            // One report covers every ID in contentIdList, including any gathered by earlier calls
            // on this receiver instance.
            if (contentIdList != null && !contentIdList.isEmpty()) {
                // コンテンツレポート送信
                final String applicationKey =
                        context.getPackageName();
                final String triggerId =
                        ContentTriggerStore.getInstance(context).getSettingValue(applicationKey);
                ContentReporter.report(context, contentIdList, triggerId, applicationKey);
            }
        }

        // ポップアップ処理
        if (popupContents.size() > 0) {
            // Quiet hours, counters and intervals do not apply to this branch, and all popup IDs
            // are reported once, before any broadcast is sent.
            final SQLiteDatabase readableDatabase = ContentDbHelper.getInstance(context).getReadableDatabase();
            String triggerId;
            final String applicationKey =
                    context.getPackageName();
            triggerId = ContentTriggerStore.getInstance(context).getSettingValue(applicationKey);
            // コンテンツレポート送信
            ContentReporter.report(context, popupContentIds, triggerId, applicationKey);

            PastActionRecord pastActionRecord;
            for (CreativeContent content : popupContents) {
                final String contentId = content.getContentId();

                // アプリ連携
                final String action = SEND_APP_DATA_ACTION_NAME_BEFORE + context.getPackageName()
                        + SEND_APP_DATA_ACTION_NAME_AFTER;
                // The action is scoped by the host package name and carries the client parameter
                // and the content ID as extras.
                Intent intent = new Intent(action);
                intent.putExtra(PPSDK_DATA, content.getClientParameter());
                intent.putExtra(PPSDK_CONTENT_ID, content.getContentId());
                context.sendBroadcast(intent);

                // ログ送信
                EventLogger.log("DISP",
                        contentId,
                        applicationKey,
                        triggerId,
                        context,
                        null,
                        COUNT_UNLIMITED);

                // DB登録処理
                pastActionRecord = PastActionFilter.findRecord(context, content.getContentId());

                // An existing record keeps its push setting and only takes the new title and body,
                // while a new record is created with all four fields.
                if (pastActionRecord == null) {
                    pastActionRecord = new PastActionRecord();
                    pastActionRecord.contentId = content.getContentId();
                    pastActionRecord.title = content.getText(TITLE_INDEX);
                    pastActionRecord.detail = content.getText(MAIN_TEXT_INDEX);
                    pastActionRecord.pushSetting = content.getPushSetting();

                    PastActionFilter.insertRecord(context, pastActionRecord);
                } else {
                    pastActionRecord.title = content.getText(TITLE_INDEX);
                    pastActionRecord.detail = content.getText(MAIN_TEXT_INDEX);

                    PastActionFilter.updateRecord(context, pastActionRecord);
                }

                // 表示回数用にContentInfoオブジェクトを取得
                final int displayCount =
                        new ContentDao(readableDatabase).getContent(triggerId, contentId).displayCount;
                PastActionFilter.updateDisplayCount(context, contentId, displayCount);

                // アクション開始
                ClickTask.handleClick(context, triggerId, contentId, applicationKey);
            }
        }
    }


    /**
     * 日付が変わっているかチェックする
     */
    private boolean isDateChange(final String time) {
        // Compares calendar days only: both times are formatted as yyyy/MM/dd in the default time
        // zone, and any difference counts as a change. Any exception, such as one from an
        // unparseable stored value, is swallowed and gives false, so the counter is then not
        // reset.
        boolean b = false;

        try {
            final Date now = Calendar.getInstance().getTime();

            final SimpleDateFormat sdf =
                    new SimpleDateFormat("yyyy/MM/dd",
                            Locale.ENGLISH);

            final String nowStr = sdf.format(now);
            final String beforeStr = sdf.format(DateRange.parse(time, "yyyy/MM/dd"));

            if (nowStr == null || !nowStr.equals(beforeStr)) {
                b = true;
            }

        } catch (final Exception e) {
        }

        return b;
    }

    /**
     * 通知間隔をチェック
     */
    private boolean isIntervalPassed(final PushConfig config,
            final PastActionRecord action) {

        // A record with no parseable notice date passes. Otherwise the last notice time plus
        // noticeInterval minutes must be strictly before now; for example, a last notice at 10:00
        // with an interval of 30 passes only after 10:30.
        final Calendar now = Calendar.getInstance();
        final Date lastNoticeTime =
                DateRange.parse(action.noticeDate,
                        "yyyy/MM/dd HH:mm");

        Calendar lastNoticeCal;
        boolean b;
        if (lastNoticeTime == null) {
            b = true;
        } else {
            lastNoticeCal = Calendar.getInstance();
            lastNoticeCal.setTime(lastNoticeTime);

            lastNoticeCal.add(Calendar.MINUTE, config.noticeInterval);

            b = now.after(lastNoticeCal);
        }

        return b;
    }

    /**
     * 同コンテンツID最大件数をチェック
     */
    private boolean isLimit(final PushConfig config, final PastActionRecord action) {
        // A maxNoticePerContent of 0 means no per-content cap. Otherwise a content whose
        // displayCount has reached the cap is refused; for example, cap 3 with displayCount 3
        // refuses.
        return config.maxNoticePerContent != 0 && config.maxNoticePerContent <= action.displayCount;
    }

    /**
     * NGTを判定する
     */
    private boolean isNgHours(final PushConfig config) {

        // Bounds are H:mm strings placed on today's date with the seconds cleared. A value without
        // a colon, or with non-numeric parts, throws from split or valueOf, and nothing here
        // catches it.
        boolean b = false;

        if (!(TextUtils.isEmpty(config.ngStartTime)
                || TextUtils.isEmpty(config.ngEndTime)
                || NG_NONE.equals(config.ngStartTime)
                || NG_NONE.equals(config.ngEndTime))) {

            final Calendar now = Calendar.getInstance();

            final String[] sstg = config.ngStartTime.split(":");
            final Calendar start = Calendar.getInstance();
            start.setTimeInMillis(now.getTimeInMillis());
            start.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sstg[0]));
            start.set(Calendar.MINUTE, Integer.valueOf(sstg[1]));
            start.set(Calendar.SECOND, 0);

            final String[] estg = config.ngEndTime.split(":");
            final Calendar end = Calendar.getInstance();
            end.setTimeInMillis(now.getTimeInMillis());
            end.set(Calendar.HOUR_OF_DAY, Integer.valueOf(estg[0]));
            end.set(Calendar.MINUTE, Integer.valueOf(estg[1]));
            end.set(Calendar.SECOND, 0);

            // A start after the end means the window crosses midnight; with 22:00 to 06:00, 23:00
            // is quiet, 05:00 is quiet and 12:00 is not. Otherwise both bounds are exclusive, and
            // equal bounds give no quiet time.
            if (start.after(end)) {
                if (!now.after(end) || !now.before(start)) {
                    b = true;
                }
            } else {
                if (now.after(start) && now.before(end)) {
                    b = true;
                }
            }
        }

        return b;
    }

    /**
     * リッチプッシュ最大件数をチェック
     */
    private boolean isOverMax(final PushConfig config) {
        // A maxNoticeCount of 0 means no daily cap; otherwise showing stops once noticeCount
        // reaches it.
        return config.maxNoticeCount != 0 && config.maxNoticeCount <= config.noticeCount;
    }

    /**
     * 通知
     */
    private void showNotification(final Context context,
            final CreativeContent content,
            final PushConfig config) {

        // The record is looked up by content ID alone, so the per-content limit and interval apply
        // whatever trigger delivered the content.
        final PastActionRecord action = PastActionFilter.findRecord(context, content.getContentId());

        // 同コンテンツの通知上限に達したか、通知間隔が経過していない場合は通知しない
        if (action != null
                && (isLimit(config, action) || isIntervalPassed(config, action) == false)) {
            return;
        }

        final String title = content.getText(TITLE_INDEX);
        final String detail = content.getText(MAIN_TEXT_INDEX);

        // An empty title skips the content before it is counted, recorded or reported.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The ID is queued for the report before the notification ID is known, so it is reported
        // even if no notification is shown below.
        contentIdList.add(content.getContentId());

        int nid = -1;
        long insertedResultIdl = -1;

        // An existing record supplies its stored notification ID; for a new record, the row ID
        // returned by insertRecord is used when it is positive.
        if (action != null) {
            action.title = title;
            action.detail = detail;

            PastActionFilter.updateRecord(context, action);

            nid = action.notificationId;
        } else {
            PastActionRecord item = new PastActionRecord();
            item.contentId = content.getContentId();
            item.title = title;
            item.detail = detail;
            item.pushSetting = content.getPushSetting();

            insertedResultIdl = PastActionFilter.insertRecord(context, item);
        }

        if (nid < 0 && insertedResultIdl > 0) {
            nid = (int) insertedResultIdl;
        }

        // Only a positive ID shows a notification and advances the daily count, and setting 1 also
        // schedules a popup with the same ID and texts.
        if (nid > 0) {
            NotificationHelper.show(context, config.notificationSetting, nid, content.getContentId(), title, detail);

            final int setting = content.getPushSetting();
            if (setting == 1) {
                PopupManager.instance.schedulePopup(
                        context, config.notificationSetting, nid, content.getContentId(), title, detail, false, null);
            }

            config.noticeCount += 1;
        }
    }

}
