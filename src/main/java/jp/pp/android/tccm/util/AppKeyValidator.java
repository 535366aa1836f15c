package jp.pp.android.tccm.util;

/**
 * アプリ認証キーの確認: the place of the check of the key that ProfilePassport's issuer gives an app for its package.
 * The issuer's check is not in this code, so no key passes here.
 */
public final class AppKeyValidator {

    private AppKeyValidator() {
    }

    public static boolean isValid(final String key, final String packageName) {
        return false;
    }
}
