package jp.pp.android.sdk;

import android.content.Context;

import java.util.HashMap;

/**
 * インテント種別ごとのアクションのコールバックを保持します。<br>
 */
public final class ActionRegistry {

    /**
     * 受信したアクションを通知するリスナーです。<br>
     */
    public interface ActionListener {

        /**
         * アクションのインテントを受信したことを通知します。<br>
         */
        void onAction(Context context);
    }

    /** アクションリスナーを保持するコンテナ */
    public static final HashMap<String, ActionListener> listeners = new HashMap<>();
}
