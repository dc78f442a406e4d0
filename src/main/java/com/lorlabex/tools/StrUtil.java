/*
 * Null-safe string helpers of the KG SDK.
 */
package com.lorlabex.tools;

public final class StrUtil {

    private StrUtil() {}

    /**
     * Replaces each {i} in format with String.valueOf(args[i]): formatStr("code:[{0}]", 7) gives
     * "code:[7]". A null format gives "".
     */
    public static String formatStr(String format, Object... args) {
        if (format == null) {
            return "";
        }
        String result = format;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    public static int length(CharSequence text) {
        return text == null ? 0 : text.length();
    }

    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }
}
