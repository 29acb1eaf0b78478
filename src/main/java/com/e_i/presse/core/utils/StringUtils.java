package com.e_i.presse.core.utils;

public final class StringUtils {
    private StringUtils() {}

    /** True for null and for "". */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
