/*
 * Adapts the area trigger registry to a QpsWrapper: triggers being added or removed are passed one
 * by one to the wrapper, and each event reaches the wrapper before the registry's own handling.
 */
package jp.pp.android.plugins.location;

import java.util.List;

import jp.pp.android.plugins.qps.QpsWrapper;
import jp.pp.android.tccm.trigger.AreaEvent;
import jp.pp.android.tccm.trigger.AreaRegistry;
import jp.pp.android.tccm.trigger.AreaTrigger;
import jp.pp.android.tccm.trigger.TriggerListener;
import jp.pp.android.tccm.logging.Log;

public class AreaEngine extends AreaRegistry
{
	/**
	 * Set once in the constructor and never null after it, so the other methods use it without
	 * checks.
	 */
	final QpsWrapper wrapper;

	public AreaEngine(QpsWrapper qpsWrapper)
	{
		super();
		
		if (qpsWrapper == null)
		{
			throw new IllegalArgumentException("qpsWrapper is null");
		}
        
        wrapper = qpsWrapper;
	}

	/** エンジンタイプの取得 */
	@Override
	public final int getEngineType()
	{
		return AreaTrigger.TYPE_AREA;
	}

	/** トリガー登録 */
	@Override
	public final void addTriggers(List<AreaTrigger> list)
	{
		if (list != null && list.size() != 0) {
			for(AreaTrigger trigger : list){
				// Each element is cast to TriggerListener; an element of another type ends the
				// loop with a ClassCastException.
				wrapper.addTrigger((TriggerListener)trigger);
			}
		}
	}

	/** イベント処理 */
	@Override
	public final void handleEvent(AreaEvent event)
	{
	    wrapper.handleEvent(event);
		super.handleEvent(event);
	}

	/** トリガー削除 */
	@Override
	public final void removeTriggers(List<String> triggerIdList)
	{
		if ((triggerIdList != null) && (triggerIdList.size() != 0))
		{
			Log.d("unregisterTriggerIdList#AreaEngine:" + triggerIdList);
			for (String triggerId : triggerIdList)
			{
				// Only the id comes from the list; the other constructor argument is fixed at 0.
				wrapper.removeTrigger(new TriggerListener(0, triggerId));
			}
		}
	}

}
