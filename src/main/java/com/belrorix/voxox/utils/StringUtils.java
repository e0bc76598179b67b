/*
 * Trims a string for callers that need a non-null result.
 */
package com.belrorix.voxox.utils;

/**
 * Small string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The string without leading and trailing white space; null gives "".
     */
    public static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
