/*
 * Wraps the "pink_configuration" table that holds the push limits, counters and flags.
 * insertConfig seeds default values, updateConfig merges in values fetched by PushConfigGetter,
 * and the other methods update the notice count, shown flag and reset time. None of the updates
 * has a where clause, so each one applies to every row in the table. Every write stamps _updated
 * with DateRange.now().
 */
package jp.pp.android.push;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jp.pp.android.tccm.content2.table.BaseTable;
import jp.pp.android.tccm.util.DateRange;

public final class PinkConfigTable extends BaseTable {
    public PinkConfigTable(final SQLiteDatabase database) {
        super(database, "pink_configuration");
    }

    /**
     * Writes only the fields the getter actually set: ints equal to -1 and null or empty strings
     * are skipped. After a failed fetch, only the timestamps change, plus the icon when
     * isIconUpdate is true. Returns the number of rows updated.
     */
    public final int updateConfig(final PushConfigGetter configurator, final int iconResId, final boolean isIconUpdate) {
        final ContentValues values = new ContentValues();
        if (configurator.maxNoticeCount != -1) {
            values.put("_notice_max_count", Integer.valueOf(configurator.maxNoticeCount));
        }
        if (configurator.stopFlag != -1) {
            values.put("_stop_flag", Integer.valueOf(configurator.stopFlag));
        }
        if (configurator.pushIntervalTime != -1) {
            values.put("_push_interval_time", Integer.valueOf(configurator.pushIntervalTime));
        }
        if (configurator.pushLimit != -1) {
            values.put("_push_limit", Integer.valueOf(configurator.pushLimit));
        }
        if (!TextUtils.isEmpty(configurator.ngStartTime)) {
            values.put("_ng_start_time", configurator.ngStartTime);
        }
        if (!TextUtils.isEmpty(configurator.ngEndTime)) {
            values.put("_ng_end_time", configurator.ngEndTime);
        }
        if (isIconUpdate) {
            values.put("_icon_resource_id", Integer.valueOf(iconResId));
        }
        final String nowDate = DateRange.now();
        values.put("_config_update_time", nowDate);
        values.put("_updated", nowDate);
        return getDatabase().update("pink_configuration", values, null, null);
    }

    /**
     * Seeds every counter and flag with 0 and both no-push times with "NONE". _last_push_time is
     * left unset. Returns the new row id, or -1 on failure as SQLiteDatabase.insert does.
     */
    public final long insertConfig(final int iconResourceId) {
        final ContentValues values = new ContentValues();
        values.put("_notice_max_count", Integer.valueOf(0));
        values.put("_notice_count", Integer.valueOf(0));
        values.put("_icon_resource_id", Integer.valueOf(iconResourceId));
        values.put("_show_flag", Integer.valueOf(0));
        values.put("_push_flag", Integer.valueOf(0));
        values.put("_stop_flag", Integer.valueOf(0));
        values.put("_push_interval_time", Integer.valueOf(0));
        values.put("_push_limit", Integer.valueOf(0));
        values.put("_ng_start_time", "NONE");
        values.put("_ng_end_time", "NONE");
        final String nowDate = DateRange.now();
        values.put("_config_update_time", nowDate);
        values.put("_count_reset_time", nowDate);
        values.put("_updated", nowDate);
        return getDatabase().insert("pink_configuration", null, values);
    }

    /**
     * Uses raw SQL with two bind arguments, both set to the same timestamp.
     */
    public final void resetNoticeCount() {
        final String nowDate = DateRange.now();
        final StringBuilder sql = new StringBuilder();
        sql.append("update ").append("pink_configuration");
        sql.append(" set _notice_count = 0, ");
        sql.append("_count_reset_time").append(" = ?, ");
        sql.append("_updated").append(" = ?;");
        getDatabase().execSQL(sql.toString(), new String[] {nowDate, nowDate});
    }

    public final int markShown() {
        final ContentValues values = new ContentValues();
        values.put("_show_flag", Integer.valueOf(1));
        values.put("_updated", DateRange.now());
        return getDatabase().update("pink_configuration", values, null, null);
    }

    /**
     * Stores an absolute count rather than adding to the old one, and records the time as
     * _last_push_time.
     */
    public final int updateNoticeCount(final int setNoticeCount) {
        final ContentValues values = new ContentValues();
        values.put("_notice_count", Integer.valueOf(setNoticeCount));
        final String nowDate = DateRange.now();
        values.put("_last_push_time", nowDate);
        values.put("_updated", nowDate);
        return getDatabase().update("pink_configuration", values, null, null);
    }

    /**
     * Returns every row with no selection or ordering; the caller owns the cursor and must close
     * it.
     */
    public final Cursor queryConfig() {
        return getDatabase().query("pink_configuration", new String[] {
            "_notice_max_count", "_notice_count", "_icon_resource_id", "_show_flag", "_push_flag", "_stop_flag", "_push_interval_time", "_last_push_time", "_push_limit",
            "_ng_start_time", "_ng_end_time", "_config_update_time", "_count_reset_time", "_updated"
        }, null, null, null, null, null);
    }
}
