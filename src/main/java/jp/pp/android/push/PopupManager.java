/*
 * Holds one pending popup and shows it when an alarm fires. schedulePopup stores the popup in
 * pendingPopup and registers a listener in the shared ActionRegistry under popupActionKind. It
 * then arms a repeating wake-up alarm that broadcasts an intent carrying that kind.
 * PPAbstractReceiver routes the broadcast to the listener, which shows the dialog, moves the popup
 * to shownPopup, cancels the alarm and removes itself. dismissNotification removes a posted
 * notification, then either cancels the popup still waiting for it or closes the one already
 * shown. Both paths run under the static lock, so scheduling, firing and dismissing never
 * interleave.
 */
package jp.pp.android.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import jp.pp.android.sdk.ActionRegistry;

/**
 * プッシュ通知で受け取ったポップアップ情報の表示状態などを保持し、ポップアップ表示を行うクラスです。<br>
 */
public final class PopupManager {

    /**
     * The schedule and cancel paths both use this request code with the same action and package.
     * Extras do not count when Android matches intents, so the PendingIntent built in cancelAlarm
     * matches the one that schedulePopup armed.
     */
    public static int requestCode = -0x5C;

    /** ポップアップ表示のアラームアクション */
    public static String popupActionKind = "ppsdk_action_kind_popup";

    /**
     * pendingPopup and shownPopup are instance fields. Scheduling, firing and dismissing see each
     * other's state only when they go through the same object.
     */
    public static final PopupManager instance = new PopupManager();

    /** ポップアップを同時に表示しないための排他制御用のロックオブジェクト */
    public static final Object lock = new Object();

    /** ポップアップ表示アラームの間隔 [ms] */
    private final long intervalMillis;

    /** 次にポップアップ表示される直近の状態 */
    PopupInfo pendingPopup;

    /** 直近に表示した、または表示中のポップアップの状態 */
    PopupInfo shownPopup;

    public PopupManager() {
        intervalMillis = 10 * 60 * 1000L;
    }

    /**
     * ポップアップを次のタイミングで表示するようにスケジュールします。<br>
     */
    public final void schedulePopup(
            Context context,
            int type,
            int notificationId,
            String title,
            String message,
            String imageUrl,
            boolean clickable,
            String link) {
        synchronized (lock) {
            PopupInfo info = new PopupInfo();
            info.type = type;
            info.notificationId = notificationId;
            info.title = title;
            info.message = message;
            info.imageUrl = imageUrl;
            info.clickable = clickable;
            info.link = link;
            // This replaces any popup still waiting, so when several popups are scheduled before
            // the alarm fires, only the latest one is shown.
            pendingPopup = info;
            // This replaces any earlier listener for this kind. The listener reads pendingPopup
            // when the alarm fires, not when it is registered.
            ActionRegistry.listeners.put(popupActionKind, new ActionRegistry.ActionListener() {
                @Override
                public final void onAction(Context context) {
                    synchronized (lock) {
                        // pendingPopup is null when dismissNotification or cancelAlarm has already
                        // dropped it. In that case no dialog is shown, but the alarm is still
                        // cancelled and the listener removed.
                        if (pendingPopup != null) {
                            DialogActivity.showPopup(context,
                                    pendingPopup.type,
                                    pendingPopup.notificationId,
                                    pendingPopup.title,
                                    pendingPopup.message,
                                    pendingPopup.imageUrl,
                                    pendingPopup.clickable,
                                    pendingPopup.link);
                            // This is remembered so that a later dismissNotification for the same
                            // notification id can close the dialog.
                            shownPopup = pendingPopup;
                        }
                        cancelAlarm(context);
                        // After removal, later broadcasts of this kind find no listener until
                        // schedulePopup runs again.
                        ActionRegistry.listeners.remove(popupActionKind);
                    }
                }
            });
            Intent intent = new Intent("jp.pp.android.PPSDK_ACTION");
            intent.setPackage(context.getPackageName());
            intent.putExtra("intent_kind", popupActionKind);
            // With the same request code and intent, FLAG_UPDATE_CURRENT reuses one PendingIntent.
            // Scheduling again therefore replaces the earlier alarm instead of adding a second
            // one.
            PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The first trigger is the current time, and after that the alarm repeats roughly
            // every 600000 ms (10 minutes) until cancelAlarm runs. The listener calls cancelAlarm
            // on its first delivery.
            alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime(), 600000L, pending);
        }
    }

    /**
     * 指定のタグのプッシュ通知を OS の通知バーから取り消します<br>
     */
    public final void dismissNotification(Context context, String notificationId) {
        synchronized (lock) {
            if (notificationId == null) {
                return;
            }
            // The stored record supplies the numeric id that was posted together with this string.
            // With no record, nothing can be matched, so the method returns without any change.
            PastActionRecord info = PastActionFilter.findRecord(context, notificationId);
            if (info == null) {
                return;
            }

            // 通知を取りやめ
            NotificationManager m = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The string is passed as the notification tag and the record's int as the id; both
            // must match what was posted.
            m.cancel(notificationId, info.notificationId);

            // ポップアップが紐づいていれば該当ポップアップを取りやめ
            int notificationHashValue = info.notificationId;
            synchronized (context) {
                // A popup still waiting for this notification is dropped by cancelling its alarm.
                // Otherwise, a popup that was last shown for it is closed. shownPopup itself is
                // not cleared here.
                if (pendingPopup != null && pendingPopup.notificationId == notificationHashValue) {
                    cancelAlarm(context);
                } else if (shownPopup != null && shownPopup.notificationId == notificationHashValue) {
                    DialogActivity.closePopup(context, -1);
                }
            }
        }
    }

    /**
     * 表示待ちのポップアップを破棄し、表示用のアラームを解除します。<br>
     */
    final void cancelAlarm(Context context) {
        // Clearing pendingPopup means a broadcast that arrives later finds nothing to show, even
        // if the listener is still registered.
        pendingPopup = null;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("jp.pp.android.PPSDK_ACTION");
        intent.setPackage(context.getPackageName());
        alarm.cancel(PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** 表示中のポップアップもしくは表示待ちのポップアップを保持します。<br> */
    private static final class PopupInfo {

        int type;

        int notificationId;

        String title;

        String message;

        String imageUrl;

        boolean clickable;

        String link;
    }
}
