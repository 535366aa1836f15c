package jp.co.solnevan.android.apps.nyalancamera;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
