package jp.pp.android.tccm.content.model;

/**
 * 保存されているコンテント、アクショントリガー、コンテントトリガーの件数.
 */
public final class ContentCounts {

    public final int content;
    public final int action;
    public final int trigger;

    public ContentCounts(final int content, final int action, final int trigger) {
        this.content = content;
        this.action = action;
        this.trigger = trigger;
    }
}
