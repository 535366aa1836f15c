/*
 * Holds one content record: its id, publish and extraction dates, content P, and a
 * newline-separated list of "ppath:value" lines. The JSON constructor reads each key in its own
 * try block, so one unreadable key is logged and the rest are still read, and getJsonObject writes
 * the same keys back. The ppath list is parsed lazily into a cached map, which the sender,
 * relation and gender getters query with fixed paths. The removeInfo methods blank fields for
 * summary and trigger-notification copies, and subclasses extend them.
 */
package jp.pp.android.sdk.entity;

import java.util.HashMap;

import jp.pp.android.backgroundtask.JsonSerializable;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * コンテント要素内のエンティティ。
 */
@SuppressWarnings("deprecation")
public class Content implements JsonSerializable {

    /** 送信者ID. */
    private static final String SENDER_PPATH = "/Profile/Meta/SrcID";

    /** 対象ターゲットの関係性ID. */
    public static final String RELATION_DLKEY_PPATH = "/Profile/Meta/Relation/DlKey";

    /** 対象ターゲットの関係性名称. */
    public static final String RELATION_NAME_PPATH = "/Profile/Meta/Relation/Name";

    /** ターゲットの性別設定. */
    public static final String TARGET_GENDER_PPATH = "/Profile/Gender";

    /** コンテント座標. */
    public static final String CONTNET_LOCATION_PPATH = "/Profile/Meta/Area/LatLon";

    /** コンテントID. */
    private String contentId;

    /** 配信開始日時. */
    private String publishStartDate;

    /** 配信終了日時. */
    private String publishEndDate;

    /** 抽出結果だった場合の抽出日時. */
    private String extractionDate;

    /** コンテントP. */
    private String contentP;

    /** コンテントに設定されたPPathListを保持. */
    private String pPathList;

    /** ppath解析結果保持用map. */
    private HashMap<String, String> pPathMap;

    /**
     * 簡易コンストラクター.
     */
    public Content() {
    }

    /**
     * 簡易コンストラクター.
     * @param pContentId コンテントID
     */
    public Content(final String pContentId) {
        this.contentId = pContentId;
    }

    /**
     * 共通コンストラクター.
     * @param pContentId コンテントID
     * @param pPublishStartDate 配信開始日時
     * @param pPublishEndDate 配信終了日時
     * @param pExtractionDate 抽出した日付.
     * @param pContentP コンテントP.
     */
    protected Content(final String pContentId,
            final String pPublishStartDate,
            final String pPublishEndDate, final String pExtractionDate,
            final String pContentP) {
        this.contentId = pContentId;
        this.publishStartDate = pPublishStartDate;
        this.publishEndDate = pPublishEndDate;
        this.extractionDate = pExtractionDate;
        this.contentP = pContentP;
    }

    /**
     * JSON Constructor.
     * @param json JSON object to translate
     */
    public Content(final JSONObject json) {
        try {
            // Absent or JSON-null keys leave the field null; a failed read is only logged.
            if (!json.isNull("content_id")) {
                this.contentId = json.getString("content_id");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("publish_start_date")) {
                this.publishStartDate = json
                        .getString("publish_start_date");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("publish_end_date")) {
                this.publishEndDate = json
                        .getString("publish_end_date");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("content_p")) {
                this.contentP = json.getString("content_p");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            // This key is camelCase, unlike the snake_case keys above; getJsonObject writes the
            // same spelling, so a round trip keeps the value.
            if (!json.isNull("extractionDate")) {
                this.extractionDate = json.getString("extractionDate");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("PPathList")) {
                this.pPathList = json.getString("PPathList");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

    }

    /**
     * PPathListから抽出ppathに対する値を取得する.
     * @param pPath 抽出ppath値
     * @return 抽出ppathに対する値
     */
    private String getContentPPPathValue(final String pPath) {
        // Returns null when the path is not in the map; an empty map results when no ppath list
        // was set.
        String r = null;
        HashMap<String, String> pPathMap = getPPathMap();
        if (pPathMap == null) {
            return r;
        }
        String pPathValue = pPathMap.get(pPath);
        if (pPathValue == null) {
            return r;
        }
        // The stored value may hold several tab-separated parts, and only the first is returned.
        // Example: "M\tx" gives "M". An empty value gives "" because split returns one empty
        // element.
        String[] splitPPathValue = pPathValue.split("\t");
        if (splitPPathValue != null && splitPPathValue.length != 0) {
            r = splitPPathValue[0];
        }
        return r;
    }

    /**
     * ppathListを解析してMapに展開する.
     * @return ppathをKey,値をValueに保持したMap
     */
    private HashMap<String, String> getPPathMap() {
        // The map is parsed once and cached. A later setPPathList clears it so it is rebuilt.
        if (pPathMap != null) {
            return pPathMap;
        }
        // An empty map is cached even when pPathList is null, so repeated lookups do not re-check
        // the list.
        pPathMap = new HashMap<String, String>();
        if (pPathList == null) {
            return pPathMap;
        }
        // Example: "/Profile/Gender:M\n/Profile/Meta/SrcID:abc" gives two entries. A line is split
        // at its first colon, so values may contain colons. Lines with no colon or a leading colon
        // are skipped, and for a repeated key the last line wins.
        String[] splitPPathList = pPathList.split("\n");

        for (String ppath : splitPPathList) {
            int colonIndex = ppath.indexOf(":");
            if (colonIndex <= 0) {
                continue;
            }
            String key = ppath.substring(0, colonIndex);
            String value = ppath.substring(colonIndex + 1,
                    ppath.length());
            pPathMap.put(key, value);
        }
        return pPathMap;
    }

    /**
     * Get コンテントID.
     * @return コンテントID
     */
    public final String getContentId() {
        return this.contentId;
    }

    /**
     * Get 抽出した日時.
     * @return 抽出した日時
     */
    public final String getExtractionDate() {
        return this.extractionDate;
    }

    /**
     * JSONObject(org.json)に変換する.
     * @return JSONオブジェクト
     */
    @Override
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();

        try {
            // org.json's put removes the key when the value is null, so null fields are left out
            // of the output; the JSON constructor then leaves them null again.
            json.put("content_id", this.contentId);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("publish_start_date", this.publishStartDate);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("publish_end_date", this.publishEndDate);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("content_p", this.contentP);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("extractionDate", this.extractionDate);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("PPathList", this.pPathList);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        return json;
    }

    /**
     * PPathList.
     * @return pPathList
     */
    public String getPPathList() {
        return this.pPathList;
    }

    /**
     * Get 配信終了日時.
     * @return 配信終了日時
     */
    public final String getPublishEndDate() {
        return this.publishEndDate;
    }

    /**
     * Get 配信開始日時.
     * @return 配信開始日時
     */
    public final String getPublishStartDate() {
        return this.publishStartDate;
    }

    /**
     * 対象ターゲットの関係性IDの取得.
     * @return 関係性ID
     */
    public final String getRelationDlkey() {
        return getContentPPPathValue(Content.RELATION_DLKEY_PPATH);
    }

    /**
     * 対象ターゲットの関係性名称の取得.
     * @return 関係性名称
     */
    public final String getRelationName() {
        return getContentPPPathValue(Content.RELATION_NAME_PPATH);
    }

    /**
     * 送信者IDの取得.
     * @return 送信者ID
     */
    public final String getSender() {
        return getContentPPPathValue(Content.SENDER_PPATH);
    }

    /**
     * 対象ターゲットの性別の取得.
     * @return 対象ターゲットの性別
     */
    public final String getTargetGender() {
        return getContentPPPathValue(Content.TARGET_GENDER_PPATH);
    }

    /**
     * サマリー用に不要な情報を削除する.
     */
    protected void removeInfoForSummary() {
        // Summary copies drop both publish dates; subclasses add their own removals after calling
        // this.
        this.publishStartDate = null;
        this.publishEndDate = null;
    }

    /**
     * トリガー通知用に不要な情報を削除する.
     */
    protected void removeInfoForTriggerNotification() {
        // Trigger-notification copies drop everything a summary drops plus content P. The
        // removeInfoForSummary call is virtual, so a subclass override also runs here.
        removeInfoForSummary();
        this.contentP = null;
    }

    /**
     * Set コンテントID.
     *
     * @param pContentId コンテントID
     */
    public final void setContentId(final String pContentId) {
        this.contentId = pContentId;
    }

    /**
     * Set コンテントP.
     * @param pContentP コンテントP
     */
    public final void setContentP(final String pContentP) {
        this.contentP = pContentP;
    }

    /**
     * Set 抽出した日時.
     * @param pExtractionDate 抽出した日時
     */
    public final void setExtractionDate(final String pExtractionDate) {
        this.extractionDate = pExtractionDate;
    }

    /**
     * ppathListを設定.
     * @param mPPathList ppathList
     */
    public void setPPathList(final String mPPathList) {
        this.pPathList = mPPathList;
        this.pPathMap = null;
    }

    /**
     * Set 配信終了日時.
     *
     * @param pPublishEndDate 配信終了日時
     */
    public final void setPublishEndDate(final String pPublishEndDate) {
        this.publishEndDate = pPublishEndDate;
    }

    /**
     * Set 配信開始日時.
     *
     * @param pPublishStartDate 配信開始日時
     */
    public final void setPublishStartDate(final String pPublishStartDate) {
        this.publishStartDate = pPublishStartDate;
    }
}
