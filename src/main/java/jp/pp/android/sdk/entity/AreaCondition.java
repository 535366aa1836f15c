/*
 * Holds an area kind plus a data string that encodes its coordinates. For CIRCLE the string is
 * "lat,lon:radius", and for POLYGON it is "lat,lon:lat,lon:..." with six decimals in Locale.US, so
 * the decimal separator is always a dot. Each setter first checks that the kind matches.
 * getPolygonLocationList parses the polygon form back into pairs. The JSON constructor and
 * getJsonObject read and write the same "kind" and "data" keys.
 */
package jp.pp.android.sdk.entity;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.pp.android.backgroundtask.JsonSerializable;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンテントに設定できるエリア情報。
 */
@SuppressWarnings("deprecation")
public class AreaCondition implements JsonSerializable {
    /** 型指定 */
    private AreaConditionKind kind;

    /** 形指定に応じた座標等 */
    private String data;

    /**
     * コンストラクタ。型は必須指定です。
     * @param pKind 型
     */
    public AreaCondition(final AreaConditionKind pKind) {
        // The kind is required here; the setters compare against it and would otherwise always
        // reject.
        if (pKind == null) {
            throw new IllegalArgumentException("kind is null");
        }
        this.kind = pKind;

    }

    /**
     * @deprecated JsonObject(org.json)をオブジェクト化する関数であり、使用非推奨とする。
     * JsonObject(org.json)をオブジェクト化するためのコンストラクタ。constructor
     * @param json パースしたいjsonオブジェクト
     */
    @Deprecated
    public AreaCondition(final JSONObject json) {
        try {
            if (json.isNull("kind")) {
                this.kind = null;
            } else {
                // valueOf throws IllegalArgumentException for a name that is not a constant; only
                // JSONException is caught, so that exception leaves the constructor.
                this.kind = AreaConditionKind.valueOf(json.getString("kind"));
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }
        // A kind that is missing, JSON null or unreadable falls back to POLYGON, so objects built
        // from JSON never have a null kind.
        if (this.kind == null) {
            this.kind = AreaConditionKind.POLYGON;
        }

        try {
            if (json.isNull("data")) {
                this.data = null;
            } else {
                this.data = json.getString("data");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

    }

    /**
     * 形指定に応じた座標等。
     * @return 形指定に応じた座標等
     */
    public String getData() {
        return this.data;
    }

    /**
     * @deprecated JsonObject(org.json)に変換する関数であり、使用非推奨とする。
     * JsonObject(org.json)に変換する。getObject
     * @return jsonオブジェクト
     */
    @Override
    @Deprecated
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();

        try {
            if (this.kind == null) {
                jsonObject.put("kind", JSONObject.NULL);
            } else {
                jsonObject.put("kind", this.kind.name());
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (this.data == null) {
                jsonObject.put("data", JSONObject.NULL);
            } else {
                jsonObject.put("data", this.data);
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        return jsonObject;
    }

    /**
     * 型指定。
     * @return 型指定
     */
    public AreaConditionKind getKind() {
        return this.kind;
    }

    /**
     * Polygonの指定座標GetterPointList.
     * @return ArrayList
     */
    public ArrayList<Pair<Double, Double>> getPolygonLocationList() {
        if (data == null) {
            return null;
        }
        ArrayList<Pair<Double, Double>> latlngList = new ArrayList<Pair<Double, Double>>();
        // Example: "35.000000,139.000000:35.100000,139.000000:35.000000,139.100000" splits into
        // three segments of two numbers each. Segments without exactly one comma are skipped. A
        // circle string such as "35.0,139.0:100" gives one pair, because the radius segment is
        // skipped, and so ends in null.
        String[] juPlaceSplit = data.split(":");
        for (String juPlace : juPlaceSplit) {
            String[] latlng = juPlace.split(",");
            if (latlng.length == 2) {
                Double latitude = null;
                Double longitude = null;
                try {
                    latitude = Double.parseDouble(latlng[0]);
                    longitude = Double.parseDouble(latlng[1]);
                    if (latitude == null || longitude == null) {
                        continue;
                    }
                } catch (NumberFormatException e) {
                    continue;
                }
                latlngList.add(new Pair<Double, Double>(latitude, longitude));
            }
        }

        // Fewer than three valid points returns null, not an empty list, and the same holds when
        // data is null, so callers must check for null.
        if (latlngList.size() < 3) {
            return null;
        }

        return latlngList;
    }

    /**
     * 形指定に応じた座標等。Round形.
     * @param latitude 緯度
     * @param longitude 経度
     * @param radius 半径
     */
    public void setCircleData(final double latitude,
            final double longitude, final int radius) {
        if (!AreaConditionKind.CIRCLE.equals(kind)) {
            throw new IllegalArgumentException(
                    "can not set datas when kind is not circle");
        }
        // Example: setCircleData(35.5, 139.7, 300) stores "35.500000,139.700000:300".
        data = String.format(Locale.US, "%.6f,%.6f:%d", latitude, longitude, radius);
    }

    /**
     * 形指定に応じた座標等。Polygon形.
     * @param latLngList latlng
     */
    public void setPolygonData(final List<Pair<Double, Double>> latLngList) {
        if (!AreaConditionKind.POLYGON.equals(kind)) {
            throw new IllegalArgumentException(
                    "can not set datas when kind is not polygon");
        }
        // A polygon needs at least three points; a null or shorter list is rejected before
        // anything is written, so the old data stays.
        if (latLngList == null || latLngList.size() < 3) {
            throw new IllegalArgumentException(
                    "parameter latLngList is not right.");
        }
        StringBuilder sb = new StringBuilder();
        for (Pair<Double, Double> latLng : latLngList) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            // Each point is rounded to six decimals, so values read back can differ slightly from
            // the ones passed in.
            sb.append(String.format(Locale.US, "%.6f,%.6f", latLng.first, latLng.second));
        }
        data = sb.toString();
    }

    /**
     * 形指定に応じた座標等。.
     * @param datas Datas
     */
    public void setPolygonData(final double... datas) {
        if (!AreaConditionKind.POLYGON.equals(kind)) {
            throw new IllegalArgumentException(
                    "can not set datas when kind is not polygon");
        }
        int dataLength = datas.length;
        // Values are consumed as latitude, longitude pairs. At least six values (three points) and
        // an even count are required; for example, seven values are rejected.
        if (dataLength < 6 || dataLength % 2 == 1) {
            throw new IllegalArgumentException("parameter datas is not right.");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dataLength; i += 2) {
            if (sb.length() > 0) {
                sb.append(":");
            }
            sb.append(String.format(Locale.US, "%.6f,%.6f", datas[i], datas[i + 1]));
        }
        data = sb.toString();
    }
}
