/*
 * Turns a query string into a map of names to URL-decoded values, and declares a native constant
 * lookup. parseQuery hands each finished segment to addParam, which rejects an empty name and
 * makes the whole parse return null.
 */
package com.bramelio.wechatpay.plugin.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PluginTools {
    public static native String getConstant(String key);


    /**
     * 对请求报文中的各个参数解析后存入map以备后续使用
     * <p/>
     * 逐个字符扫描：遇到&时保存当前参数；读取参数名时遇到=则转入读取参数值，
     * 此时adjustingName为false，之后的字符都拼接为参数值。
     *
     * @param query 待解码的字符串
     * @return 解码后的映射表，格式错误时返回null
     */
    public static HashMap parseQuery(String query) {
        HashMap<String, String> result = new HashMap<String, String>();
        int len = query.length();
        boolean adjustingName = true;
        String name = null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char c = query.charAt(i);
            if (c == '&') {
                // An empty segment fails here, so "a=1&&b=2" or "=x&b" makes the result null.
                if (!addParam(sb, adjustingName, name, result)) {
                    return null;
                }
                sb.setLength(0);
                adjustingName = true;
            } else if (adjustingName) {
                if (c == '=') {
                    name = sb.toString();
                    sb.setLength(0);
                    adjustingName = false;
                } else {
                    sb.append(c);
                }
            } else {
                // Once the value has started, "=" is kept as text, so "a=b=c" maps a to "b=c".
                sb.append(c);
            }
        }
        // This flushes the last segment; an empty query, or one ending in "&", leaves an empty
        // name buffer and returns null.
        if (!addParam(sb, adjustingName, name, result)) {
            return null;
        }
        return result;
    }

    /**
     * A segment without "=", such as "b", is stored as b -> "". Names are not decoded, and a
     * repeated name keeps its last value.
     */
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
            params.put(name, decodeValue(sb.toString()));
        }
        return true;
    }


    /**
     * Returns "" if UTF-8 is unsupported; a malformed "%" escape makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    private static String decodeValue(String value) {
        String valStr = "";
        try {
            valStr = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return valStr;
    }
}
