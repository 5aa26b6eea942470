/*
 * Builds a Toast from the given text; setDefaultStyle makes it short and centred.
 */
package com.bramelio.wechatpay.plugin.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Stand-in for the WeChat pay plugin's toast helper, which can't be had here.
 */
public class ToastBuilder {

    private final Context context;
    private CharSequence text;
    private int duration;
    private int gravity;

    public ToastBuilder(Context context) {
        this.context = context;
    }

    public ToastBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public ToastBuilder setDefaultStyle() {
        duration = Toast.LENGTH_SHORT;
        gravity = Gravity.CENTER;
        return this;
    }

    public Toast create() {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        return toast;
    }
}
