/*
 * Caches three content-state values from the "content_pref" preferences in a process-wide
 * singleton and writes each change back through PreferenceHelper. One static lock guards creation
 * and every getter and setter, so reads and writes of the cached fields never interleave.
 */
package jp.pp.android.backgroundtask;

import android.content.Context;

import jp.pp.android.tccm.common.PreferenceHelper;

public final class ContentChangeState {

	private static final Object lock = new Object();
	private static ContentChangeState instance;

	private Context context;
	private boolean allChangeFlag;
	private boolean preChangeFlag;
	private String listDate;

	/**
	 * The values are read only once, here, so later changes made directly to the preferences are
	 * not seen by this instance.
	 */
	private ContentChangeState(Context context) {
		this.context = context;
		String tmp = PreferenceHelper.getString(context,
				"content_pref",
				"all_change_flag");

		// A missing value counts as true, so a first run starts with the all-change flag set; any
		// stored text other than "1" means false.
		allChangeFlag = tmp == null || "1".equals(tmp);

		tmp = PreferenceHelper.getString(context,
				"content_pref",
				"pre_change_flag");
		// Unlike the all-change flag, a missing value here means false.
		preChangeFlag = "1".equals(tmp);
		listDate = PreferenceHelper.getString(context,
				"content_pref",
				"get_list_date");
	}

	public static ContentChangeState getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new ContentChangeState(context);
			} else {
				// Each later caller replaces the stored context, and the setters write with the
				// most recent one.
				instance.context = context;
			}
			return instance;
		}
	}

	public final void setListDate(String listDate) {
		synchronized (lock) {
			this.listDate = listDate;
			PreferenceHelper.putString(context,
					"content_pref",
					"get_list_date", listDate);
		}
	}

	public final void setAllChangeFlag(boolean allChangeFlag) {
		synchronized (lock) {
			this.allChangeFlag = allChangeFlag;
			String flag = allChangeFlag ? "1" : "0";
			PreferenceHelper.putString(context,
					"content_pref",
					"all_change_flag", flag);
		}
	}

	public final boolean isAllChangeFlag() {
		synchronized (lock) {
			return allChangeFlag;
		}
	}

	public final void setPreChangeFlag(boolean preChangeFlag) {
		synchronized (lock) {
			// The preference is written only when the value actually changes.
			if (this.preChangeFlag != preChangeFlag) {
				this.preChangeFlag = preChangeFlag;
				String flag = preChangeFlag ? "1" : "0";
				PreferenceHelper.putString(context,
						"content_pref",
						"pre_change_flag", flag);
			}
		}
	}

	public final boolean isPreChangeFlag() {
		synchronized (lock) {
			return preChangeFlag;
		}
	}

	public final String getListDate() {
		synchronized (lock) {
			return listDate;
		}
	}

}
