/*
 * Wraps the root node of a profile tree, built either from a node passed in directly or by parsing
 * a content's filter JSON string. Both getters hand out that same root.
 */
package jp.pp.android.tccm.profile;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロファイルの木を包むもの. コンテントの filter (JSON) から作ったものはコンテントの表示条件、
 * ProfileRepository.load のものは利用者のプロファイルを表す.
 */
public final class ContentFilterProfile {

    private final ProfileNode root;

    public ContentFilterProfile(final ProfileNode root) {
        this.root = root;
    }

    /**
     * コンテントの filter (JSONオブジェクト) から作る. 読めなければnull.
     */
    public static ContentFilterProfile fromContent(final Context context, final String filter) {
        // Null or empty filter text yields null, just as unparseable JSON does.
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        try {
            // The root gets an empty name, so lookup paths start at the filter's top-level keys;
            // {"Profile":{...}} gives the root a child named Profile.
            return new ContentFilterProfile(ProfileNode.fromJson("", new JSONObject(filter)));
        } catch (JSONException e) {
            return null;
        }
    }

    public ProfileNode getRootNode() {
        return root;
    }

    public ProfileNode getUserProfileData() {
        return root;
    }
}
