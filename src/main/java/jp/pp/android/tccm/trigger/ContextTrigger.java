/*
 * Serializable trigger holding an id, the catch period as text, time and area conditions, and
 * state fields that TriggerRegistry updates under its lock. isSatisfied combines that state: at
 * least one time condition on and, if any areas exist, inside an area. isActive checks only the
 * catch period against the current clock.
 */
package jp.pp.android.tccm.trigger;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * コンテキストエンジンに登録するトリガー. 名前(id)は "AT_app,tid" / "CT_cid@campaign@pc" /
 * "CA_cid@campaign@pc@tag" の形. 時刻条件とエリア条件を持ち、すべての条件が成立している間が
 * 「入」となる.
 */
public class ContextTrigger implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 日時の書式. */
    public static final String DATE_FORMAT = "yyyy/MM/dd HH:mm";

    /** 時刻条件1件. type は TimeConditionKind の ordinal. */
    public static final class TimeSpec implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * The type also selects how CalendarIterator reads spareParam and timeSpans.
         */
        public int type;
        public String spareParam;
        public ArrayList<String> timeSpans = new ArrayList<String>();
    }

    /** エリア条件1件. 円は中心1点と半径(m)、多角形は頂点列. */
    public static final class AreaSpec implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean circle;
        public double radius;
        /** 緯度経度の組 (lat, lng, lat, lng, ...). */
        public double[] points;
    }

    private final String id;
    private final String startDate;
    private final String endDate;
    private final List<TimeSpec> timeSpecs = new ArrayList<TimeSpec>();
    private final List<AreaSpec> areaSpecs = new ArrayList<AreaSpec>();

    /** 成立中の時刻条件の数. */
    int timeOnCount;
    /** エリア内にいるか. */
    boolean areaIn;
    /** 最後に通知した成立状態. */
    boolean satisfied;
    /** 登録時の成立状態 (true なら登録時に成立しても「入」を通知しない). */
    private final boolean initiallySatisfied;

    /**
     * Counters start at zero. TriggerRegistry.register resets timeOnCount, areaIn and satisfied
     * anyway, and since none of them is transient all three are serialized, so a reloaded trigger
     * resumes its saved state.
     */
    public ContextTrigger(final String id, final String startDate, final String endDate) {
        this(id, startDate, endDate, false);
    }

    public ContextTrigger(final String id, final String startDate, final String endDate,
            final boolean initiallySatisfied) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.initiallySatisfied = initiallySatisfied;
    }

    boolean isInitiallySatisfied() {
        return initiallySatisfied;
    }

    public String getId() {
        return id;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * The live list is returned, so callers that add specs change this trigger directly.
     */
    public List<TimeSpec> getTimeSpecs() {
        return timeSpecs;
    }

    public List<AreaSpec> getAreaSpecs() {
        return areaSpecs;
    }

    public void addTimeSpec(final TimeSpec spec) {
        timeSpecs.add(spec);
    }

    public void addAreaSpec(final AreaSpec spec) {
        areaSpecs.add(spec);
    }

    /**
     * 捕捉期間内(開始日時から終了日時まで)にあるか. 日時が読めない側は制限しない.
     */
    public boolean isActive() {
        // The start is inclusive and the end exclusive: a now equal to the start counts as active,
        // a now equal to the end does not.
        final Date now = new Date();
        final Date start = parse(startDate);
        final Date end = parse(endDate);
        return (start == null || !now.before(start)) && (end == null || now.before(end));
    }

    /** 時刻条件とエリア条件がすべて成立しているか. */
    boolean isSatisfied() {
        // Time conditions are OR-ed. With specs A and B, A on gives count 1 and a met condition; B
        // on gives 2; A off brings it back to 1, still met. Empty spec lists count as met, so a
        // trigger with no conditions is always satisfied.
        final boolean timeOk = timeSpecs.isEmpty() || timeOnCount > 0;
        final boolean areaOk = areaSpecs.isEmpty() || areaIn;
        return timeOk && areaOk;
    }

    private static Date parse(final String s) {
        if (s == null) {
            return null;
        }
        try {
            // A fresh formatter is made for each call, so no formatter is shared between threads.
            return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // Logging a list of triggers therefore prints their ids.
        return id;
    }
}
