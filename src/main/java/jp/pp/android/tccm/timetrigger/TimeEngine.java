/*
 * Keeps a rolling calendar of time-trigger switch points in SQLite and turns the passing of time
 * into on and off changes for context triggers. updateCurrentDate and registerTriggerConditionList
 * take the shared lock and then run updateCurrentDateInner. That method expands stored trigger
 * records through CalendarIterator into minute-stamped rows for a 72-hour window, collects the
 * triggers whose io must flip and writes those flips back. updateAlarmDate then schedules a
 * TimeEngineTask for the next stored time. The window bounds and the last alarm time are kept both
 * in fields and in "time_engine" preferences, so a new process resumes the same window.
 */
package jp.pp.android.tccm.timetrigger;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.backgroundtask.ScheduleManager;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.task.TimeEngineTask;
import jp.pp.android.tccm.common.PreferenceHelper;

public final class TimeEngine {

    /**
     * One switch point written to time_trigger_times. triggerId holds the TriggerRecord.id row id,
     * not the context trigger id string. state is 1 when the calendar was active at that point and
     * 0 otherwise.
     */
    static final class CalendarEntry {

        long triggerId;
        int state;
        String time;

        CalendarEntry() {}

    }

    /**
     * 時刻トリガー条件の時刻更新を監視するためのリスナー.
     *
     */
    public interface TimeEngineListener {

        /**
         * IOが変化した際に呼ばれます.
         *
         */
        public void onTriggerChanged(boolean on, List<String> list);

    }

    /**
     * The lock is static and also serializes every database, preference and alarm change made
     * through the instance.
     */
    private static TimeEngine instance;
    private static Object lock = new Object();

    /**
     * getInstance replaces this on every call, so later work uses the most recent caller's
     * Context.
     */
    private Context context;
    private TimeEngineListener listener;
    private String alarmDate;
    /**
     * calStartDate moves to each processed current time, while calEndDate moves only when the
     * window is rebuilt or extended.
     */
    private Date calStartDate;
    private Date calEndDate;

    private TimeEngine(Context context) {
        this.context = context;
    }

    /**
     * カレンダーを作成します
     *
     */
    private static final List<CalendarEntry> buildCalendarEntries(
            final List<TimeEngine.TriggerRecord> triggerList, final Date startDate, final Date endDate,
            final List<String> retList, final List<String> retPredNumList, final List<String> retNoNextList) {

        // Walks each record's CalendarIterator from startDate and emits one entry per switch point
        // before endDate. Records with no calendar or no next point are skipped. The first list
        // collects records whose calendar is inactive while io is 0, and the second list collects
        // active records with io 1; the caller decides which of its own lists fill these roles.
        // Because the formatter truncates to minutes, points within the same minute share one time
        // string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Log.d("getCalTTTEntityList:" + triggerList + " "
                    + sdf.format(startDate) + " "
                    + sdf.format(endDate) + " retNoNextList:" + retNoNextList);
        List<CalendarEntry> calEntries = new ArrayList<>();
        for (TimeEngine.TriggerRecord record : triggerList) {
            CalendarIterator calendar = createCalendar(record, startDate);
            if (calendar == null) {
                continue;
            }
            Calendar next = calendar.next();
            if (next == null) {
                continue;
            }
            // 在席無し->在席 / 在席->在席無しに変えるレコードを探す
            if (!calendar.isActive() && record.io == 0) {
                retList.add(record.triggerId);
            } else if (calendar.isActive() && record.io == 1) {
                retPredNumList.add(record.triggerId);
            }
            // The loop stops when next() returns null or reaches endDate, so a point exactly at
            // endDate is not written in this walk.
            while ((next != null) && next.getTimeInMillis() < endDate.getTime()) {
                CalendarEntry calEntry = new CalendarEntry();
                // record.id must already be set by loadTriggers or insertTriggers, because it
                // links the row to time_triggers.
                calEntry.triggerId = record.id;
                calEntry.state = calendar.isActive() ? 1 : 0;
                calEntry.time = sdf.format(next.getTime());
                calEntries.add(calEntry);
                calendar.advance();
                next = calendar.next();
            }
        }
        return calEntries;
    }

    /**
     * カレンダーを作成します
     *
     */
    private static final CalendarIterator createCalendar(
            final TimeEngine.TriggerRecord rec, final Date startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Date startTime = null, endTime = null;

        String[] times = rec.timeSpans.split(",");
        if (times.length == 0) {
            return null;
        }
        ArrayList<String> timeList = new ArrayList<>(Arrays.asList(times));

        // Both catch bounds must parse with the minute pattern. A missing or unparsable bound
        // returns null, and buildCalendarEntries then skips the record.
        if (null != rec.catchStartDatetime) {
            try {
                startTime = sdf.parse(rec.catchStartDatetime);
            } catch (ParseException ex) {
                startTime = null;
            }
        }
        if (null != rec.catchEndDatetime) {
            try {
                endTime = sdf.parse(rec.catchEndDatetime);
            } catch (ParseException ex) {
                endTime = null;
            }
        }
        if (endTime == null || startTime == null) {
            return null;
        }
        return new CalendarIterator(rec.type, rec.spareParam, timeList, startDate, startTime, endTime);
    }

    public static TimeEngine getInstance(final Context ctx) {
        synchronized (lock) {
            if (instance == null) {
                instance = new TimeEngine(ctx);
            } else {
                instance.context = ctx;
            }
            return instance;
        }
    }

    /**
     * Brings the stored calendar up to cDate, fills the lists with context trigger ids whose io
     * must become 1 or 0, and writes those io values. It follows one of three paths. It rebuilds a
     * 72-hour window from cDate when no window is known or cDate is outside (calStartDate,
     * calEndDate). It extends the window once cDate is within 24 hours of calEndDate. Otherwise it
     * only collects changes. Example: with a window built at T, calls before T+48h only collect,
     * and a call at T+50h collects and extends to T+144h.
     */
    private final void updateCurrentDateInner(final Date cDate, final List<String> retPredNumList,
                                              final List<String> retNoNextList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        // calStartDateを読み込む
        if (calStartDate == null) {
            // In a new process the fields start as null, so the window is restored from
            // preferences. A parse failure leaves the field null, which forces a rebuild.
            String prevCalStartDate = PreferenceHelper.getString(context, "time_engine", "cal_start_date");
            if (prevCalStartDate != null) {
                try {
                    calStartDate = sdf.parse(prevCalStartDate);
                } catch (ParseException ex) {}
            }
        }
        Log.d("TimeEngine#updateCurrentDateInner calStartDate:" + (calStartDate == null ? "" : sdf.format(calStartDate)));
        // calEndDateを読み込む
        if (calEndDate == null) {
            String prevCalEndDate = PreferenceHelper.getString(context, "time_engine", "cal_end_date");
            if (prevCalEndDate != null) {
                try {
                    calEndDate = sdf.parse(prevCalEndDate);
                } catch (ParseException ex) {}
            }
        }
        Log.d("TimeEngine#updateCurrentDateInner calEndDate:" + (calEndDate == null ? "" : sdf.format(calEndDate)));

        // calStartDateにcDateをセットするか、calEndDateにcDateから72hアドする条件は以下の通り
        // 1.プリファレンスから読み込んだcalStartDate / calEndDateがnullの場合
        // 2.calEndDateがcDateより小さい場合(停止時間を超えている場合)
        // 3.calStartDateがcDateより大きい場合(時間を戻している場合)
        if (calStartDate == null || calEndDate == null || cDate.getTime() >= calEndDate.getTime()
                || cDate.getTime() <= calStartDate.getTime()) {
            // TTTレコードを全部読み込んで、時刻ごとのカレンダーにする
            final Date endDate = new Date(cDate.getTime() + 1000 * 60 * 60 * 72);
            // cDate equal to calStartDate also counts as outside the window. The 72-hour offset,
            // 259,200,000 ms, stays under the int limit of about 2.1 billion.
            final List<TimeEngine.TriggerRecord> triggerList = TimeTriggerDao.loadTriggers(context);
            final List<String> noNextList = new ArrayList<>();

            // The caller's retPredNumList and retNoNextList take the first two roles here, so the
            // state of every stored trigger at cDate feeds the updateIo calls at the end.
            List<CalendarEntry> calEntries = buildCalendarEntries(triggerList, cDate, endDate,
                    retPredNumList, retNoNextList, noNextList);
            TimeTriggerDao.insertCalendarEntries(context, calEntries);
            calStartDate = cDate;
            PreferenceHelper.putString(context, "time_engine", "cal_start_date", sdf.format(calStartDate));
            calEndDate = endDate;
            PreferenceHelper.putString(context, "time_engine", "cal_end_date", sdf.format(calEndDate));
            if (noNextList.size() > 0) {
                TimeTriggerDao.deleteTriggers(context, noNextList);
            }
        } else {
            if (cDate.getTime() <= calStartDate.getTime()) {
            } else if (cDate.getTime() >= (calEndDate.getTime() - 1000 * 60 * 60 * 24)) {
                // 時刻を1日超えた時の処理
                // 戻り値つきの毎時呼び出し
                String strDate = sdf.format(cDate);
                // loadChangedTriggers first deletes superseded time rows up to strDate. Its
                // record.io carries the point's start_flag, so 1 means switch on.
                List<TimeEngine.TriggerRecord> retRecords = TimeTriggerDao.loadChangedTriggers(context, strDate);
                for (TimeEngine.TriggerRecord retRecord : retRecords) {
                    if (1 == retRecord.io) {
                        retPredNumList.add(retRecord.triggerId);
                    } else {
                        retNoNextList.add(retRecord.triggerId);
                    }
                }
                // The extension continues from the old calEndDate for another 72 hours. Fresh
                // lists are passed so that state sampled at that future start does not reach
                // updateIo.
                final Date startDate = calEndDate;
                final Date endDate = new Date(calEndDate.getTime() + 1000 * 60 * 60 * 72);
                // TTTレコードを全部読み込んで、時刻ごとのカレンダーにする
                final List<TimeEngine.TriggerRecord> triggerList = TimeTriggerDao.loadTriggers(context);

                List<CalendarEntry> calEntries = buildCalendarEntries(triggerList, startDate, endDate,
                        new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
                TimeTriggerDao.insertCalendarEntries(context, calEntries);
                // 旧calEndDateの4日前より古い時刻データを削除する
                strDate = sdf.format(new Date(startDate.getTime() - (1000 * 60 * 60 * 24 * 4)));
                TimeTriggerDao.deleteTimesBefore(context, strDate);
                calStartDate = new Date(cDate.getTime());
                PreferenceHelper.putString(context, "time_engine", "cal_start_date", sdf.format(calStartDate));
                calEndDate = endDate;
                PreferenceHelper.putString(context, "time_engine", "cal_end_date", sdf.format(calEndDate));
            } else {
                // 戻り値つきの毎時呼び出し
                String strDate = sdf.format(cDate);
                List<TimeEngine.TriggerRecord> retRecords = TimeTriggerDao.loadChangedTriggers(context, strDate);
                for (TimeEngine.TriggerRecord retRecord : retRecords) {
                    if (1 == retRecord.io) {
                        retPredNumList.add(retRecord.triggerId);
                    } else {
                        retNoNextList.add(retRecord.triggerId);
                    }
                }
                // Only the start bound moves here, so as time passes the 24-hour extension check
                // is eventually reached.
                calStartDate = new Date(cDate.getTime());
                PreferenceHelper.putString(context, "time_engine", "cal_start_date", sdf.format(calStartDate));
            }
        }

        // プレゼンスを変更する
        if (retPredNumList.size() > 0) {
            // Every path ends here, so the next loadChangedTriggers compares against the new io
            // values.
            TimeTriggerDao.updateIo(context, true, retPredNumList);
        }
        if (retNoNextList.size() > 0) {
            TimeTriggerDao.updateIo(context, false, retNoNextList);
        }
        return;
    }

    /**
     * Schedules one TimeEngineTask at the earliest stored time after cDate, unless that minute
     * string equals the last one scheduled, so repeated calls do not reschedule. The delay is
     * measured from System.currentTimeMillis(), not from cDate. When no later time exists, nothing
     * is scheduled and alarmDate is kept.
     */
    private void updateAlarmDate(final Date cDate) {
        // アラームを登録する必要があるかを調べる
        if (alarmDate == null) {
            alarmDate = PreferenceHelper.getString(context, "time_engine", "alarm_date");
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        String recentDate = TimeTriggerDao.findNextTime(context, sdf.format(cDate));
        Log.d("TimeEngine#updateAlarmDate cDate:" + sdf.format(cDate) + " recentDate:" + recentDate + " alarmDate:" + alarmDate);
        // TTTEntityが一件も無い場合recentDateはnullになる
        if (recentDate != null) {
            if (!recentDate.equals(alarmDate)) {
                Date next = null;
                try {
                    next = sdf.parse(recentDate);
                } catch (ParseException ex) {}
                if (next != null) {
                    TimeEngineTask task = new TimeEngineTask();
                    ScheduleManager.getInstance(context).scheduleRepeating(task, next.getTime() - System.currentTimeMillis(), 0L);
                    alarmDate = recentDate;
                    PreferenceHelper.putString(context, "time_engine", "alarm_date", alarmDate);
                }
            }
        }
    }

    /**
     * Ignores null. The calendar and alarm updates run together under lock, and the listener then
     * gets the on list and afterwards the off list, outside the lock.
     */
    public final void updateCurrentDate(final Date cDate) {
        if (cDate == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        Log.d("TimeEngine#updateCurrentDate date:" + sdf.format(cDate));
        List<String> retPredNumList = new ArrayList<>();
        List<String> retNoNextList = new ArrayList<>();
        synchronized (lock) {
            updateCurrentDateInner(cDate, retPredNumList, retNoNextList);
            updateAlarmDate(cDate);
        }
        if (retPredNumList.size() > 0 && listener != null) {
            listener.onTriggerChanged(true, retPredNumList);
        }
        if (retNoNextList.size() > 0 && listener != null) {
            listener.onTriggerChanged(false, retNoNextList);
        }
    }

    /**
     * 時刻トリガー条件を登録します.
     *
     */
    public final void registerTriggerConditionList(final List<TimeEngine.TriggerRecord> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<String> trigIds = new ArrayList<>();
        for (TimeEngine.TriggerRecord rec: list) {
            trigIds.add(rec.triggerId);
        }
        Log.d("TimeEngine#registerTriggerConditionList:" + TextUtils.join(",", trigIds));
        List<String> retPredNumList = new ArrayList<>();
        List<String> retNoNextList = new ArrayList<>();
        synchronized (lock) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
            // 現在時刻(calStartDate)の更新を行う
            final Date cDate = new Date();
            updateCurrentDateInner(cDate, retPredNumList, retNoNextList);
            // トリガーをDBにセーブする
            TimeTriggerDao.insertTriggers(context, list);
            // calEndDate = DBに保存してある時刻のEND日付とする
            // calEndDateになるまで擬似的に時刻が経過する
            List<String> noNextList = new ArrayList<>();
            // insertTriggers must run first, because it sets each record's id, which every entry
            // carries. The new records are walked from cDate up to the calEndDate left by the
            // inner update, so they join the current window.
            List<CalendarEntry> calEntries = buildCalendarEntries(list, cDate, calEndDate,
                    retPredNumList, retNoNextList, noNextList);
            TimeTriggerDao.insertCalendarEntries(context, calEntries);
            TimeTriggerDao.deleteTriggers(context, noNextList);
            // アラームを登録する
            updateAlarmDate(cDate);
            // プレゼンスを変更する
            if (retPredNumList.size() > 0) {
                // The lists may hold ids the inner update already wrote. Writing them again sets
                // the same values.
                TimeTriggerDao.updateIo(context, true, retPredNumList);
            }
            if (retNoNextList.size() > 0) {
                TimeTriggerDao.updateIo(context, false, retNoNextList);
            }
        }
        if (retPredNumList.size() > 0 && listener != null) {
            listener.onTriggerChanged(true, retPredNumList);
        }
        if (retNoNextList.size() > 0 && listener != null) {
            listener.onTriggerChanged(false, retNoNextList);
        }
    }

    public final void setListener(final TimeEngineListener l) {
        synchronized (lock) {
            listener = l;
        }
    }

    /**
     * Schedules at cDate regardless of stored times and records it as alarmDate, so
     * updateAlarmDate skips rescheduling while the next stored time equals this minute.
     */
    public final void updateAlarmDateForce(final Date cDate) {
        synchronized (lock) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
            // 時刻トリガーサービス呼び出しアラームを登録する
            TimeEngineTask task = new TimeEngineTask();
            ScheduleManager.getInstance(context).scheduleRepeating(task, cDate.getTime() - System.currentTimeMillis(), 0L);
            alarmDate = sdf.format(cDate);
            PreferenceHelper.putString(context, "time_engine", "alarm_date", alarmDate);
            Log.d("TimeEngine#updateAlarmDateForce cDate:" + sdf.format(cDate) + " alarmDate:" + alarmDate);
        }
    }

    /**
     * Only time_triggers rows are deleted here, and the listener is not told.
     */
    public final void unregisterTriggerConditionList(final List<String> triggerIdList) {
        Log.d("unregisterTriggerConditionList#TimeEngine triggerIdList:" + triggerIdList);
        if (triggerIdList == null || triggerIdList.size() == 0) {
            return;
        }
        synchronized (lock) {
            TimeTriggerDao.deleteTriggers(context, triggerIdList);
        }
    }

    /**
     * DB用保持オブジェクト.
     *
     */
    public static final class TriggerRecord {

        /** レコードID. */
        public long id;

        /** コンテキストトリガーID. */
        public String triggerId;

        /** コンテキストトリガー種別. */
        public int type;

        /** IO種別. */
        public int io;

        /** 補足パラメータ. */
        public String spareParam;

        /** 時刻スパン. */
        public String timeSpans;

        /** 捕捉開始日時. */
        public String catchStartDatetime;

        /** 捕捉終了日時. */
        public String catchEndDatetime;

        public TriggerRecord() {}

    }
}
