/*
 * Progress dialog whose theme, layout and message view are looked up by name at runtime; touching
 * outside it does not cancel it.
 */
package com.selrovan.usersdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * 提供加载提示框
 */
class LoadingDialog extends Dialog {

    LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "YYHProgressDialog"));
        this.setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_progress"));
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns this for chaining. The layout must contain a yyh_dialog_msg view.
     */
    public LoadingDialog setMessage(String msg) {
        TextView msgView = (TextView) this.findViewById(ResourceUtils.getId(getContext(), "yyh_dialog_msg"));
        msgView.setText(msg);
        return this;
    }
}
