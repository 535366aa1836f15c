package jp.pp.android.push;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads and writes the push configuration (the pink_configuration row) through PinkConfigTable.
 */
public final class PushConfigLoader {

    private PushConfigLoader() {
    }

    private static PinkConfigTable table(final Context context) {
        return new PinkConfigTable(PushDbHelper.getInstance(context).getWritableDatabase());
    }

    /**
     * The stored configuration, or null when no row exists yet.
     */
    public static PushConfig load(final Context context) {
        final Cursor c = table(context).queryConfig();
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Column order as PinkConfigTable.queryConfig gives it.
            final PushConfig config = new PushConfig();
            config.maxNoticeCount = c.getInt(0);
            config.noticeCount = c.getInt(1);
            config.notificationSetting = c.getInt(2);
            config.dialogMode = c.getInt(3);
            config.forceShowGl = c.getInt(4);
            config.bootSetting = c.getInt(5);
            config.noticeInterval = c.getInt(6);
            config.lastNoticeDate = c.getString(7);
            config.maxNoticePerContent = c.getInt(8);
            config.ngStartTime = c.getString(9);
            config.ngEndTime = c.getString(10);
            return config;
        } finally {
            c.close();
        }
    }

    /**
     * The notification icon of the stored configuration, or null when there is none.
     */
    public static NotificationIcon getIcon(final Context context) {
        final PushConfig config = load(context);
        return config == null ? null : new NotificationIcon(config.notificationSetting);
    }

    /**
     * Fetches the server configuration, stores it (with the icon when iconUpdate is set) and
     * hands its stop flag and package priorities to status.
     */
    public static void update(final Context context, final RegistrationStatus status, final int iconResId,
            final boolean iconUpdate) {
        final PushConfigGetter configurator = new PushConfigGetter(context);
        table(context).updateConfig(configurator, iconResId, iconUpdate);
        status.stopFlag = configurator.stopFlag;
        status.priorityLevel = configurator.priorityLevel;
        status.pkgPriorities = configurator.pkgPriorities;
    }

    /**
     * Stores a configuration already fetched, writing the row first when there is none yet.
     */
    public static void apply(final Context context, final PushConfigGetter configurator, final int iconResId,
            final boolean iconUpdate) {
        final PinkConfigTable table = table(context);
        if (table.updateConfig(configurator, iconResId, iconUpdate) == 0) {
            table.insertConfig(iconResId);
            table.updateConfig(configurator, iconResId, iconUpdate);
        }
    }

    /**
     * Zeroes the daily notice count. execute returns Boolean.TRUE.
     */
    public static final class LoadTask {
        private final Context context;

        public LoadTask(final Context context) {
            this.context = context;
        }

        public Object execute() {
            table(context).resetNoticeCount();
            return Boolean.TRUE;
        }
    }

    /**
     * Stores the daily notice count and the last push time. execute returns whether a row changed.
     */
    public static final class SaveTask {
        private final Context context;
        private final int noticeCount;

        public SaveTask(final Context context, final int noticeCount) {
            this.context = context;
            this.noticeCount = noticeCount;
        }

        public Object execute() {
            return Boolean.valueOf(table(context).updateNoticeCount(noticeCount) > 0);
        }
    }

    /**
     * Creates the configuration row with the given icon. fetch returns whether it was inserted.
     */
    public static final class ConfigurationTask {
        private final Context context;
        private final int iconResId;

        public ConfigurationTask(final Context context, final int iconResId) {
            this.context = context;
            this.iconResId = iconResId;
        }

        public Object fetch() {
            return Boolean.valueOf(table(context).insertConfig(iconResId) != -1);
        }
    }

    /**
     * Marks the opt-in dialog as shown. query returns whether a row changed.
     */
    public static final class QueryTask {
        private final Context context;

        public QueryTask(final Context context) {
            this.context = context;
        }

        public Boolean query() {
            return Boolean.valueOf(table(context).markShown() > 0);
        }
    }
}
