/*
 * Formats and compares dates as minute-precision "yyyy/MM/dd HH:mm" strings. Every formatting
 * method builds a fresh formatter through format(), and isInRange parses its bounds through parse
 * with the same pattern.
 */
package jp.pp.android.tccm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SDKの日時文字列 ("yyyy/MM/dd HH:mm") の作成と判定.
 */
public final class DateRange {

    public static final String FORMAT = "yyyy/MM/dd HH:mm";

    private DateRange() {
    }

    private static SimpleDateFormat format() {
        // A fresh instance per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // English locale keeps digits and layout independent of the device locale.
        return new SimpleDateFormat(FORMAT, Locale.ENGLISH);
    }

    /** 現在日時. */
    public static String now() {
        return format().format(new Date());
    }

    /** now の別名. */
    public static String formatNow() {
        return now();
    }

    /** 期間判定に使う現在日時. */
    public static String currentRange() {
        return now();
    }

    /** 現在日時 (期限切れ判定の基準). */
    public static String getDateString() {
        return now();
    }

    /** daysBack 日前の日時. */
    public static String getDateString(final int daysBack) {
        final Calendar cal = Calendar.getInstance();
        // Calendar handles month and year borders, and a negative daysBack gives a future time.
        cal.add(Calendar.DAY_OF_MONTH, -daysBack);
        return format().format(cal.getTime());
    }

    /** 書式 pattern で読む. 読めなければnull. */
    public static Date parse(final String text, final String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so an out-of-range field such as month 13 rolls over
            // instead of failing.
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date が start 以上 end 以下か. 読めない日時があれば false. */
    public static boolean isInRange(final Date date, final String start, final String end) {
        final Date s = parse(start, FORMAT);
        final Date e = parse(end, FORMAT);
        if (date == null || s == null || e == null) {
            return false;
        }
        // Both ends are inclusive at minute precision: with an end of "... 12:00", a date at
        // 12:00:30 is after it and the result is false. A start later than the end never matches.
        return !date.before(s) && !date.after(e);
    }
}
