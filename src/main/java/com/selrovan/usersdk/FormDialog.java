/*
 * Builds a dialog around one WidgetYYHFormView, and the same style value sets both the form's use
 * type and the title. Submit needs a listener, then runs the form's own input checks, and only
 * then passes the button and form to the listener. Submit never dismisses the dialog, so closing
 * it after a good submit is left to the listener. Outside touches do not close it; the close
 * button dismisses it.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * One form of the account tab in a dialog; the style is a WidgetYYHFormView use type. Submit
 * reaches the listener only when the form's input passes its checks.
 */
class FormDialog extends Dialog {

    /**
     * Receives the submit button and the form, whose contents have already passed
     * checkInputContents.
     */
    interface FormListener {
        void onSubmit(View view, WidgetYYHFormView widget);
    }

    private WidgetYYHFormView formView;
    private FormListener listener;

    FormDialog(Activity context, int style) {
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_form"));
        setCanceledOnTouchOutside(false);

        TextView titleView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_form_title"));
        titleView.setText(getTitle(style));
        formView = (WidgetYYHFormView) findViewById(ResourceUtils.getId(context, "yyh_form_view"));
        formView.setUseType(style);

        findViewById(ResourceUtils.getId(context, "yyh_form_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked first, so while none is set the form's checks never run.
                if (listener != null && formView.checkInputContents()) {
                    listener.onSubmit(v, formView);
                }
            }
        });
        findViewById(ResourceUtils.getId(context, "yyh_form_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Maps each known use type to its title; for example, USE_TYPE_CHANGE_PWD gives 修改密码.
     */
    private static String getTitle(int style) {
        switch (style) {
            case WidgetYYHFormView.USE_TYPE_BINDING_PHONE:
                return "绑定手机";
            case WidgetYYHFormView.USE_TYPE_REBINDING_PHONE:
                return "绑定新手机";
            case WidgetYYHFormView.USE_TYPE_CHANGE_PWD:
                return "修改密码";
            case WidgetYYHFormView.USE_TYPE_VERIFY_PHONE:
                return "验证原手机";
            case WidgetYYHFormView.USE_TYPE_SET_PASSWORD:
                return "设置密码";
            default:
                // An unknown style gets a blank title but is still passed to setUseType.
                return "";
        }
    }

    /**
     * Returns this for chaining, e.g. new FormDialog(a, type).setOnSubmitListener(l).show().
     */
    FormDialog setOnSubmitListener(FormListener listener) {
        this.listener = listener;
        return this;
    }
}
