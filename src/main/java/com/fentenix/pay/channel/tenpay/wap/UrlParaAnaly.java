/*
 * Parses query strings by hand with split. URLPara builds a map of the key=value pairs after the
 * first '?' and returns one value from it, and UrlPage returns the part before that '?'. Both
 * lowercase the whole URL first, so keys, values and the returned page come out lowercase, and a
 * Para containing capitals never matches.
 */
package com.fentenix.pay.channel.tenpay.wap;

import java.util.HashMap;
import java.util.Map;

public class UrlParaAnaly {

    /**
     * 获取URL中指定参数的值
     *
     * @param URL
     *            如 url.do?id=1&tt=ss
     * @param Para
     *            参数名
     * @return 参数值，不存在时为null
     */
    public static String URLPara(String URL, String Para) {
        Map<String, String> mapRequest = new HashMap<String, String>();
        String[] arrSplit = null;
        String strUrlParam = null;
        // 每个键值为一组
        String[] arrSplitEqual = null;
        URL = URL.trim().toLowerCase();
        arrSplit = URL.split("[?]");
        if (URL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strUrlParam = arrSplit[1];
                }
            }
        }
        if (strUrlParam == null)
            return null;

        // For example, "x?pay_result=0&k" gives the map {pay_result:"0", k:""}.
        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            // Only the first two pieces are kept, so "a=b=c" maps a to b, while a bare "flag" maps
            // to an empty string.
            arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (arrSplitEqual[0] != "")
                    // 只有参数没有值，值记为空串
                    mapRequest.put(arrSplitEqual[0], "");
            }
        }
        // The method also returns null when the key is absent from the map.
        if (Para == null)
            return null;
        return mapRequest.get(Para);
    }

    /**
     * 获取URL页面
     */
    public static String UrlPage(String URL) {
        String strPage = null;
        String[] arrSplit = null;
        URL = URL.trim().toLowerCase();
        arrSplit = URL.split("[?]");
        if (URL.length() > 0) {
            // A URL without '?' yields null rather than the whole URL.
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

}
