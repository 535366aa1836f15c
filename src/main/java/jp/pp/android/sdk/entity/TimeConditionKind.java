package jp.pp.android.sdk.entity;

/**
 * 時刻条件の種別. ordinal は時刻トリガーDBの type 列の値.
 */
public enum TimeConditionKind {
    /** 一回限り ("yyyy/MM/dd HH:mm-yyyy/MM/dd HH:mm"). */
    NONE,
    /** 週次繰り返し (spareParam は曜日コード). */
    WEEKLY,
    /** 月次繰り返し (spareParam は日付). */
    MONTHLY
}
