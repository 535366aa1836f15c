package jp.pp.android.sdk.entity;

/**
 * トリガー種別.
 */
public enum TriggerType {
    /** 時刻条件のみ. */
    TIME,
    /** エリア条件のみ. */
    AREA,
    /** 時刻条件とエリア条件. */
    TIMEAREA
}
