/*
 * Holds a preset's id, name, value and display name. It can be built directly, through setters, or
 * from JSON with snake_case keys, and getJsonObject writes the same keys back. Each JSON key is
 * read and written in its own try block, so one failing key is logged and the others still go
 * through.
 */
package jp.pp.android.sdk.entity;

import jp.pp.android.backgroundtask.JsonSerializable;
import jp.pp.android.tccm.logging.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プリセット要素内のエンティティ。
 */
@SuppressWarnings("deprecation")
public class Preset implements JsonSerializable {

    /** プリセットID. */
    private String presetId;

    /** プリセット名. */
    private String presetName;

    /** プリセット値. */
    private String presetValue;

    /** プリセット表示名. */
    private String presetDisplayName;

    /**
     * 簡易コンストラクター.
     */
    public Preset() {
    }

    /**
     * 共通コンストラクター.
     * @param pPresetId プリセットID
     * @param pPresetName プリセット名
     * @param pPresetValue プリセット値
     * @param pPresetDisplayName プリセット表示名
     */
    public Preset(final String pPresetId, final String pPresetName,
            final String pPresetValue, final String pPresetDisplayName) {
        this.presetId = pPresetId;
        this.presetName = pPresetName;
        this.presetValue = pPresetValue;
        this.presetDisplayName = pPresetDisplayName;
    }

    /**
     * @deprecated JSON Constructor. 使用非推奨とする。
     * @param json JSON object to translate
     */
    @Deprecated
    public Preset(final JSONObject json) {
        try {
            // Absent or JSON-null keys leave the field null; a failed read is only logged.
            if (!json.isNull("preset_id")) {
                this.presetId = json.getString("preset_id");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("preset_name")) {
                this.presetName = json.getString("preset_name");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("preset_value")) {
                this.presetValue = json.getString("preset_value");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            if (!json.isNull("preset_display_name")) {
                this.presetDisplayName = json.getString("preset_display_name");
            }
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }
    }

    /**
     * @deprecated JSONObject(org.json)に変換する。使用非推奨とする。
     * @return JSONオブジェクト
     */
    @Override
    @Deprecated
    public final JSONObject getJsonObject() {
        JSONObject json = new JSONObject();

        try {
            // org.json's put removes the key for a null value, so unset fields are omitted from
            // the JSON, and the constructor restores them as null.
            json.put("preset_id", this.presetId);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("preset_name", this.presetName);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("preset_value", this.presetValue);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        try {
            json.put("preset_display_name", this.presetDisplayName);
        } catch (JSONException jsonException) {
            Log.e("SDK" + jsonException.toString());
        }

        return json;
    }

    /**
     * Get プリセット表示名.
     * @return プリセット表示名
     */
    public final String getPresetDisplayName() {
        return this.presetDisplayName;
    }

    /**
     * Get プリセットID.
     * @return プリセットID
     */
    public final String getPresetId() {
        return this.presetId;
    }

    /**
     * Get プリセット名.
     * @return プリセット名
     */
    public final String getPresetName() {
        return this.presetName;
    }

    /**
     * Get プリセット値.
     * @return プリセット値
     */
    public final String getPresetValue() {
        return this.presetValue;
    }

    /**
     * Set プリセット表示名.
     * @param pPresetDisplayName プリセット表示名
     */
    public final void setPresetDisplayName(final String pPresetDisplayName) {
        this.presetDisplayName = pPresetDisplayName;
    }

    /**
     * Set プリセットID.
     * @param pPresetId プリセットID
     */
    public final void setPresetId(final String pPresetId) {
        this.presetId = pPresetId;
    }

    /**
     * Set プリセット名.
     * @param pPresetName プリセット名
     */
    public final void setPresetName(final String pPresetName) {
        this.presetName = pPresetName;
    }

    /**
     * Set プリセット値.
     * @param pPresetValue プリセット値
     */
    public final void setPresetValue(final String pPresetValue) {
        this.presetValue = pPresetValue;
    }
}
