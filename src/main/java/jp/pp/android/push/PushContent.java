package jp.pp.android.push;

/**
 * One past push as PastActionFilter.getPushContents returns it; PPPushManager copies it into a
 * PushStatus.
 */
public final class PushContent {

    /** push setting: 0 notification, 1 notification and popup */
    public int type;

    public int priority;

    /** times displayed */
    public int count;

    public int limit;

    public int version;

    public String title;

    public String body;

    public String url;

    /** the notice date */
    public String message;

    /** the content id */
    public String tag;
}
