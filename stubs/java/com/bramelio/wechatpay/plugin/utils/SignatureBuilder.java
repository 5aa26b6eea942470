package com.bramelio.wechatpay.plugin.utils;

import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

/**
 * Stand-in for the WeChat pay plugin's text-to-sign builder, which can't be had here: the fields of
 * the params as name=value pairs joined by '&', in name order. A blank optional field is left out;
 * a blank required field gives null.
 */
public final class SignatureBuilder {

    public static String buildSignMessage(RequestParams params, Collection<String> optionalFields) {
        Field[] fields = params.getClass().getDeclaredFields();
        Arrays.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        try {
            for (Field field : fields) {
                String value = (String) field.get(params);
                if (QueryParser.isBlank(value)) {
                    if (optionalFields.contains(field.getName())) {
                        continue;
                    }
                    return null;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(field.getName()).append('=').append(value);
            }
        } catch (IllegalAccessException e) {
            return null;
        }
        return sb.toString();
    }
}
