package calvizo.core.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return true when s holds at least one character that is not whitespace.
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * @return s with each run of whitespace (line breaks included) made one space, and trimmed.
     */
    public static String squeezeSpace(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
