package jp.pp.android.tccm.content.model;

/**
 * 文字二値格納用Pair.
 */
public final class StringPair {
    
    /** KEY値 */
    public String key;

    /** VALUE値 */
    public String value;
}
