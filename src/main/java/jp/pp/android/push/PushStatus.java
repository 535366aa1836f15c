/*
 * Plain mutable holder for push fields; the numeric fields other than type start at zero.
 */
package jp.pp.android.push;

public final class PushStatus {

    public int type;

    public int priority = 0;

    public int count = 0;

    public int limit = 0;

    public int version = 0;

    public String title;

    public String body;

    public String url;

    public String message;

    public String tag;
}
