package com.qualcomm.denali.contextEngineService;

/**
 * How much earlier than the fix interval a fix may come and still be logged, in ms (config key
 * fixPadMS).
 */
final class FixPadSetting
implements PositionLogger.DurationSetting {

	private long padMs = 0;

	@Override
	final public long getDuration() {
		return padMs;
	}

	@Override
	final public void setDuration(long pad) {
		padMs = pad;
	}
}
