/*
 * Builds a dialog with a title, content, an optional link line, and a 不再提醒 check box shown only
 * for TYPE_CP_NOTIFY. The setters return this for chaining. setLink shows the link, and a tap
 * opens it in YYHWebActivity under the dialog's current title. Before closing, dismiss saves false
 * under key_if_show_cp_notification_dialog if the box is visible and checked; this covers the
 * close button and the link tap, which both call dismiss.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Shows a notice or a letter. A polled CP notice (TYPE_CP_NOTIFY) offers "不再提醒", which turns
 * off the repeated notice dialog that NotificationHelper checks.
 */
class NotificationDialog extends Dialog {
    /**
     * Type value that shows the check box; every other type hides it.
     */
    static final int TYPE_CP_NOTIFY = 10100;

    /**
     * The activity is kept to launch the web page and to write the preference.
     */
    private final Activity activity;
    private TextView titleView;
    private TextView contentView;
    private TextView linkView;
    private CheckBox remindBox;

    NotificationDialog(Activity context, int type) {
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        this.activity = context;
        setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_notification"));

        titleView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_notification_title"));
        contentView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_notification_content"));
        linkView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_notification_link"));
        remindBox = (CheckBox) findViewById(ResourceUtils.getId(context, "yyh_notification_remind"));
        // The link line starts hidden until setLink gets a non-empty link.
        linkView.setVisibility(View.GONE);
        remindBox.setVisibility(type == TYPE_CP_NOTIFY ? View.VISIBLE : View.GONE);

        findViewById(ResourceUtils.getId(context, "yyh_notification_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    NotificationDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    NotificationDialog setContent(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * An empty link leaves the link line hidden; a tap opens the link in the SDK's web page.
     */
    NotificationDialog setLink(final String link) {
        // A null or empty link hides the line, including one shown by an earlier call.
        if (TextUtils.isEmpty(link)) {
            linkView.setVisibility(View.GONE);
            return this;
        }
        linkView.setText(link);
        linkView.setVisibility(View.VISIBLE);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read at tap time, so a setTitle after setLink still sets the web
                // page's title.
                YYHWebActivity.launch(activity, link, titleView.getText().toString());
                dismiss();
            }
        });
        return this;
    }

    @Override
    public void dismiss() {
        // Only a visible, checked box writes the preference; otherwise nothing is saved, so this
        // never turns notices back on.
        if (remindBox.getVisibility() == View.VISIBLE && remindBox.isChecked()) {
            SpUtils.putBoolean(activity, "key_if_show_cp_notification_dialog", false);
        }
        super.dismiss();
    }
}
