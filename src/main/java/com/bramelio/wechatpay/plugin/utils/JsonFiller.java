/*
 * Copies each declared field of an object into a JSON object under the field's own name, skipping
 * a field only when it is blank and listed in PluginConfig.optionalFields.
 */
package com.bramelio.wechatpay.plugin.utils;

import com.bramelio.wechatpay.plugin.config.PluginConfig;

import java.lang.reflect.Field;

import org.json.JSONObject;

public final class JsonFiller {

    public static void fillJson(Object obj, JSONObject jsonObj) {

        Field[] declaredFields = obj.getClass().getDeclaredFields();
        try {
            for (Field f : declaredFields) {
                String key = f.getName();

                // 可选字段为空时不写入
                if (QueryParser.isBlank((String) f.get(obj)) && PluginConfig.optionalFields.contains(key)) {
                    continue;
                } else {
                    jsonObj.put(key, (String) f.get(obj));
                }
            }
        } catch (Exception e) {
            // This is reached when a field is not a String or cannot be read; entries already put
            // stay in the JSON object.
            throw new RuntimeException(e);
        }
    }
}
