package com.qualcomm.denali.cxsinterface;

/**
 * A point given to and returned by the engine's queries, in degrees. Two locations are equal when
 * both coordinates are equal.
 */
public class DenaliLocation {
	public double dLatitude;
	public double dLongitude;

	public DenaliLocation(double latitude, double longitude) {
		this.dLatitude = latitude;
		this.dLongitude = longitude;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DenaliLocation)) {
			return false;
		}
		DenaliLocation location = (DenaliLocation) other;
		// Double.compare also takes NaN as equal to NaN, which AnyPOI relies on.
		return Double.compare(dLatitude, location.dLatitude) == 0
				&& Double.compare(dLongitude, location.dLongitude) == 0;
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(dLatitude) * 31 + Double.doubleToLongBits(dLongitude);
		return (int) (bits ^ (bits >>> 32));
	}

	@Override
	public String toString() {
		return "(" + dLatitude + ", " + dLongitude + ")";
	}
}
