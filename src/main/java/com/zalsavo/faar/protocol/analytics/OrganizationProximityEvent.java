/*
 * A mutable record of one proximity event, holding receiver and transmitter ids, the ids of the
 * matching visit rule, a dwell time, a timestamp, a position, an event type and a time zone
 * offset. Every field is a boxed type and may be null. Nothing validates or converts the values,
 * so their units and ranges are whatever the setters were given. equals and hashCode cover all ten
 * fields and treat null as a value of its own. toString prints all ten fields.
 */
package com.zalsavo.faar.protocol.analytics;

public class OrganizationProximityEvent {

	private String visitRuleOwnerEmail;
	private String visitRuleId;
	private String receiverId;
	private String transmitterId;
	private Long dwellTime;
	private Long timestamp;
	/**
	 * Latitude and longitude are boxed Doubles, so equals goes through Double.equals, where NaN
	 * matches NaN and 0.0 does not match -0.0, unlike the == operator on primitives.
	 */
	private Double latitude;
	private Double longitude;
	private String eventType;
	private Integer timeZoneOffset;
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an exact class match, so a subclass instance is never equal to an instance of
		// this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Fields are checked in alphabetical order rather than declaration order; the order only
		// decides which mismatch returns first, not the result.
		OrganizationProximityEvent other = (OrganizationProximityEvent) obj;
		if (dwellTime == null) {
			if (other.dwellTime != null) {
				return false;
			}
		} else if (!dwellTime.equals(other.dwellTime)) {
			return false;
		}
		if (eventType == null) {
			if (other.eventType != null) {
				return false;
			}
		} else if (!eventType.equals(other.eventType)) {
			return false;
		}
		if (latitude == null) {
			if (other.latitude != null) {
				return false;
			}
		} else if (!latitude.equals(other.latitude)) {
			return false;
		}
		if (longitude == null) {
			if (other.longitude != null) {
				return false;
			}
		} else if (!longitude.equals(other.longitude)) {
			return false;
		}
		if (receiverId == null) {
			if (other.receiverId != null) {
				return false;
			}
		} else if (!receiverId.equals(other.receiverId)) {
			return false;
		}
		if (timeZoneOffset == null) {
			if (other.timeZoneOffset != null) {
				return false;
			}
		} else if (!timeZoneOffset.equals(other.timeZoneOffset)) {
			return false;
		}
		if (timestamp == null) {
			if (other.timestamp != null) {
				return false;
			}
		} else if (!timestamp.equals(other.timestamp)) {
			return false;
		}
		if (transmitterId == null) {
			if (other.transmitterId != null) {
				return false;
			}
		} else if (!transmitterId.equals(other.transmitterId)) {
			return false;
		}
		if (visitRuleId == null) {
			if (other.visitRuleId != null) {
				return false;
			}
		} else if (!visitRuleId.equals(other.visitRuleId)) {
			return false;
		}
		if (visitRuleOwnerEmail == null) {
			if (other.visitRuleOwnerEmail != null) {
				return false;
			}
		} else if (!visitRuleOwnerEmail.equals(other.visitRuleOwnerEmail)) {
			return false;
		}
		return true;
	}

	public Long getDwellTime() {
		return this.dwellTime;
	}

	public String getEventType() {
		return this.eventType;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public String getReceiverId() {
		return this.receiverId;
	}

	public Integer getTimeZoneOffset() {
		return this.timeZoneOffset;
	}
	
	public Long getTimestamp() {
		return this.timestamp;
	}

	public String getTransmitterId() {
		return this.transmitterId;
	}

	public String getVisitRuleId() {
		return this.visitRuleId;
	}

	public String getVisitRuleOwnerEmail() {
		return this.visitRuleOwnerEmail;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The fields are folded in the same alphabetical order as equals, each step computing
		// 31*result plus the field hash, with null counting as 0. Int overflow wraps silently, so
		// with all fields null the result is 31^10 wrapped to an int, which is -1796951359.
		int result = 1;
		result = prime * result
				+ ((dwellTime == null) ? 0 : dwellTime.hashCode());
		result = prime * result
				+ ((eventType == null) ? 0 : eventType.hashCode());
		result = prime * result
				+ ((latitude == null) ? 0 : latitude.hashCode());
		result = prime * result
				+ ((longitude == null) ? 0 : longitude.hashCode());
		result = prime * result
				+ ((receiverId == null) ? 0 : receiverId.hashCode());
		result = prime * result
				+ ((timeZoneOffset == null) ? 0 : timeZoneOffset.hashCode());
		result = prime * result
				+ ((timestamp == null) ? 0 : timestamp.hashCode());
		result = prime * result
				+ ((transmitterId == null) ? 0 : transmitterId.hashCode());
		result = prime * result
				+ ((visitRuleId == null) ? 0 : visitRuleId.hashCode());
		// This is the same 31*result step as the others, wrapped over several lines only by
		// formatting.
		result = prime
				* result
				+ ((visitRuleOwnerEmail == null) ? 0 : visitRuleOwnerEmail
						.hashCode());
		return result;
	}

	public void setDwellTime(Long dwellTime) {
		this.dwellTime = dwellTime;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setTimeZoneOffset(Integer timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTransmitterId(String transmitterId) {
		this.transmitterId = transmitterId;
	}

	public void setVisitRuleId(String visitRuleId) {
		this.visitRuleId = visitRuleId;
	}

	public void setVisitRuleOwnerEmail(String visitRuleOwnerEmail) {
		this.visitRuleOwnerEmail = visitRuleOwnerEmail;
	}

	@Override
	public String toString() {
		// Fields print in declaration order, unlike the alphabetical order of equals and hashCode,
		// and null fields print as the text null through string concatenation.
		return "OrganizationProximityEvent [visitRuleOwnerEmail="
				+ visitRuleOwnerEmail + ", visitRuleId=" + visitRuleId
				+ ", receiverId=" + receiverId + ", transmitterId="
				+ transmitterId + ", dwellTime=" + dwellTime + ", timestamp="
				+ timestamp + ", latitude=" + latitude + ", longitude="
				+ longitude + ", eventType=" + eventType + ", timeZoneOffset="
				+ timeZoneOffset + "]";
	}
	
}
