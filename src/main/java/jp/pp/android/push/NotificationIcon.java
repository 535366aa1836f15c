package jp.pp.android.push;

/**
 * The notification icon stored in the push configuration.
 */
public final class NotificationIcon {

    public final int iconResId;

    public NotificationIcon(final int iconResId) {
        this.iconResId = iconResId;
    }
}
