/*
 * Builds a RequestParams from a query string by copying each parsed value into the declared field
 * of the same name. Fields with no matching key keep their defaults, and null stands for any parse
 * or assignment failure.
 */
package com.bramelio.wechatpay.plugin.utils;

import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class RequestParamsParser {
    public static RequestParams parseParams(String s) {
        RequestParams requestParams = new RequestParams();
        try {
            // A malformed query gives a null map, and then a null result.
            HashMap<String, String> queryMap = QueryParser.parseQuery(s);
            if (queryMap == null) {
                return null;
            }
            // 反射写法
            Field[] declaredFields = requestParams.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                String fieldName = field.getName();
                // Keys must equal the field name exactly, case included.
                for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                    if (QueryParser.isEqual(fieldName, entry.getKey())) {
                        field.set(requestParams, entry.getValue());
                        break;
                    }
                }
            }

        } catch (IllegalAccessException ignored) {
            return null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
        return requestParams;
    }
}
