package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Tells of a new private letter; "查看" opens the letters page of the account centre.
 */
class PersonalDialog extends Dialog {

    PersonalDialog(final Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_personal"));

        ((TextView) findViewById(ResourceUtils.getId(context, "yyh_personal_message"))).setText("您收到一条新私信");
        // Opening the letters page also dismisses; the close button only dismisses.
        findViewById(ResourceUtils.getId(context, "yyh_personal_view")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the dialog does not stay over the account centre.
                dismiss();
                // page 2 is the message tab, sub page 1 the private letters
                AccountManager.openYYHAccountCenter(context, 2, 1);
            }
        });
        findViewById(ResourceUtils.getId(context, "yyh_personal_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
