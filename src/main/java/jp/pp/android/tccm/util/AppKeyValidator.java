package jp.pp.android.tccm.util;

/**
 * アプリ認証キーの形式確認: 英数字、'-' と '_' だけの1文字から128文字まで.
 */
public final class AppKeyValidator {

    private static final int MAX_LENGTH = 128;

    private AppKeyValidator() {
    }

    public static boolean isValid(final String key, final String packageName) {
        if (key == null || packageName == null || key.length() == 0 || key.length() > MAX_LENGTH) {
            return false;
        }
        for (int i = 0; i < key.length(); i++) {
            final char c = key.charAt(i);
            final boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == '-' || c == '_';
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
