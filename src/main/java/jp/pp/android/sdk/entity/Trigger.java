/*
 * Models a trigger with an id, a type, a date range, and lists of time and area conditions, and
 * converts it to and from a JSONObject. The start and end dates are stored as strings in
 * DATE_FORMAT. setDateArea fills them with defaults, and getStartDate and getEndDate parse them
 * and write a repaired value back when parsing fails. Adding and removing conditions is allowed
 * only when the type permits that kind of condition: area conditions for AREA or TIMEAREA, and
 * time conditions for TIME or TIMEAREA. Conditions are serialized through JsonUtils and their own
 * getJsonObject.
 */
package jp.pp.android.sdk.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.backgroundtask.JsonSerializable;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a trigger.<br>
 * トリガー
 */
/*
 * JSON Schema<br>
 * <pre>
 * {@code
 * {
 *    "areaConditions": [
 *        {
 *            "type": "SMALL",
 *            "code": "0121818"
 *        }
 *    ],
 *    "timeConditions": [
 *        {
 *            "timeSpans": [
 *                "2016/01/01 12:00-2016/01/01 12:38"
 *            ],
 *            "kind": "NONE"
 *        }
 *    ],
 *    "triggerId": "94687",
 *    "type": "TIMEAREA",
 *    "startDate": "2016/01/01 11:00",
 *    "endDate": "2016/01/01 13:00"
 * }
 * </pre>
 */
public class Trigger implements JsonSerializable {

    // 2016/01/01 11:00
    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

    private String triggerId;
    private TriggerType type;
    /**
     * The date fields hold formatted strings, not Date objects. After the JSON constructor they
     * may be null until a date getter fills them.
     */
    private String startDate;
    private String endDate;

    /**
     * These initializers leave empty lists in place when reading the JSON arrays fails, because
     * the constructor body runs after them.
     */
    private List<TimeCondition> timeConditions = new ArrayList<TimeCondition>();

    private List<AreaCondition> areaConditions = new ArrayList<AreaCondition>();

    /**
     * constructor<br>
     * コンストラクタ
     *
     * @param type trigger type
     * @throws IllegalArgumentException If parameter {@code type} is null.
     */
    public Trigger(TriggerType type) {
        if (type == null) {
            throw new IllegalArgumentException("type is null");
        }
        this.type = type;
        // Sets the range to start now and end three days later, so a new trigger always has both
        // dates.
        setDateArea(null, null);
    }

    /**
     * constructor<br>
     * コンストラクタ
     *
     * @param json
     */
    public Trigger(JSONObject json) {
        // Fields are read independently, so a JSON error on one field is logged without stopping
        // the others.
        try {
            if (json.isNull("triggerId")) {
                this.triggerId = null;
            } else {
                this.triggerId = json.getString("triggerId");
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (json.isNull("type")) {
                this.type = null;
            } else {
                this.type = TriggerType.valueOf(json.getString("type"));
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        // A missing or null type falls back to TIME.
        if (this.type == null) {
            this.type = TriggerType.TIME;
        }
        try {
            // The date strings are stored as received and are not checked here; getStartDate and
            // getEndDate parse them later.
            if (json.isNull("startDate")) {
                this.startDate = null;
            } else {
                this.startDate = json.getString("startDate");
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (json.isNull("endDate")) {
                this.endDate = null;
            } else {
                this.endDate = json.getString("endDate");
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (json.isNull("timeConditions")) {
                this.timeConditions = new ArrayList<TimeCondition>();
            } else {
                JSONArray timeConditionsArray = json.getJSONArray("timeConditions");
                // Conversion of each array element into a TimeCondition is delegated to
                // JsonUtils.toObjectList.
                this.timeConditions = JsonUtils.toObjectList(timeConditionsArray, TimeCondition.class);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (json.isNull("areaConditions")) {
                this.areaConditions = new ArrayList<AreaCondition>();
            } else {
                JSONArray areaConditionsArray = json.getJSONArray("areaConditions");
                this.areaConditions = JsonUtils.toObjectList(areaConditionsArray, AreaCondition.class);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
    }

    /**
     * Returns a new instance on each call, so callers do not share SimpleDateFormat state.
     */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
    }

    /**
     * add areaCondition<br>
     * エリア条件の追加
     *
     * @param areaCondition
     * @throws IllegalArgumentException If trigger type is not AREA or TIMEAREA.
     */
    public void addAreaCondition(AreaCondition areaCondition) {

        // type check
        if ((TriggerType.AREA != this.type) && (TriggerType.TIMEAREA != this.type)) {
            throw new IllegalArgumentException("can not add AreaCondition in type:" + this.type);
        }

        // There is no null check, and the same condition can be added more than once.
        this.areaConditions.add(areaCondition);
    }

    /**
     * add timeCondition<br>
     * 時間条件の追加
     *
     * @param timeCondition
     * @throws IllegalArgumentException If trigger type is not TIME or TIMEAREA.
     */
    public void addTimeCondition(TimeCondition timeCondition) {
        // type check
        if ((TriggerType.TIME != this.type) && (TriggerType.TIMEAREA != this.type)) {
            throw new IllegalArgumentException("can not add TimeCondition in type:" + this.type);
        }

        // Like area conditions, entries are kept in insertion order and duplicates are allowed.
        this.timeConditions.add(timeCondition);
    }

    /**
     * get areaconditions<br>
     * areaconditions を取得する。
     *
     * @return areaconditions
     */
    public List<AreaCondition> getAreaConditions() {
        // A copy is returned, so callers must use the add and remove methods to change the list.
        return new ArrayList<AreaCondition>(areaConditions);
    }

    /**
     * getEndDate<br>
     * endDate を取得する。
     *
     * @return endDate
     */
    public Date getEndDate() {
        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        try {
            // A null value is mapped to "", which makes parse throw ParseException and reach the
            // fallback instead of a NullPointerException.
            date = simpleDateFormat.parse(endDate == null ? "" : endDate);
        } catch (ParseException e) {
            Calendar calendar = Calendar.getInstance();
            // Calling getStartDate here can itself repair startDate to the current time when that
            // field is also missing.
            calendar.setTime(getStartDate());
            // Example: a start of "2016/01/01 11:00" gives an end of "2016/01/04 11:00". Calendar
            // rolls months over, so a start of 2016/01/30 gives 2016/02/02.
            calendar.add(Calendar.DATE, 3);
            date = calendar.getTime();
            // The fallback is written back, so later calls and getJsonObject return the same end
            // date.
            endDate = simpleDateFormat.format(date);
        }
        return date;
    }

    @Override
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (triggerId == null) {
                json.put("triggerId", JSONObject.NULL);
            } else {
                json.put("triggerId", triggerId);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (type == null) {
                json.put("type", JSONObject.NULL);
            } else {
                json.put("type", type.name());
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            // The raw fields are serialized without calling the date getters, so dates missing
            // from the input stay JSON null unless a getter has already filled them.
            if (startDate == null) {
                json.put("startDate", JSONObject.NULL);
            } else {
                json.put("startDate", startDate);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (endDate == null) {
                json.put("endDate", JSONObject.NULL);
            } else {
                json.put("endDate", endDate);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            // The lists are non-null in practice because of the initializers, but null is still
            // written as JSON null.
            if (timeConditions == null) {
                json.put("timeConditions", JSONObject.NULL);
            } else {
                json.put("timeConditions", JsonUtils.toJsonArrayOfObjects(timeConditions));
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (areaConditions == null) {
                json.put("areaConditions", JSONObject.NULL);
            } else {
                json.put("areaConditions", JsonUtils.toJsonArrayOfObjects(areaConditions));
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }

        return json;
    }

    /**
     * getStartDate<br>
     * startDate を取得する。
     *
     * @return startDate
     */
    public Date getStartDate() {
        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        try {
            // A null or unparseable start is caught here and replaced by the current time.
            date = simpleDateFormat.parse(startDate == null ? "" : startDate);
        } catch (ParseException e) {
            date = new Date();
            // The replacement is stored, so repeated calls return the same start instead of a new
            // "now" each time.
            startDate = simpleDateFormat.format(date);
        }
        return date;
    }

    /**
     * get timeconditions<br>
     * timeconditions を取得する。
     *
     * @return timeconditions
     */
    public List<TimeCondition> getTimeConditions() {
        return new ArrayList<TimeCondition>(timeConditions);
    }

    /**
     * get triggerId<br>
     * triggerId を取得する。
     *
     * @return triggerId
     */
    public String getTriggerId() {
        return triggerId;
    }

    /**
     * get triggerType<br>
     * triggerType を取得する。
     *
     * @return type
     */
    public TriggerType getType() {
        return type;
    }

    /**
     * remove areaCondition<br>
     * エリア条件の削除
     *
     * @param areaCondition
     * @throws IllegalArgumentException If trigger type is not AREA or TIMEAREA.
     */
    public void removeAreaCondition(AreaCondition areaCondition) {
        // type check
        if ((TriggerType.AREA != this.type) && (TriggerType.TIMEAREA != this.type)) {
            throw new IllegalArgumentException("can not remove AreaCondition in type:" + this.type);
        }

        // Removal uses equals and removes only the first match; if the condition is not present,
        // nothing changes.
        this.areaConditions.remove(areaCondition);
    }

    /**
     * remove timeCondition<br>
     * 時間条件の削除
     *
     * @param timeCondition
     * @throws IllegalArgumentException If trigger type is not TIME or TIMEAREA.
     */
    public void removeTimeCondition(TimeCondition timeCondition) {
        // type check
        if ((TriggerType.TIME != this.type) && (TriggerType.TIMEAREA != this.type)) {
            throw new IllegalArgumentException("can not remove TimeCondition in type:" + this.type);
        }

        // TimeCondition does not override equals, so only the same instance that was added is
        // removed.
        this.timeConditions.remove(timeCondition);
    }

    /**
     * set dateArea<br>
     * 日付範囲を設定する。<br>
     * {@code startDate} がnullの場合は現在時刻が設定される。<br>
     * {@code endDate} がnullの場合は {@code startDate}の3日後が設定される。
     *
     * @param startDate
     * @param endDate
     */
    public void setDateArea(Date startDate, Date endDate) {
        if (startDate == null) {
            startDate = new Date();
        }
        // Example: a start of 2016/01/01 11:00 with a null end gives an end of 2016/01/04 11:00.
        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DATE, 3);
            endDate = calendar.getTime();
            calendar.setTime(endDate);
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        // Formatting to minutes drops seconds and milliseconds, so a date read back may be up to a
        // minute earlier than the one passed in.
        this.startDate = simpleDateFormat.format(startDate);
        this.endDate = simpleDateFormat.format(endDate);
    }

    /**
     * set triggerId<br>
     * triggerId を設定する。
     *
     * @param triggerId
     */
    public void setTriggerId(String triggerId) {
        // The id is stored as given, including null, which getJsonObject writes as JSON null.
        this.triggerId = triggerId;
    }
}
