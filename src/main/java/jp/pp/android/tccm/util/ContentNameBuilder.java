/*
 * Builds the string names that identify triggers and converts SDK Trigger conditions into
 * ContextTrigger objects for the trigger registry. A content's name kind comes from an int type: 0
 * gives the content-trigger form and 1 the catch form, and any other value yields no name and so
 * no trigger. buildTrigger(Context, ...) names the content, then either parses its displayText
 * JSON into an SDK Trigger or falls back to the content's own start and end dates. From a parsed
 * Trigger it copies the dates and the time and area conditions. processContents runs this for
 * every content and hands the non-null results to TriggerRegistry in one register call.
 */
package jp.pp.android.tccm.util;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.pp.android.sdk.entity.AreaCondition;
import jp.pp.android.sdk.entity.AreaConditionKind;
import jp.pp.android.sdk.entity.TimeCondition;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.trigger.ContextTrigger;
import jp.pp.android.tccm.trigger.TriggerRegistry;

/**
 * トリガー名の組み立てと、トリガーからのコンテキストトリガー作成. 名前は
 * アプリトリガー "AT_アプリ,トリガーID"、コンテントトリガー "CT_コンテントID@キャンペーンID@pc_id"、
 * 捕捉トリガー "CA_コンテントID@キャンペーンID@pc_id@タグ".
 */
public final class ContentNameBuilder {

    /** コンテントトリガー (CT_). */
    public static final int TYPE_CONTENT_TRIGGER = 0;
    /** 捕捉トリガー (CA_). */
    public static final int TYPE_CATCH_TRIGGER = 1;
    /** 既定の名前の種別. */
    public static final int DEFAULT_TYPE = TYPE_CONTENT_TRIGGER;
    /** コンテントから作るトリガーの既定の名前の種別. */
    public static final int DEFAULT_SOURCE = TYPE_CONTENT_TRIGGER;

    private ContentNameBuilder() {
    }

    /** アプリトリガーの名前. */
    public static String buildName(final String app, final String triggerId) {
        // Example: app "a" and trigger "t1" give "AT_a,t1"; a null argument appears as the text
        // null.
        return "AT_" + app + "," + triggerId;
    }

    /** コンテントのトリガーの名前. 種別が違えばnull. */
    public static String buildName(final int type, final ContentInfo2 info) {
        if (type == TYPE_CONTENT_TRIGGER) {
            // Example: contentId "c1", campaignId "k2" and pcId "p3" give "CT_c1@k2@p3", and with
            // tag "x" the catch form is "CA_c1@k2@p3@x"; null fields become the text null.
            return "CT_" + info.contentId + "@" + info.campaignId + "@" + info.pcId;
        } else if (type == TYPE_CATCH_TRIGGER) {
            return "CA_" + info.contentId + "@" + info.campaignId + "@" + info.pcId + "@" + info.tag;
        }
        return null;
    }

    /** buildName(int, ContentInfo2) と同じ. */
    public static String build(final int type, final ContentInfo2 info) {
        return buildName(type, info);
    }

    /**
     * SDKのトリガーからコンテキストトリガーを作る.
     *
     * @param satisfied true なら登録時点で成立済みとする
     */
    public static ContextTrigger buildTrigger(final Trigger trigger, final String name, final boolean satisfied) {
        if (trigger == null || name == null) {
            return null;
        }
        // Null start or end dates stay null; present ones are re-rendered with the SDK's own date
        // format.
        final SimpleDateFormat format = Trigger.getDateFormat();
        final ContextTrigger result = new ContextTrigger(name,
                trigger.getStartDate() == null ? null : format.format(trigger.getStartDate()),
                trigger.getEndDate() == null ? null : format.format(trigger.getEndDate()), satisfied);
        if (trigger.getTimeConditions() != null) {
            for (TimeCondition condition : trigger.getTimeConditions()) {
                final ContextTrigger.TimeSpec spec = new ContextTrigger.TimeSpec();
                // The enum ordinal is stored as the type, so the declaration order of the
                // condition kind's constants decides these numbers.
                spec.type = condition.getKind().ordinal();
                spec.spareParam = condition.getSpareParam();
                spec.timeSpans.addAll(condition.getTimeSpans());
                result.addTimeSpec(spec);
            }
        }
        if (trigger.getAreaConditions() != null) {
            for (AreaCondition condition : trigger.getAreaConditions()) {
                // A condition whose data is missing or malformed yields null and is skipped, so
                // the other conditions still apply.
                final ContextTrigger.AreaSpec spec = areaSpec(condition);
                if (spec != null) {
                    result.addAreaSpec(spec);
                }
            }
        }
        return result;
    }

    private static ContextTrigger.AreaSpec areaSpec(final AreaCondition condition) {
        final String data = condition.getData();
        if (data == null) {
            return null;
        }
        final ContextTrigger.AreaSpec spec = new ContextTrigger.AreaSpec();
        final String[] parts = data.split(":");
        try {
            if (AreaConditionKind.CIRCLE.equals(condition.getKind())) {
                // Circle data is "lat,lng:radius": "1.5,2.5:100" gives points {1.5, 2.5} and
                // radius 100, and anything after the second colon part or the second comma value
                // is ignored.
                final String[] latLng = parts[0].split(",");
                spec.circle = true;
                spec.points = new double[] {Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])};
                spec.radius = Double.parseDouble(parts[1]);
            } else {
                // Any other kind is a colon-separated list of "lat,lng" points, flattened in
                // order: "1,2:3,4:5,6" gives {1,2,3,4,5,6}.
                spec.points = new double[parts.length * 2];
                for (int i = 0; i < parts.length; i++) {
                    final String[] latLng = parts[i].split(",");
                    spec.points[i * 2] = Double.parseDouble(latLng[0]);
                    spec.points[i * 2 + 1] = Double.parseDouble(latLng[1]);
                }
            }
        } catch (RuntimeException e) {
            // A missing part throws ArrayIndexOutOfBoundsException and a bad number throws
            // NumberFormatException; both land here and drop only this one area.
            Log.e("ContentNameBuilder: bad area data " + data);
            return null;
        }
        return spec;
    }

    /**
     * コンテントのトリガーからコンテキストトリガーを作る. 条件は info.displayText (トリガーのJSON)、
     * 無ければ公開期間だけのトリガー.
     */
    public static ContextTrigger buildTrigger(final Context context, final int type, final ContentInfo2 info,
            final boolean satisfied) {
        final String name = buildName(type, info);
        if (name == null) {
            return null;
        }
        if (!TextUtils.isEmpty(info.displayText)) {
            try {
                // A JSON error drops the content entirely rather than falling back to the
                // date-only trigger below.
                return buildTrigger(new Trigger(new JSONObject(info.displayText)), name, satisfied);
            } catch (JSONException e) {
                Log.e("ContentNameBuilder", "bad trigger condition", info.displayText, e, context);
                return null;
            }
        }
        // With no JSON condition, the trigger uses the content's start and end strings exactly as
        // stored, without reformatting.
        return new ContextTrigger(name, info.startDate, info.endDate, satisfied);
    }

    /**
     * コンテントのトリガーをエンジンに登録する. 処理種別 (info.type) が名前の種別になる.
     */
    public static void processContents(final Context context, final List<ContentInfo2> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        final List<ContextTrigger> triggers = new ArrayList<ContextTrigger>();
        for (ContentInfo2 info : infos) {
            // Every trigger starts unsatisfied. A content whose type is neither 0 nor 1, or whose
            // JSON fails to parse, is left out.
            final ContextTrigger trigger = buildTrigger(context, info.type, info, false);
            if (trigger != null) {
                triggers.add(trigger);
            }
        }
        // The registry receives one list per call, and it may be empty if every content was
        // dropped.
        TriggerRegistry.getInstance(context).register(triggers);
    }

    /** コンテントのトリガーを登録し直す (状態は初期に戻る). */
    public static void update(final Context context, final ArrayList<ContentInfo2> infos) {
        processContents(context, infos);
    }
}
