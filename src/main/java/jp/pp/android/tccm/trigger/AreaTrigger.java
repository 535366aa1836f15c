/*
 * Abstract ContextTrigger that receives its area conditions at construction. A null list gives no
 * areas. The specs are appended to the trigger's own list while the spec objects themselves are
 * shared.
 */
package jp.pp.android.tccm.trigger;

import java.util.List;

/**
 * エリア条件を持つトリガー. エリアエンジン(AreaRegistry)に渡される.
 */
public abstract class AreaTrigger extends ContextTrigger {

    private static final long serialVersionUID = 1L;

    /** エリアトリガーの種別 (エンジンタイプ). */
    public static final int TRIGGER_TYPE = 2;

    /** TRIGGER_TYPE の別名. */
    public static final int TYPE_AREA = TRIGGER_TYPE;

    protected AreaTrigger(final String id, final String startDate, final String endDate,
            final List<AreaSpec> areas) {
        super(id, startDate, endDate);
        if (areas != null) {
            for (AreaSpec area : areas) {
                addAreaSpec(area);
            }
        }
    }
}
