/*
 * Offers null-aware string checks and a query-string parser with the same scanning as
 * PluginTools.parseQuery, except that values are decoded through UrlDecoder. Each "&"-separated
 * segment goes to addParam, which stores a name with its decoded value, or a bare name with "",
 * and fails on an empty name.
 */
package com.bramelio.wechatpay.plugin.utils;

import java.util.HashMap;
import java.util.Map;

public final class QueryParser {

    public static boolean isBlank(String text) {
        // Text of only whitespace counts as blank, so "  " is blank here but not empty for
        // isEmpty.
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; a null and a non-null string are not.
        return a == b || (a != null && a.equals(b));
    }

    private static boolean addParam(StringBuilder sb, boolean noName, String name, Map params) {
        if (noName) {
            String allName = sb.toString();
            if (allName.length() == 0) {
                return false;
            }
            params.put(allName, "");
        } else {
            if (name.length() == 0) {
                return false;
            }
            // A value of "a%20b" or "a+b" is stored as "a b".
            params.put(name, UrlDecoder.decodeValue(sb.toString()));
        }
        return true;
    }

    /**
     * 对请求报文中的各个参数解析后存入map以备后续使用
     *
     * @param query 待解码的字符串
     * @return 解码后的映射表，格式错误时返回null
     */
    public static HashMap parseQuery(String query) {
        HashMap<String, String> result = new HashMap<String, String>();
        int len = query.length();
        StringBuilder sb = new StringBuilder();
        String name = null;
        boolean adjustingName = true;
        for (int i = 0; i < len; i++) {
            char c = query.charAt(i);
            if (c == '&') {
                // An empty segment or empty name fails at once: "a&&b" and "=x&b" both return
                // null.
                if (!addParam(sb, adjustingName, name, result)) {
                    return null;
                }
                sb.setLength(0);
                adjustingName = true;
                continue;
            }

            if (adjustingName) {
                if (c == '=') {
                    name = sb.toString();
                    sb.setLength(0);
                    adjustingName = false;
                } else {
                    sb.append(c);
                }
            } else {
                sb.append(c);
            }
        }
        // This flushes the last segment; "" or "a=1&" reaches it with an empty buffer and gives
        // null.
        if (!addParam(sb, adjustingName, name, result)) {
            return null;
        }
        return result;
    }

}
