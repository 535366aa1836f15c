/*
 * Holds one cached content descriptor with its event time, how often it was delivered, the
 * organization and place ids and an optional delay in milliseconds; ContentService fills these in
 * before storing the record in ContentCache. Equality and hashing cover all six fields
 * null-safely, so two records match only when every field matches.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.protocol.content.ContentDescriptor;

/**
 * A cached {@link ContentDescriptor} together with the time, the shown count, the
 * organization and place it came from and an optional delay.
 */
public class ContentRecord {

    private ContentDescriptor descriptor;
    private Long time;
    /**
     * Starts at 0 rather than null, so a fresh record already has a count; a caller may still set
     * null, which equals and hashCode accept.
     */
    private Integer shownCount = 0;
    private Long organizationId;
    private Long placeId;
    private Long delayMillis;
    
    public Integer getShownCount() {
        return shownCount;
    }

    public void setDescriptor(ContentDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public void setShownCount(Integer shownCount) {
        this.shownCount = shownCount;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public Long getTime() {
        return time;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setDelayMillis(Long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares exact runtime classes, so a subclass instance never equals a plain
        // ContentRecord and equals stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ContentRecord other = (ContentRecord) obj;
        // Each field below is compared the same way: both null counts as equal, otherwise the
        // field's own equals decides, and the first mismatch returns false.
        if (descriptor == null) {
            if (other.descriptor != null) {
                return false;
            }
        } else if (!descriptor.equals(other.descriptor)) {
            return false;
        }
        if (shownCount == null) {
            if (other.shownCount != null) {
                return false;
            }
        } else if (!shownCount.equals(other.shownCount)) {
            return false;
        }
        if (time == null) {
            if (other.time != null) {
                return false;
            }
        } else if (!time.equals(other.time)) {
            return false;
        }
        if (delayMillis == null) {
            if (other.delayMillis != null) {
                return false;
            }
        } else if (!delayMillis.equals(other.delayMillis)) {
            return false;
        }
        if (organizationId == null) {
            if (other.organizationId != null) {
                return false;
            }
        } else if (!organizationId.equals(other.organizationId)) {
            return false;
        }
        if (placeId == null) {
            if (other.placeId != null) {
                return false;
            }
        } else if (!placeId.equals(other.placeId)) {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Mixes the same six fields as equals, so equal records hash alike; a record with every
        // field null, or with only shownCount at its default 0, hashes to 31^6 = 887503681 because
        // each step multiplies by 31 and adds 0. Because the fields are mutable, changing one
        // after the record is put in a hash-based collection changes its bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((descriptor == null) ? 0 : descriptor.hashCode());
        result = prime * result + ((shownCount == null) ? 0 : shownCount.hashCode());
        result = prime * result + ((time == null) ? 0 : time.hashCode());
        result = prime * result + ((delayMillis == null) ? 0 : delayMillis.hashCode());
        result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
        result = prime * result + ((placeId == null) ? 0 : placeId.hashCode());
        return result;
    }
        
}
