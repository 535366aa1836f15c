package jp.pp.android.sdk.entity;

/**
 * エリア条件の種別.
 */
public enum AreaConditionKind {
    /** 中心と半径 ("lat,lng:r"). */
    CIRCLE,
    /** 多角形 ("lat,lng:lat,lng:..."). */
    POLYGON
}
