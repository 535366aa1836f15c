package jp.pp.android.push;

import java.lang.reflect.Field;

/**
 * Looks resources up by name in the generated R class of a package, e.g.
 * getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_content_list") reads the field
 * jp.pp.android.push.R.layout.jp_pp_android_push_content_list. Returns 0 when there is no such
 * resource.
 */
public final class ResourceHelper {

    private ResourceHelper() {
    }

    public static int getResourceId(final String packageName, final String type, final String name) {
        try {
            final Class<?> rClass = Class.forName(packageName + ".R$" + type);
            final Field field = rClass.getField(name);
            return field.getInt(null);
        } catch (final Exception e) {
            return 0;
        }
    }
}
