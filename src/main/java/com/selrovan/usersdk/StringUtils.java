package com.selrovan.usersdk;

class StringUtils {

    /**
     * Null stays null.
     */
    static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * True for null, empty or whitespace only.
     */
    static boolean isBlank(String str) {
        // trim drops every character up to U+0020, so control characters count as blank.
        return str == null || str.trim().length() == 0;
    }
}
