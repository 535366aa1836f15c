/*
 * Extends Content with creative fields: a title, up to five texts and image URLs, a tag, a push
 * setting, a client parameter and an after-click argument. Texts and images are addressed by
 * 1-based index, and every accessor also checks the actual array length. Arrays read from JSON can
 * have another length than five. getJsonObject adds the creative keys to the base JSON. The
 * summary and trigger-notification overrides further clear image URLs.
 */
package jp.pp.android.sdk.entity;

import jp.pp.android.backgroundtask.JsonUtils;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CreativeContent.
 */
@SuppressWarnings("deprecation")
public class CreativeContent extends Content {
    /** クリエイティブテキストの保持数. */
    private static final int CREATIVE_COUNT = 5;

    /** クリエイティブタイトル. */
    private String title;

    /**
     * クリエイティブテキスト.
     */
    private String[] texts = new String[CREATIVE_COUNT];

    /**
     * クリエイティブ画像.
     */
    private String[] imageUrls = new String[CREATIVE_COUNT];

    /** クリエイティブタグ. */
    private String tag;

    /** プッシュ通知許可設定. */
    private int pushSetting;

    /** クライアントパラメータ. */
    private String clientParameter;

    /** クリック後遷移時等の内容. */
    private String afterClickArgument;

    /**
     * 簡易コンストラクター.
     */
    public CreativeContent() {
    }

    /**
     * 簡易コンストラクター.
     * @param contentId コンテントID
     * @param pTitle クリエイティブタイトル
     * @param text1 クリエイティブテキスト1
     * @param pTag タグ
     */
    public CreativeContent(final String contentId, final String pTitle,
            final String text1, final String pTag) {
        super(contentId);
        this.title = pTitle;
        // Both arrays start as five null slots; this constructor fills only text 1.
        this.texts[0] = text1;
        this.tag = pTag;
    }

    /**
     * 共通コンストラクター.
     * @param contentId コンテントID
     * @param publishStartDate 配信開始日時
     * @param publishEndDate 配信終了日時
     * @param extractionDate 抽出した日付.
     * @param pContentP コンテントP.
     * @param pTitle クリエイティブタイトル
     * @param text1 クリエイティブテキスト1
     * @param pTag タグ
     */
    public CreativeContent(final String contentId,
            final String publishStartDate, final String publishEndDate,
            final String extractionDate, final String pContentP,
            final String pTitle, final String text1, final String pTag) {
        super(contentId, publishStartDate, publishEndDate,
                extractionDate, pContentP);
        this.title = pTitle;
        this.texts[0] = text1;
        this.tag = pTag;
    }

    /**
     * JSON Constructor.
     * @param json JSON object to translate
     */
    public CreativeContent(final JSONObject json) {
        // 先祖要素パース
        super(json);

        // super(json) has already parsed the shared Content fields, so only creative keys are
        // read here, each in its own try.
        try {
            if (!json.isNull("title")) {
                this.title = json.getString("title");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("texts")) {
                // The parsed JSON array replaces the five-slot default, so its length follows the
                // JSON and may differ from CREATIVE_COUNT; that is why the accessors also compare
                // against the array length.
                this.texts = JsonUtils
                        .toStringArray(json.getJSONArray("texts"));
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("image_urls")) {
                this.imageUrls = JsonUtils.toStringArray(json
                        .getJSONArray("image_urls"));
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("tag")) {
                this.tag = json.getString("tag");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("pushSetting")) {
                // pushSetting is a primitive, so it stays 0 when the key is absent or unreadable.
                this.pushSetting = json.getInt("pushSetting");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("clientParameter")) {
                this.clientParameter = json.getString("clientParameter");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("afterClickArgument")) {
                this.afterClickArgument = json
                        .getString("afterClickArgument");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }
    }

    /**
     * Get クリック後遷移時等の内容.
     * @return クリック後遷移時等の内容
     */
    public final String getAfterClickArgument() {
        return this.afterClickArgument;
    }

    /**
     * Get クライアントパラメータ.
     * @return クライアントパラメータ
     */
    public final String getClientParameter() {
        return this.clientParameter;
    }

    /**
     * Get クリエイティブ画像(1～5番).
     * @param imageUrlIdx 画像位置(1-5)
     * @return クリエイティブ画像(1～5番)
     */
    public final String getImageUrl(final int imageUrlIdx) {
        // Indexes are 1-based, 1 to CREATIVE_COUNT, and anything else returns null. Example: getImageUrl(1)
        // reads imageUrls[0].
        return (imageUrlIdx > 0 && imageUrlIdx <= CreativeContent.CREATIVE_COUNT
                && imageUrlIdx <= this.imageUrls.length)
                ? this.imageUrls[imageUrlIdx - 1] : null;
    }

    /**
     * Get クリエイティブ画像(1～5番).
     * @return クリエイティブ画像(1～5番)
     */
    public final String[] getImageUrls() {
        return this.imageUrls;
    }

    /**
     * JSONObject(org.json)に変換する.
     * @return JSONオブジェクト
     */
    @Override
    public final JSONObject getJsonObject() {
        // The base fields are written first, and the creative keys are added to the same object.
        JSONObject json = super.getJsonObject();

        try {
            json.put("title", this.title);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("texts", JsonUtils
                    .toJsonArray(this.texts));
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("image_urls", JsonUtils
                    .toJsonArray(this.imageUrls));
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("tag", this.tag);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            // pushSetting is an int, so this key is always written, unlike the String fields,
            // whose keys are left out when null.
            json.put("pushSetting", this.pushSetting);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("clientParameter", this.clientParameter);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("afterClickArgument", this.afterClickArgument);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        return json;
    }

    /**
     * Get プッシュ通知許可設定.
     * @return プッシュ通知許可設定
     */
    public final int getPushSetting() {
        return this.pushSetting;
    }

    /**
     * Get クリエイティブタグ.
     * @return クリエイティブタグ
     */
    public final String getTag() {
        return this.tag;
    }

    /**
     * Get クリエイティブテキスト(1～5番) .
     * @param textIdx テキスト位置(1-5)
     * @return クリエイティブテキスト(1～5番)
     */
    public final String getText(final int textIdx) {
        // Same 1-based rule as getImageUrl. Example: getText(6) returns null, and getText(3) also
        // returns null when the JSON supplied only two texts.
        return (textIdx > 0 && textIdx <= CreativeContent.CREATIVE_COUNT
                && textIdx <= this.texts.length)
                ? this.texts[textIdx - 1] : null;
    }

    /**
     * Get クリエイティブテキスト(1～5番).
     * @return クリエイティブテキスト(1～5番)
     */
    public final String[] getTexts() {
        return this.texts;
    }

    /**
     * Get クリエイティブタイトル.
     * @return クリエイティブタイトル
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * サマリー用に不要な情報を削除する.
     */
    @Override
    protected final void removeInfoForSummary() {
        super.removeInfoForSummary();
        // Summary copies keep the first image and clear images 2 to 5, on top of the publish dates
        // cleared by the base class.
        for (int i = 1; i < CREATIVE_COUNT && i < this.imageUrls.length; i++) {
            this.imageUrls[i] = null;
        }
    }

    /**
     * トリガー通知用に不要な情報を削除する.
     */
    @Override
    public final void removeInfoForTriggerNotification() {
        // The super call reaches Content's trigger method, which calls removeInfoForSummary
        // virtually and so runs the override above; dates, content P and images 2 to 5 are cleared
        // before this line's follow-up steps. This override is also public, while the base method
        // is protected.
        super.removeInfoForTriggerNotification();
        // Trigger-notification copies also lose the first image, so no image URL remains; the
        // length check covers an empty array read from JSON.
        if (this.imageUrls.length > 0) {
            this.imageUrls[0] = null;
        }
        for (int i = 1; i < CREATIVE_COUNT && i < this.imageUrls.length; i++) {
            this.imageUrls[i] = null;
        }
    }

    /**
     * Set クリック後遷移時等の内容.
     * @param pAfterClickArgument クリック後遷移時等の内容
     */
    public final void setAfterClickArgument(final String pAfterClickArgument) {
        this.afterClickArgument = pAfterClickArgument;
    }

    /**
     * Set クライアントパラメータ.
     * @param clientParameter クライアントパラメータ
     */
    public final void setClientParameter(final String clientParameter) {
        this.clientParameter = clientParameter;
    }

    /**
     * Set クリエイティブ画像(1～5番).
     * @param imageUrlIdx 画像位置(1-5)
     * @param imageUrl クリエイティブ画像(1～5番)
     */
    public final void setImageUrl(final int imageUrlIdx, final String imageUrl) {
        // Indexes outside 1 to CREATIVE_COUNT or past the array length are ignored without error.
        if (imageUrlIdx > 0 && imageUrlIdx <= CreativeContent.CREATIVE_COUNT
                && imageUrlIdx <= this.imageUrls.length) {
            this.imageUrls[imageUrlIdx - 1] = imageUrl;
        }
    }

    /**
     * Set プッシュ通知許可設定.
     * @param pushSetting プッシュ通知許可設定
     */
    public final void setPushSetting(final int pushSetting) {
        this.pushSetting = pushSetting;
    }

    /**
     * Set クリエイティブタグ.
     * @param pTag クリエイティブタグ
     */
    public final void setTag(final String pTag) {
        this.tag = pTag;
    }

    /**
     * Set クリエイティブテキスト(1～5番).
     * @param textIdx テキスト位置(1-5)
     * @param text クリエイティブテキスト(1～5番)
     */
    public final void setText(final int textIdx, final String text) {
        // Out-of-range indexes are ignored without error, as in setImageUrl.
        if (textIdx > 0 && textIdx <= CreativeContent.CREATIVE_COUNT
                && textIdx <= this.texts.length) {
            this.texts[textIdx - 1] = text;
        }
    }

    /**
     * Set クリエイティブタイトル.
     * @param pTitle クリエイティブタイトル
     */
    public final void setTitle(final String pTitle) {
        this.title = pTitle;
    }
}
