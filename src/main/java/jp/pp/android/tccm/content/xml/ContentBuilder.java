/*
 * Turns one content's JSON text into a ContentInfo plus one ContentInfo2 trigger per element of
 * the "triggers" array. Ids come from the arguments rather than the JSON: pc id and campaign id
 * both take the app key, and the content id gets the optional prefix. Each trigger copies
 * content-level fields (content id, tag, url, dates, ppath list) from the already-filled
 * ContentInfo, so those assignments must run before the trigger loop. A JSONException from
 * malformed text or a non-object trigger element is logged and makes the whole result null.
 */
package jp.pp.android.tccm.content.xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.pp.android.tccm.content.model.ContentInfo;
import jp.pp.android.tccm.content.model.ContentInfo2;
import jp.pp.android.tccm.logging.Log;

/**
 * コンテントのJSON (XMLの client_parameter) から ContentInfo とそのトリガーを作る.
 * <pre>
 * {"content_id":"1001", "client_content_id":"1001/1", "title":"..", "text":"..", "text4":"..",
 *  "url":"遷移URL", "after_click_kind":"redirect_lp", "after_click_argument":"..",
 *  "push_setting":0, "type":1, "start_date":"yyyy/MM/dd HH:mm", "end_date":"..", "tag":"..",
 *  "ppath_list":"..", "content_type":"..", "push_time":"..", "client_parameter":"アプリ向けの値",
 *  "filter":{表示条件}, "triggers":[{"type":0, "codes":"2,8,", "trigger":{Trigger.getJsonObject の形}}]}
 * </pre>
 * pc_id とキャンペーンIDはアプリキー.
 */
public final class ContentBuilder {

    private ContentBuilder() {
    }

    /**
     * @return 読めなければnull
     */
    public static ContentInfo build(final String json, final String appKey, final String domain,
            final String prefix, final String extractionDate) {
        if (json == null) {
            return null;
        }
        try {
            final JSONObject o = new JSONObject(json);
            final ContentInfo c = new ContentInfo();
            // Without "content_id" the id stays null, which ContentInfo.isInvalid treats as
            // invalid; a null prefix counts as empty, so prefix "x_" and id "1001" give "x_1001".
            c.contentId = o.has("content_id") ? (prefix == null ? "" : prefix) + o.getString("content_id") : null;
            c.pcId = appKey;
            c.campaignId = appKey;
            c.domain = domain;
            c.extractionDate = extractionDate;
            // Fields read with a null fallback stay null when the key is absent, while title and
            // url fall back to "" to match the empty-string columns used on insert.
            c.clientContentId = o.optString("client_content_id", null);
            c.title = o.optString("title", "");
            c.displayText1 = o.optString("text", null);
            c.displayText4 = o.optString("text4", null);
            c.destinationUrl = o.optString("url", "");
            c.afterClickKind = o.optString("after_click_kind", null);
            c.afterClickArgument = o.optString("after_click_argument", null);
            c.pushSetting = o.optInt("push_setting", 0);
            // A missing content "type" defaults to 1, while a missing trigger "type" below
            // defaults to 0.
            c.type = o.optInt("type", 1);
            // Without "start_date" the content is treated as starting at its extraction date.
            c.startDate = o.optString("start_date", extractionDate);
            c.endDate = o.optString("end_date", null);
            // expiry always mirrors endDate; the JSON has no separate key for it.
            c.expiry = c.endDate;
            c.tag = o.optString("tag", null);
            c.ppathList = o.optString("ppath_list", null);
            c.contentType = o.optString("content_type", null);
            c.pushTime = o.optString("push_time", null);
            c.clientParameter = o.optString("client_parameter", null);
            final JSONObject filter = o.optJSONObject("filter");
            // The filter object is stored re-serialised as JSON text, not as the original
            // substring, so spacing and key order may differ.
            c.filterKey = filter == null ? null : filter.toString();
            final JSONArray triggers = o.optJSONArray("triggers");
            if (triggers != null) {
                for (int i = 0; i < triggers.length(); i++) {
                    // getJSONObject throws when an element is not an object, which fails the whole
                    // build rather than skipping that one trigger.
                    final JSONObject t = triggers.getJSONObject(i);
                    final ContentInfo2 s = new ContentInfo2();
                    s.contentId = c.contentId;
                    s.pcId = appKey;
                    s.campaignId = appKey;
                    s.tag = c.tag;
                    s.type = t.optInt("type", 0);
                    s.typeCodes = t.optString("codes", "");
                    s.destinationUrl = c.destinationUrl;
                    s.startDate = c.startDate;
                    // A trigger's end date becomes "" when the content has none, while the content
                    // itself keeps null.
                    s.endDate = c.endDate == null ? "" : c.endDate;
                    s.ppathList = c.ppathList;
                    s.extractionDate = extractionDate;
                    final JSONObject condition = t.optJSONObject("trigger");
                    // The nested "trigger" object is kept as JSON text in displayText, which
                    // ActionTriggerDao stores in _condition.
                    s.displayText = condition == null ? null : condition.toString();
                    c.statusList.add(s);
                }
            }
            return c;
        } catch (JSONException e) {
            Log.e("ContentBuilder#build", e);
            return null;
        }
    }
}
