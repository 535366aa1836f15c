package jp.pp.android.tccm.timetrigger;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One time condition's on/off changes in time order, from a start point on. type 0 (NONE) takes
 * spans "yyyy/MM/dd HH:mm-yyyy/MM/dd HH:mm"; other types take daily spans "HH:mm-HH:mm" repeated
 * on the days listed in spareParam: day-of-week codes "1".."7" for type 1 (WEEKLY), days of the
 * month for type 2 (MONTHLY); an empty list means every day. A span whose end is not after its
 * start ends on the next day. All spans are clipped to the catch window.
 */
final class CalendarIterator {

    /** How far ahead repeating spans are searched for the next change. */
    private static final int SEARCH_DAYS = 400;

    private static final int TYPE_NONE = 0;
    private static final int TYPE_WEEKLY = 1;

    private final int type;
    private final Set<Integer> days = new HashSet<Integer>();
    private final List<Date[]> oneShots = new ArrayList<Date[]>();
    private final List<int[]> dailySpans = new ArrayList<int[]>();
    private final Date catchStart;
    private final Date catchEnd;

    /** Changes strictly after this time are still ahead. */
    private Date cursor;
    private Date nextTime;
    private boolean nextActive;

    CalendarIterator(final int type, final String spareParam, final ArrayList<String> spans, final Date from,
            final Date catchStart, final Date catchEnd) {
        this.type = type;
        this.catchStart = catchStart;
        this.catchEnd = catchEnd;
        this.cursor = from;
        if (!TextUtils.isEmpty(spareParam)) {
            for (String d : spareParam.split(",")) {
                try {
                    days.add(Integer.parseInt(d.trim()));
                } catch (NumberFormatException e) {
                    // skip
                }
            }
        }
        final SimpleDateFormat full = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        for (String span : spans) {
            final String[] parts = span.split("-");
            if (parts.length != 2) {
                continue;
            }
            if (type == TYPE_NONE) {
                try {
                    oneShots.add(new Date[] {full.parse(parts[0].trim()), full.parse(parts[1].trim())});
                } catch (ParseException e) {
                    // skip
                }
            } else {
                final int s = minutes(parts[0]);
                final int e = minutes(parts[1]);
                if (s >= 0 && e >= 0) {
                    dailySpans.add(new int[] {s, e});
                }
            }
        }
        compute();
    }

    private static int minutes(final String hhmm) {
        final String[] p = hhmm.trim().split(":");
        if (p.length != 2) {
            return -1;
        }
        try {
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The next change time, or null when there is none. */
    Calendar next() {
        if (nextTime == null) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        cal.setTime(nextTime);
        return cal;
    }

    /** The state entered at next(). */
    boolean isActive() {
        return nextActive;
    }

    /** Moves past the change returned by next(). */
    void advance() {
        if (nextTime != null) {
            cursor = nextTime;
            compute();
        }
    }

    private void compute() {
        nextTime = null;
        nextActive = false;
        final List<Date[]> intervals = merge(intervals());
        for (Date[] iv : intervals) {
            if (iv[0].after(cursor)) {
                nextTime = iv[0];
                nextActive = true;
                return;
            }
            if (iv[1].after(cursor)) {
                nextTime = iv[1];
                nextActive = false;
                return;
            }
        }
    }

    /** Clipped intervals that may hold the next change after the cursor, in start order. */
    private List<Date[]> intervals() {
        final List<Date[]> list = new ArrayList<Date[]>();
        if (type == TYPE_NONE) {
            for (Date[] iv : oneShots) {
                addClipped(list, iv[0], iv[1]);
            }
        } else if (!dailySpans.isEmpty()) {
            final Calendar day = Calendar.getInstance();
            day.setTime(cursor);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DAY_OF_MONTH, -1);
            int minStart = 24 * 60;
            for (int[] span : dailySpans) {
                minStart = Math.min(minStart, span[0]);
            }
            for (int i = 0; i < SEARCH_DAYS && !day.getTime().after(catchEnd); i++) {
                if (matches(day)) {
                    for (int[] span : dailySpans) {
                        final Calendar s = (Calendar) day.clone();
                        s.add(Calendar.MINUTE, span[0]);
                        final Calendar e = (Calendar) day.clone();
                        e.add(Calendar.MINUTE, span[1] > span[0] ? span[1] : span[1] + 24 * 60);
                        addClipped(list, s.getTime(), e.getTime());
                    }
                }
                // Enough once the intervals end after the cursor and before the next day's spans can start.
                final Calendar nextStart = (Calendar) day.clone();
                nextStart.add(Calendar.DAY_OF_MONTH, 1);
                nextStart.add(Calendar.MINUTE, minStart);
                Date lastEnd = cursor;
                for (Date[] iv : list) {
                    if (iv[1].after(lastEnd)) {
                        lastEnd = iv[1];
                    }
                }
                if (lastEnd.after(cursor) && lastEnd.before(nextStart.getTime()) && i > 1) {
                    break;
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return list;
    }

    private boolean matches(final Calendar day) {
        if (days.isEmpty()) {
            return true;
        }
        if (type == TYPE_WEEKLY) {
            return days.contains(day.get(Calendar.DAY_OF_WEEK));
        }
        return days.contains(day.get(Calendar.DAY_OF_MONTH));
    }

    private void addClipped(final List<Date[]> list, final Date s, final Date e) {
        final Date start = s.before(catchStart) ? catchStart : s;
        final Date end = e.after(catchEnd) ? catchEnd : e;
        if (start.before(end)) {
            list.add(new Date[] {start, end});
        }
    }

    /** Sorts by start and joins overlapping or touching intervals. */
    private static List<Date[]> merge(final List<Date[]> list) {
        java.util.Collections.sort(list, new java.util.Comparator<Date[]>() {
            @Override
            public int compare(final Date[] a, final Date[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        final List<Date[]> out = new ArrayList<Date[]>();
        for (Date[] iv : list) {
            if (!out.isEmpty() && !iv[0].after(out.get(out.size() - 1)[1])) {
                final Date[] last = out.get(out.size() - 1);
                if (iv[1].after(last[1])) {
                    last[1] = iv[1];
                }
            } else {
                out.add(new Date[] {iv[0], iv[1]});
            }
        }
        return out;
    }
}
