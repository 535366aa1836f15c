/*
 * Reads and writes string values in Android SharedPreferences opened in private mode, either in a
 * named file or, for the overloads that take only a key, in the default file. Every string getter
 * and setter funnels into getString or putString, which open the file on each call and save
 * synchronously with commit, so a read after a write in the same process sees the new value.
 * Values are read with a null default, so a missing key yields null rather than an empty string.
 * getStringMap filters the whole file down to the entries whose stored value is a String.
 */
package jp.pp.android.tccm.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SDKのSharedPreferences読み書き. ファイル名を取らない形は既定ファイル(service_preferences)を使う.
 * 値はすべて文字列で保存する.
 */
public final class PreferenceHelper {

    /** ファイル名を取らない読み書きの保存先. */
    private static final String DEFAULT_FILE = "service_preferences";

    /**
     * Private so the class is used only through its static methods.
     */
    private PreferenceHelper() {
    }

    /**
     * MODE_PRIVATE limits the file to this app; Android hands back the same SharedPreferences
     * instance for the same file name, so opening it on each call does not reload it.
     */
    private static SharedPreferences prefs(final Context context, final String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    // ---- (file, key) ----

    public static String getString(final Context context, final String file, final String key) {
        // Returns null for an absent key; a key stored with a non-string type makes
        // SharedPreferences.getString throw ClassCastException instead.
        return prefs(context, file).getString(key, null);
    }

    public static void putString(final Context context, final String file, final String key, final String value) {
        // commit writes to disk before returning and blocks the calling thread; its boolean
        // success result is not passed back to the caller.
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static String getFromFile(final Context context, final String file, final String key) {
        return getString(context, file, key);
    }

    public static String getValue(final Context context, final String file, final String key) {
        return getString(context, file, key);
    }

    public static void setValue(final Context context, final String file, final String key, final String value) {
        putString(context, file, key, value);
    }

    public static void setString(final Context context, final String file, final String key, final String value) {
        putString(context, file, key, value);
    }

    public static void putPreset(final Context context, final String file, final String key, final String value) {
        putString(context, file, key, value);
    }

    /**
     * putBoolean で保存された値を読む (無ければ false).
     */
    public static boolean getBooleanFromFile(final Context context, final String file, final String key) {
        // Unlike the string getters, a missing key yields false rather than null.
        return prefs(context, file).getBoolean(key, false);
    }

    /**
     * ファイル内の文字列値をすべて返す.
     */
    public static HashMap<String, String> getStringMap(final Context context, final String file) {
        HashMap<String, String> map = new HashMap<>();
        // getAll returns every key with its stored type, and non-String values are skipped, so a
        // file holding {"a":"x","b":true} gives {"a":"x"}.
        for (Map.Entry<String, ?> entry : prefs(context, file).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                map.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return map;
    }

    public static HashMap<String, String> getAll(final Context context, final String file) {
        return getStringMap(context, file);
    }

    // ---- (key) on the default file ----

    public static String getString(final Context context, final String key) {
        // Goes through the same path as the file overload, so a value saved with put or saveString
        // is also visible through getString(context, "service_preferences", key).
        return getString(context, DEFAULT_FILE, key);
    }

    public static void putString(final Context context, final String key, final String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static String get(final Context context, final String key) {
        return getString(context, DEFAULT_FILE, key);
    }

    public static void put(final Context context, final String key, final String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static String loadString(final Context context, final String key) {
        return getString(context, DEFAULT_FILE, key);
    }

    public static void saveString(final Context context, final String key, final String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public static void setString(final Context context, final String key, final String value) {
        putString(context, DEFAULT_FILE, key, value);
    }
}
