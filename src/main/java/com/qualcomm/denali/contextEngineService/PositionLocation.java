package com.qualcomm.denali.contextEngineService;

import com.qualcomm.denali.contextEngineService.dataAbstraction.Location;

import java.util.TimeZone;

/**
 * A logged fix with the local time zone's offset from UTC at the fix time, in seconds.
 */
public class PositionLocation {
	private final Location location;
	private final int timeZoneOffset;

	public PositionLocation(Location location) {
		this(location, TimeZone.getDefault().getOffset(location.getTime()) / 1000);
	}

	PositionLocation(Location location, int timeZoneOffset) {
		this.location = location;
		this.timeZoneOffset = timeZoneOffset;
	}

	public Location location() {
		return location;
	}

	public int timeZoneOffset() {
		return timeZoneOffset;
	}
}
