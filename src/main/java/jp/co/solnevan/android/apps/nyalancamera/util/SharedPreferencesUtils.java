/*
 * Stores and reads app state in the default SharedPreferences: a stop flag, an alert message, a
 * stop message and a planned stop date-time. Each save opens an editor, writes one key and commits
 * synchronously. Each read supplies a default, false for the flag and null for the rest. The stop
 * date-time is kept as text and is parsed only on read.
 */
package jp.co.solnevan.android.apps.nyalancamera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * SharedPreferences に設定を保存します.
 */
public final class SharedPreferencesUtils {
    /** 現在機能停止中かどうか */
    private static final String APP_STOPPED_KEY = "jp.co.solnevan.android.apps.nyalancamera.app_stopped";
    /** アラートメッセージ */
    private static final String ALERT_MESSAGE_KEY = "jp.co.solnevan.android.apps.nyalancamera.alert_message";
    /** 停止時メッセージ */
    private static final String STOP_MESSAGE_KEY = "jp.co.solnevan.android.apps.nyalancamera.stop_message";
    /** 機能停止を予定されている日時 */
    private static final String STOP_DATE_TIME_KEY = "jp.co.solnevan.android.apps.nyalancamera.stop_date_time";

    /**
     * Static helpers only; no instances are created.
     */
    private SharedPreferencesUtils() {

    }

    /**
     * SharedPreferences を取得します。
     * 
     * @param context
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        // Every method goes through here, so all keys share the app's default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * アプリの機能が停止かどうかを判定する
     * 
     * @param context
     * @return isAppStopped
     */
    public static boolean isAppStopped(final Context context) {
        // False until saveAppStopped has stored a value.
        return getSharedPreferences(context).getBoolean(APP_STOPPED_KEY, false);
    }

    /**
     * アプリの機能停止を保存する。
     * 
     * @param context
     * @param stopped
     */
    public static void saveAppStopped(final Context context, final boolean stopped) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor e;
        preferences = getSharedPreferences(context);
        e = preferences.edit();
        e.putBoolean(APP_STOPPED_KEY, stopped);
        // commit writes synchronously and returns a success flag that is not checked here.
        e.commit();
    }

    /**
     * アプリのアラートメッセージを取得する。
     * 
     * @param context
     * @return message
     */
    public static String getAlertMessage(final Context context) {
        // Null when no message has been saved.
        return getSharedPreferences(context).getString(ALERT_MESSAGE_KEY, null);
    }

    /**
     * アプリのアラートメッセージを保存する。
     * 
     * @param context
     * @param message
     */
    public static void saveAlertMessage(final Context context, final String message) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor e;
        preferences = getSharedPreferences(context);
        e = preferences.edit();
        // Passing null to putString removes the key, so later reads return null.
        e.putString(ALERT_MESSAGE_KEY, message);
        e.commit();
    }

    /**
     * アプリの停止時のアラートメッセージを取得する。
     * 
     * @param context
     * @return message
     */
    public static String getStopMessage(final Context context) {
        return getSharedPreferences(context).getString(STOP_MESSAGE_KEY, null);
    }

    /**
     * アプリの停止時メッセージを保存する。
     * 
     * @param context
     * @param message
     */
    public static void saveStopMessage(final Context context, final String message) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor e;
        preferences = getSharedPreferences(context);
        e = preferences.edit();
        e.putString(STOP_MESSAGE_KEY, message);
        e.commit();
    }

    /**
     * 機能停止予定の日時を取得する。
     * 
     * @param context
     * @return stopDateTime
     */
    public static Date getStopDateTime(final Context context) {
        final SharedPreferences preferences;
        // Stays null when nothing is stored or the text does not parse.
        Date stopDateTime = null;

        preferences = getSharedPreferences(context);

        // デフォルトで null を返す。
        final String dateTime = preferences.getString(STOP_DATE_TIME_KEY, null);
        if (dateTime != null) {
            try {
                // 日本時間の yyyy/MM/dd HH:mm:ss 形式として解析する
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The stored string must follow this pattern; it is read as Tokyo time, and the
                // resulting Date holds an absolute instant.
                sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
                // A ParseException from malformed text is swallowed, leaving null.
                stopDateTime = sdf.parse(dateTime);
            } catch (final ParseException e) {
            }
        }

        return stopDateTime;
    }

    /**
     * アプリの機能が停止される予定の日時を保存する
     */
    public static void saveStopDateTime(final Context context, final String datetime) {
        final SharedPreferences preferences;
        final SharedPreferences.Editor e;
        preferences = getSharedPreferences(context);
        e = preferences.edit();
        // The string is stored as given; a value in the wrong format only shows up as null from
        // getStopDateTime.
        e.putString(STOP_DATE_TIME_KEY, datetime);
        e.commit();
    }
}
