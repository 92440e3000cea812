/*
 * Null-tolerant string comparisons, emptiness tests and whitespace cleanup.
 */
package calvizo.core.http;

import android.annotation.TargetApi;

@TargetApi(4)
public class StringUtils {
    public static boolean equal(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Replaces each run of two or more whitespace characters with one space, then trims. A lone
     * tab stays a tab, so "a\tb  c " becomes "a\tb c".
     */
    public static String collapseSpaces(String str) {
        return str != null ? str.replaceAll("\\s{2,}", " ").trim() : str;
    }

    /**
     * Tests each character with Character.isWhitespace, so "  \n" is blank even though it is not
     * empty.
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null || cs.length() == 0) { return true; }
        for (int i = 0; i < cs.length(); i++) {
            if (Character.isWhitespace(cs.charAt(i)) == false) { return false; }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static final boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    public static final boolean isNotEmpty(CharSequence string) {
        return !isEmpty(string);
    }

    /**
     * True when the value is null or the text "null" (how a missing JSON value arrives).
     */
    public static boolean equalsNull(String string) {
        return string == null || "null".equals(string);
    }
}
