package jp.pp.android.sdk.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that represents a geographical information.<br>
 * 個人情報としての位置情報.
 */
public class UserLocation {

    public enum UserLocationType {
        /**
         * 現在位置.<br>
         * Current location.
         */
        CUR,
        /**
         * 自宅.<br>
         * home.
         */
        HOME,
        /**
         * 勤務先.<br>
         * work place.
         */
        WORKSCHOOL,
        /**
         * スポット.<br>
         * spot.
         */
        POIS,
        POISOON;
    }

    /**
     * These lists are final and never null. The setters replace their contents, and the getters
     * return new arrays.
     */
    private final List<WeekDay> daysOfWeek = new ArrayList<>();

    private final List<Integer> hoursOfDay = new ArrayList<>();

    /**
     * latitude of the centre point.<br>
     * 中心地点の緯度.
     */
    private double lat;

    /**
     * longitude of the centre point.<br>
     * 中心地点の経度.
     */
    private double lng;

    private String largeAreaCode;
    private String middleAreaCode;
    private String smallAreaCode;
    private UserLocationType type;
    private int visitCount;

    /**
     * get days of week specified by DaysOfWeek in the center point.<br>
     * 中心地点のDaysOfWeekにより指定される, 曜日を取得する.
     *
     * @return daysOfWeek
     */
    public final WeekDay[] getDaysOfWeek() {
        // Returns a new array each time, so changing it does not affect this object. When the list
        // is empty, the result is an empty array, not null.
        return this.daysOfWeek.size() == 0 ? new WeekDay[0] : this.daysOfWeek
                .toArray(new WeekDay[this.daysOfWeek.size()]);
    }

    /**
     * get hours of day specified by dayOfWeek in the centre point.<br>
     * 中心地点のDaysOfWeekにより指定される, 時間を取得する.
     *
     * @return hoursOfDay
     */
    public final Integer[] getHoursOfDay() {
        // Returns a new array each time. When the list is empty, the result is an empty array, not
        // null.
        return this.hoursOfDay.size() == 0 ? new Integer[0] : this.hoursOfDay
                .toArray(new Integer[this.hoursOfDay.size()]);
    }

    /**
     * get large area code of the centre point.<br>
     * 中心地点の広域コードを取得する。
     *
     * @return largeAreaCode
     */
    public String getLargeAreaCode() {
        return largeAreaCode;
    }

    /**
     * get latitude in the centre point.<br>
     * 中心地点の緯度を取得.
     *
     * @return latitude
     */
    public double getLatitude() {
        return lat;
    }

    /**
     * get longitude in the centre point.<br>
     * 中心地点の経度を取得.
     *
     * @return longitude
     */
    public double getLongitude() {
        return lng;
    }

    /**
     * get middle area code of the centre point.<br>
     * 中心地点の中域コードを取得する。
     *
     * @return middleAreaCode
     */
    public String getMiddleAreaCode() {
        return middleAreaCode;
    }

    /**
     * get small area code of the centre point.<br>
     * 中心地点の狭域コードを取得する。
     *
     * @return smallAreaCode
     */
    public String getSmallAreaCode() {
        return smallAreaCode;
    }

    /**
     * get this UserLocation's type from one of CUR, HOME, WORKSCHOOL, POIS or
     * POISOON.<br>
     * This UserLocation は, CUR, HOME, WORKSCHOOL, POIS または POISOON のいずれかの
     * UserLocationType を取得する.
     *
     * @return one of CUR, HOME, WORKSCHOOL, POIS or POISOON
     */
    public UserLocationType getType() {
        return type;
    }

    /**
     * getVisitCount in the centre point.<br>
     * 中心地点の訪問数を取得.
     *
     * @return visitCount
     */
    public final int getVisitCount() {
        return visitCount;
    }

    /**
     * A null argument clears the list. Otherwise the elements are copied, so later changes to the
     * caller's array are not seen here.
     */
    protected void setDaysOfWeek(WeekDay[] daysOfWeek) {
        if (daysOfWeek == null) {
            this.daysOfWeek.clear();
        } else {
            this.daysOfWeek.clear();
            this.daysOfWeek.addAll(Arrays.asList(daysOfWeek));
        }
    }

    /**
     * A null argument clears the list. Otherwise the elements are copied, so later changes to the
     * caller's array are not seen here.
     */
    protected void setHoursOfDay(Integer[] hoursOfDay) {
        if (hoursOfDay == null) {
            this.hoursOfDay.clear();
        } else {
            this.hoursOfDay.clear();
            this.hoursOfDay.addAll(Arrays.asList(hoursOfDay));
        }
    }

    protected void setLargeAreaCode(String largeAreaCode) {
        this.largeAreaCode = largeAreaCode;
    }

    /**
     * 緯度経度文字列からの解析.
     *
     * @param latlng latitude and longitude separated by a comma
     */
    protected final void setLatLngStr(String latlng) {
        // The string is split at the first comma. For example, "35.68,139.76" sets lat to 35.68
        // and lng to 139.76. Double.parseDouble trims whitespace, so "35.68, 139.76" also works. A
        // null string or one without a comma leaves both values unchanged.
        if (latlng != null) {
            int i = latlng.indexOf(",");
            if (i != -1) {
                String latStr = latlng.substring(0, i);
                String lngStr = latlng.substring(i + 1);
                try {
                    // lat is assigned before lng is parsed. If only the longitude fails, the new
                    // latitude stays and lng keeps its previous value.
                    lat = Double.parseDouble(latStr);
                    lng = Double.parseDouble(lngStr);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    protected void setMiddleAreaCode(String middleAreaCode) {
        this.middleAreaCode = middleAreaCode;
    }

    protected void setSmallAreaCode(String smallAreaCode) {
        this.smallAreaCode = smallAreaCode;
    }

    protected void setType(UserLocationType type) {
        this.type = type;
    }

    protected void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }
}
