/*
 * Public fields shared by the model classes, which are serializable through this base.
 */
package jp.pp.android.tccm.content.model;

import java.io.Serializable;

/**
 * 各テーブル共通項目.
 */
public abstract class BaseModel implements Serializable {

    /**
     * 状態.
     * 1.有効
     */
    public int state;

    /**
     * タイトル
     */
    public String title;

    /**
     * 日付
     */
    public String date;

    /**
     * URL
     */
    public String url;

    /**
     * 種別.
     */
    public int type;

    /**
     * @return 状態が有効(1)の場合true
     */
    public final Boolean isEnabled() {
        // Only a state of exactly 1 gives true; 0, negative numbers and any other value give
        // false.
        return 1 == this.state;
    }

}
