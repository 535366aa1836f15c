/*
 * Declares the engine's Wi-Fi access point queries; AnyPOI and AnyTimeWindow stand for an
 * unlimited location or week window.
 */
package com.qualcomm.denali.cxsinterface;

public interface WIFIAccessPointsQueryInterface {
	WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax);

	WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned(DenaliLocation POI, DenaliTimeWindow timeWnd, int nMax);
}
