package com.qualcomm.denali.contextEngineService;

/**
 * Column lists of the engine's tables, for {@link DBUtil#recreate}. Times are epoch seconds;
 * columns ending in Tow/TOW and normalizedTime are seconds into the week (see
 * {@link CommonUtils#GetTOW}).
 */
public final class DenaliContextEngineConstants {

	public static final String DataLoggerInfoTableSchema =
			"(component_name TEXT, version TEXT, timestamp INTEGER)";

	public static final String BluetoothInfoTableSchema =
			"(address TEXT, name TEXT)";

	public static final String BluetoothScanTableSchema =
			"(infoRow INTEGER, scanTimestamp INTEGER, scanLevel INTEGER, scanTimestampTow INTEGER)";

	public static final String BluetoothConnectionTableSchema =
			"(infoRow INTEGER, connectionStart INTEGER, connectionEnd INTEGER, connectionStartTow INTEGER, connectionEndTow INTEGER)";

	public static final String VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA =
			"(clusterId INTEGER, startTime INTEGER, startTimeOffset INTEGER, startTimeTOW INTEGER,"
			+ " endTime INTEGER, endTimeOffset INTEGER, endTimeTOW INTEGER)";

	public static final String VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA =
			"(clusterId INTEGER, lat REAL, long REAL, N INTEGER, top REAL, \"left\" REAL, bottom REAL, \"right\" REAL,"
			+ " chargeTime INTEGER)";

	/**
	 * type: 1 incoming, 2 outgoing, 4 missed call, 8 received, 16 sent message. number has no
	 * type, so numbers keep their text (leading "+" and zeros) and "number>0" holds for any number.
	 */
	public static final String ContactsInteractionsTableSchema =
			"(contactId INTEGER, lookupKey TEXT, number, type INTEGER, timestamp INTEGER, normalizedTime INTEGER)";

	/** charging: 1 while on a charger, 0 off it. */
	public static final String ChargingStateTableSchema =
			"(timestamp INTEGER, charging INTEGER)";

	private DenaliContextEngineConstants() {
	}
}
