/*
 * Each day carries its code as a string, read with getCode. For example, WEDNESDAY gives "4", the
 * value of Calendar.WEDNESDAY.
 */
package jp.pp.android.sdk.entity;

/**
 * 曜日. Calendar.DAY_OF_WEEK の順で、コードはその値 ("1".."7").
 */
public enum WeekDay {
    SUNDAY("1"),
    MONDAY("2"),
    TUESDAY("3"),
    WEDNESDAY("4"),
    THURSDAY("5"),
    FRIDAY("6"),
    SATURDAY("7");

    private final String code;

    WeekDay(final String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
