package jp.pp.android.push;

/**
 * One pink_configuration row as PushConfigLoader reads it.
 */
public final class PushConfig {

    /** _notice_max_count: notifications allowed a day, 0 for no limit */
    public int maxNoticeCount;

    /** _notice_count: notifications shown today */
    public int noticeCount;

    /** _icon_resource_id: drawable of the notification icon */
    public int notificationSetting;

    /** _push_interval_time: minutes between two notifications of one content */
    public int noticeInterval;

    /** _push_limit: notifications allowed per content, 0 for no limit */
    public int maxNoticePerContent;

    /** _ng_start_time, _ng_end_time: quiet hours "HH:mm", "NONE" for none */
    public String ngStartTime;
    public String ngEndTime;

    /** _last_push_time */
    public String lastNoticeDate;

    /** _show_flag: 0 until the opt-in dialog has been shown */
    public int dialogMode;

    /** _push_flag */
    public int forceShowGl;

    /** _stop_flag */
    public int bootSetting;
}
