/*
 * A serializable value that holds a graphic URL string and an organization id. Its equals and
 * hashCode are both built on exactly these two fields, so equal instances hash alike, as hashed
 * collections require.
 */
package com.zalsavo.faar.protocol;

import java.io.Serializable;

public class OrganizationGraphics implements Serializable {
	private String graphicUrl;
	private Long organizationId;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// This is an exact class match, so an instance of a subclass never equals an instance of
		// this class, even with the same fields.
		if (getClass() != obj.getClass()) {
			return false;
		}
		OrganizationGraphics other = (OrganizationGraphics) obj;
		if (graphicUrl == null) {
			if (other.graphicUrl != null) {
				return false;
			}
		} else if (!graphicUrl.equals(other.graphicUrl)) {
			return false;
		}
		if (organizationId == null) {
			if (other.organizationId != null) {
				return false;
			}
		} else if (!organizationId.equals(other.organizationId)) {
			return false;
		}
		return true;
	}

	public String getGraphicUrl() {
		return this.graphicUrl;
	}
	
	public Long getOrganizationId() {
		return this.organizationId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each step computes 31*result plus the field's hash, with null counting as 0, over the
		// same two fields that equals compares.
		result = prime * result
				+ ((graphicUrl == null) ? 0 : graphicUrl.hashCode());
		result = prime * result
				+ ((organizationId == null) ? 0 : organizationId.hashCode());
		return result;
	}
	
	public void setGraphicUrl(String graphicUrl) {
		this.graphicUrl = graphicUrl;
	}
	
	public void setOrganizationId(Long organizationId) {
		this.organizationId = organizationId;
	}
	
}
