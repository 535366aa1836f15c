package jp.pp.android.push;

/**
 * One push history row: a content shown as a notification or popup, and what the user did with it.
 */
public final class PastActionRecord {

    public String contentId;

    public String title;

    public String detail;

    public int pushSetting;

    /** id of the content's notification (posted with the content id as tag) */
    public int notificationId;

    /** last time shown, "yyyy/MM/dd HH:mm" */
    public String noticeDate;

    /** URL opened on the last click */
    public String link;

    public int displayCount;

    public int clickCount;

    public int actionCount;
}
