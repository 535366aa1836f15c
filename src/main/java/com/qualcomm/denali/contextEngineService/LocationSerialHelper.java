package com.qualcomm.denali.contextEngineService;

import com.qualcomm.denali.contextEngineService.dataAbstraction.LocationAndroidImpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One record of the position log: fix time (long, epoch ms), latitude and longitude (double),
 * accuracy (float), time zone offset (int, seconds) and provider (UTF).
 */
final class LocationSerialHelper {
	private PositionLocation location;

	LocationSerialHelper() {
	}

	LocationSerialHelper(PositionLocation location) {
		this.location = location;
	}

	PositionLocation location() {
		return location;
	}

	void writeData(DataOutputStream out) throws IOException {
		out.writeLong(location.location().getTime());
		out.writeDouble(location.location().getLatitude());
		out.writeDouble(location.location().getLongitude());
		out.writeFloat(location.location().getAccuracy());
		out.writeInt(location.timeZoneOffset());
		String provider = location.location().getProvider();
		out.writeUTF(provider == null ? "" : provider);
	}

	/** Reads the next record; throws EOFException at the end of the log. */
	void readData(DataInputStream in) throws IOException {
		long time = in.readLong();
		double latitude = in.readDouble();
		double longitude = in.readDouble();
		float accuracy = in.readFloat();
		int timeZoneOffset = in.readInt();
		LocationAndroidImpl fix = new LocationAndroidImpl(in.readUTF());
		fix.setTime(time);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		location = new PositionLocation(fix, timeZoneOffset);
	}
}
