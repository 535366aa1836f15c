/*
 * Models one time condition of a trigger: a kind, a list of "start-end" span strings and a
 * comma-separated extra parameter, and converts it to and from a JSONObject. The kind picks the
 * date format: NONE uses a full date and time, and every other kind uses hours and minutes only.
 * createTimeSpanStr builds span strings in that format, and addTimeSpan checks strings against it
 * before storing them. setDates and setWeekDays write spareParam, but only when the kind matches.
 * The JSON constructor fills in defaults for missing fields, so kind and timeSpans are never null
 * afterwards.
 */
package jp.pp.android.sdk.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.pp.android.backgroundtask.JsonSerializable;
import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a time conditions.<br>
 * 時間条件
 *
 * @see Trigger
 */
/*
 * JSON Schema<br>
 * <pre>
 * {@code
 *
 * {
 *    "kind": "WEEKLY",
 *    "timeSpans": [
 *        "08:00-18:00",
 *        "20:00-23:00"
 *    ],
 *    "spareParam": "5,3,1"
 * }
 * </pre>
 */
public class TimeCondition implements JsonSerializable {

    /**
     * Full date-time format used only for kind NONE. It contains no hyphen, so a span built from
     * two such values still splits into exactly two parts.
     */
    private static final String ONESHOT_TIME_FORMAT = "yyyy/MM/dd HH:mm";
    private static final String REPEATLY_FORMAT = "HH:mm";
    /**
     * Separator for addTimeSpan. String.split treats it as a regex, but a lone hyphen matches
     * itself literally.
     */
    private final String TIME_SPLITER = "-";
    private TimeConditionKind kind;

    /**
     * Each entry is kept as the caller's "start-end" text; it is parsed only for checking and
     * never reformatted.
     */
    private List<String> timeSpans;

    /**
     * Comma-separated list written by setDates or setWeekDays, or copied raw from JSON; it stays
     * null when neither has set it.
     */
    private String spareParam;

    /**
     * constructor<br>
     * コンストラクタ
     *
     * @param kind
     * @throws IllegalArgumentException If parameter {@code kind} is null.
     */
    public TimeCondition(TimeConditionKind kind) {
        // The list is created before the null check, so an instance built here always has a
        // non-null list.
        timeSpans = new ArrayList<String>();
        if (kind == null) {
            throw new IllegalArgumentException("kind is null.");
        }
        this.kind = kind;
    }

    /**
     * constructor<br>
     * コンストラクタ
     *
     * @param json
     */
    public TimeCondition(JSONObject json) {
        // Each field is read in its own try block, so one bad field is logged and the remaining
        // fields are still read.
        try {
            if (json.isNull("kind")) {
                this.kind = null;
            } else {
                this.kind = TimeConditionKind.valueOf(json.getString("kind"));
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        // A missing or null kind, or a JSON error, falls back to NONE, which selects the full
        // date-time format.
        if (this.kind == null) {
            this.kind = TimeConditionKind.NONE;
        }
        try {
            if (json.isNull("timeSpans")) {
                this.timeSpans = null;
            } else {
                this.timeSpans = JsonUtils.toStringList(json.getJSONArray("timeSpans"));
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        // A null or unreadable array becomes an empty list, so addTimeSpan and getTimeSpans never
        // meet null.
        if (this.timeSpans == null) {
            this.timeSpans = new ArrayList<String>();
        }
        try {
            if (json.isNull("spareParam")) {
                this.spareParam = null;
            } else {
                this.spareParam = json.getString("spareParam");
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
    }

    /**
     * create timeSpanStr<br>
     * タイムスパン文字列作成
     *
     * @param kind
     * @param startDate start date
     * @param endDate
     * @return timeSpanStr
     */
    public static String createTimeSpanStr(TimeConditionKind kind, Date startDate, Date endDate) {
        // The result stays null when either date is null.
        String timeSpanStr = null;
        if ((startDate != null) && (endDate != null)) {
            SimpleDateFormat sdf = getSimpleDateFormat(kind);
            String start = sdf.format(startDate);
            String end = sdf.format(endDate);
            // Example: a WEEKLY kind with 08:00 and 18:00 gives "08:00-18:00". A NONE kind gives a
            // form such as "2016/01/01 12:00-2016/01/01 12:38".
            timeSpanStr = start + "-" + end;
        }
        return timeSpanStr;
    }

    /**
     * get SimpleDateFormat object<br>
     * SimpleDateFormat を取得する。
     *
     * @param kind
     * @return SimpleDateFormat
     */
    public static SimpleDateFormat getSimpleDateFormat(TimeConditionKind kind) {
        SimpleDateFormat simpleDateFormat;
        // NONE.equals(kind) is used, so a null kind takes the HH:mm branch instead of throwing. A
        // new instance is created on each call because SimpleDateFormat holds mutable parsing
        // state.
        if (TimeConditionKind.NONE.equals(kind)) {
            simpleDateFormat = new SimpleDateFormat(ONESHOT_TIME_FORMAT, Locale.ENGLISH);
        } else {
            simpleDateFormat = new SimpleDateFormat(REPEATLY_FORMAT, Locale.ENGLISH);
        }
        return simpleDateFormat;
    }

    /**
     * add timespan<br>
     * 時間帯の追加
     *
     * @param timeSpanStr
     * @throws IllegalArgumentException If parameter {@code timeArea} is null.
     */
    public void addTimeSpan(String timeSpanStr) {

        if (null == timeSpanStr) {
            throw new IllegalArgumentException("parameter timeArea is null.");
        }

        // "08:00-18:00" gives two parts. "08:00" gives one part and "08:00-18:00-20:00" gives
        // three, and both are rejected. Trailing empty strings are dropped, so "08:00-" also
        // yields one part.
        String[] areas = timeSpanStr.split(TIME_SPLITER);
        if (areas.length != 2) {
            throw new IllegalArgumentException("parameter timeArea's format is not correct.");
        }

        boolean flag = true;
        try {
            // The format follows the current kind, so a NONE condition needs a full date on both
            // sides, while other kinds need only HH:mm.
            SimpleDateFormat simpleDateFormat = getSimpleDateFormat(getKind());
            simpleDateFormat.parse(areas[0]);
            simpleDateFormat.parse(areas[1]);
        } catch (ParseException e) {
            flag = false;
        }
        if (!flag) {
            throw new IllegalArgumentException("parameter timeArea's format is not correct.");
        }

        // Only the format is checked. Duplicates are accepted, and the start and end are not
        // compared.
        timeSpans.add(timeSpanStr);
    }

    @Override
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (kind == null) {
                json.put("kind", JSONObject.NULL);
            } else {
                json.put("kind", kind.name());
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            // Spans are written as a JSON array of the stored strings, which the JSON constructor
            // reads back through JsonUtils.toStringList.
            json.put("timeSpans", JsonUtils.toJsonArray(timeSpans));
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        try {
            if (spareParam == null) {
                json.put("spareParam", JSONObject.NULL);
            } else {
                json.put("spareParam", spareParam);
            }
        } catch (JSONException e) {
            Log.e("SDK" + e.toString());
        }
        return json;
    }

    /**
     * get TimeConditionKind<br>
     * TimeConditionKind を取得する。
     *
     * @return kind
     */
    public TimeConditionKind getKind() {
        return kind;
    }

    /**
     * get spareParam<br>
     * spareParam を取得する。
     *
     * @return spareParam
     */
    public String getSpareParam() {
        return spareParam;
    }

    /**
     * get timespans<br>
     * timespans を取得する。
     *
     * @return timespans
     */
    public ArrayList<String> getTimeSpans() {
        // A copy is returned, so callers cannot change the stored list; spans can be added only
        // through addTimeSpan.
        return new ArrayList<String>(timeSpans);
    }

    /**
     * set month date.<br>
     * 月次繰り返しの日付リスト設定
     *
     * @param dates monthly date
     * @throws IllegalArgumentException if kind is not MONTHLY, throw error
     */
    public void setDates(List<Integer> dates) {
        // The kind is fixed at construction, so this check throws for every instance not created
        // as MONTHLY.
        if (!TimeConditionKind.MONTHLY.equals(kind)) {
            throw new IllegalArgumentException("Can not set dates when kind is not TimeConditionKind.MONTHLY.");
        }
        StringBuilder dateListBuilder = new StringBuilder();
        // Values are joined in the given order without sorting or removing duplicates, and the
        // result replaces any earlier value. For example, [5, 3, 1] gives "5,3,1", and an empty
        // list gives "".
        for (Integer date : dates) {
            // Auto-unboxing a null element throws NullPointerException before spareParam is
            // changed.
            int dateValue = date;
            if (dateListBuilder.length() > 0) {
                dateListBuilder.append(",");
            }
            dateListBuilder.append(dateValue);
        }
        this.spareParam = dateListBuilder.toString();
    }

    /**
     * set month date.<br>
     * 月次繰り返しの日付リスト設定
     *
     * @param dates monthly date
     * @throws IllegalArgumentException if kind is not MONTHLY, throw error
     */
    public void setDates(int... dates) {
        if (!TimeConditionKind.MONTHLY.equals(kind)) {
            throw new IllegalArgumentException("Can not set dates when kind is not TimeConditionKind.MONTHLY.");
        }
        StringBuilder dateListBuilder = new StringBuilder();
        // Joins the values the same way as the List overload, replacing any earlier value.
        for (int date : dates) {
            if (dateListBuilder.length() > 0) {
                dateListBuilder.append(",");
            }
            dateListBuilder.append(date);
        }
        this.spareParam = dateListBuilder.toString();
    }

    /**
     * set weekDay.<br>
     * 週次繰り返しの曜日基準リスト設定
     *
     * @param weekDays weekdays
     * @see WeekDay
     * @throws IllegalArgumentException if kind is not WEEKLY, throw error
     */
    public void setWeekDays(List<WeekDay> weekDays) {
        // Only WEEKLY conditions accept weekdays, so this overload and the one below throw for any
        // other kind.
        if (!TimeConditionKind.WEEKLY.equals(kind)) {
            throw new IllegalArgumentException("Can not set weekday when kind is not TimeConditionKind.WEEKLY.");
        }
        StringBuilder weekdayListBuilder = new StringBuilder();
        for (WeekDay weekDay : weekDays) {
            if (weekdayListBuilder.length() > 0) {
                weekdayListBuilder.append(",");
            }
            // Each weekday's getCode() value is written as text, joined by commas.
            weekdayListBuilder.append(weekDay.getCode());
        }
        this.spareParam = weekdayListBuilder.toString();
    }

    /**
     * set weekDay.<br>
     * 週次繰り返しの曜日基準リスト設定
     *
     * @param weekDays weekdays
     * @see WeekDay
     * @throws IllegalArgumentException if kind is not WEEKLY, throw error
     */
    public void setWeekDays(WeekDay... weekDays) {
        if (!TimeConditionKind.WEEKLY.equals(kind)) {
            throw new IllegalArgumentException("Can not set weekday when kind is not TimeConditionKind.WEEKLY.");
        }
        StringBuilder weekdayListBuilder = new StringBuilder();
        for (WeekDay weekDay : weekDays) {
            if (weekdayListBuilder.length() > 0) {
                weekdayListBuilder.append(",");
            }
            weekdayListBuilder.append(weekDay.getCode());
        }
        this.spareParam = weekdayListBuilder.toString();
    }
}
