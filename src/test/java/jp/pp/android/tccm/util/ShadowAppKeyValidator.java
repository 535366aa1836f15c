package jp.pp.android.tccm.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test only: stands in for the issuer's key check, which is not in this code, and accepts the key, so that tests of
 * what lies behind the check begin behind it. Put on with @Config(shadows = ShadowAppKeyValidator.class).
 */
@Implements(AppKeyValidator.class)
public class ShadowAppKeyValidator {

    @Implementation
    public static boolean isValid(final String key, final String packageName) {
        return true;
    }
}
