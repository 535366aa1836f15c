/*
 * Orders GeoContentRecord objects by time, ascending, and places records without a time before all
 * others. Two records without a time compare equal, and any other argument type fails the cast.
 */
package com.zalsavo.faar.service.content;

import java.util.Comparator;

public final class TriggerComparator implements Comparator {

    @Override
    public final int compare(Object lhs, Object rhs) {
        GeoContentRecord lhsContentRecord = (GeoContentRecord) lhs;
        GeoContentRecord rhsContentRecord = (GeoContentRecord) rhs;
        if (lhsContentRecord.getTime() == null && rhsContentRecord.getTime() == null) {
            return 0;
        } else if (lhsContentRecord.getTime() == null) {
            return -1;
        } else if (rhsContentRecord.getTime() == null) {
            return 1;
        } else {
            return lhsContentRecord.getTime().compareTo(rhsContentRecord.getTime());
        }
    }

}
