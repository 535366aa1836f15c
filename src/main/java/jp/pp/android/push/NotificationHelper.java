/*
 * Builds and posts one status-bar notification for a content, whose tap starts PPPushService with
 * the content id in the "content_id" extra. The notification id is also the pending intent's
 * request code, so contents with distinct ids keep distinct intents. FLAG_UPDATE_CURRENT replaces
 * the extra when a request code is reused.
 */
package jp.pp.android.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the status-bar notification of a content. It is posted under the content id as tag and
 * the given notification id; a tap hands the content id to PPPushService.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static void show(final Context context, final int iconResId, final int notificationId,
            final String contentId, final String title, final String detail) {
        final Intent intent = new Intent(context, PPPushService.class);
        intent.putExtra("content_id", contentId);
        final PendingIntent contentIntent = PendingIntent.getService(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // An icon id of 0 falls back to the platform's info icon. Auto-cancel removes the
        // notification once it is tapped.
        final Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResId != 0 ? iconResId : android.R.drawable.ic_dialog_info)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(detail)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .getNotification();

        final NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same content id and notification id replaces the earlier
        // notification instead of adding a second one.
        manager.notify(contentId, notificationId, notification);
    }
}
