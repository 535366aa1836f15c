package jp.pp.android.tccm.content.model;

/**
 * イベント情報.
 */
public final class ExtraInfo extends BaseModel {

    /**
     * コンテントID.
     */
    public String contentId;

    /**
     * PCID.
     */
    public String pcId;

    /**
     * 更新カウント.
     */
    public int count;

    /**
     * イベント名.
     */
    public String name;
}
