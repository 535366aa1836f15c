package com.qualcomm.denali.cxsinterface;

/**
 * A window within the week, in seconds from Sunday 00:00 local time (0 to 604800). Queries match
 * it against the time-of-week columns of the engine's tables. Two windows are equal when both
 * bounds are equal.
 */
public class DenaliTimeWindow {
	/** Seconds in a week. */
	public static final int SECONDS_PER_WEEK = 7 * 24 * 60 * 60;

	public final int nStartSecondOfWeek;
	public final int nEndSecondOfWeek;

	public DenaliTimeWindow(int startSecondOfWeek, int endSecondOfWeek) {
		this.nStartSecondOfWeek = startSecondOfWeek;
		this.nEndSecondOfWeek = endSecondOfWeek;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DenaliTimeWindow)) {
			return false;
		}
		DenaliTimeWindow window = (DenaliTimeWindow) other;
		return nStartSecondOfWeek == window.nStartSecondOfWeek && nEndSecondOfWeek == window.nEndSecondOfWeek;
	}

	@Override
	public int hashCode() {
		return nStartSecondOfWeek * 31 + nEndSecondOfWeek;
	}
}
