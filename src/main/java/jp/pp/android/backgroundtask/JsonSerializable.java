package jp.pp.android.backgroundtask;

import org.json.JSONObject;

/**
 * Json形式相互変換を行う為のInterfaceです。
 */
public interface JsonSerializable {

    /**
     * Object型をjSONObjectに変換します。
     * 
     * @return JSONObject
     */
    JSONObject getJsonObject();

}
