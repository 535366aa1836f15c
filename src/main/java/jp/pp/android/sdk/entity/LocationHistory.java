/*
 * Represents one stored location record: a date string and a latitude and longitude. The static
 * getLocationHistory reads one preference string and turns each record in it into an instance, in
 * stored order.
 */
package jp.pp.android.sdk.entity;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.common.PreferenceHelper;
import jp.pp.android.tccm.logging.Log;

/**
 * 位置情報履歴のEntityClass.
 */
public class LocationHistory {
    /** 日付. */
    private String date;

    /** 緯度. */
    private Double latitude;

    /** 経度. */
    private Double longitude;

    /**
     * 簡易コンストラクター.
     */
    public LocationHistory() {
    }

    /**
     * フルコンストラクター.
     * @param date 日付
     * @param latitude 緯度
     * @param longitude 経度
     */
    public LocationHistory(final String date, final Double latitude,
            final Double longitude) {
        this.date = date;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * 位置情報履歴取得.
     * @param context context
     * @return 位置情報履歴リスト
     */
    public static List<LocationHistory> getLocationHistory(
            final Context context) {
        List<LocationHistory> locationHistories = new ArrayList<LocationHistory>();
        try {
            String locationHistoryValue = PreferenceHelper
                    .getString(context,
                            "location_history",
                            "location_history_value");
            // A missing or empty preference value yields an empty list.
            if (!TextUtils.isEmpty(locationHistoryValue)) {
                // 履歴は "_" 区切り、各履歴は "日付,緯度,経度"
                String[] histories = locationHistoryValue
                        .split("_");
                for (String history : histories) {
                    if (!TextUtils.isEmpty(history)) {
                        String[] fields = history
                                .split(",");
                        // Example: "d1,35.1,139.2_d2,35.3,139.4" gives two entries. A record with
                        // fewer than three fields or a non-numeric coordinate throws, and the
                        // catch below ends parsing.
                        locationHistories.add(new LocationHistory(fields[0],
                                Double.parseDouble(fields[1]), Double
                                        .parseDouble(fields[2])));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops parsing; the records parsed before it are still returned, and the
            // list is never null.
            Log.e("LocationHistory#List<LocationHistory> exception", e);
        }
        return locationHistories;
    }

    /**
     * 日付取得.
     * @return 日付
     */
    public String getDate() {
        return date;
    }

    /**
     * 緯度取得.
     * @return 緯度
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * 経度取得.
     * @return 経度
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * 日付設定.
     * @param date 日付
     */
    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * 緯度設定.
     * @param latitude 緯度
     */
    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    /**
     * 経度設定.
     * @param longitude 経度
     */
    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }
}
