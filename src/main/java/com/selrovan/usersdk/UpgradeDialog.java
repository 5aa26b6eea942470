/*
 * Builds an upgrade prompt whose message and button text the caller sets. The button tries to open
 * the market client's details page through a market URI and then dismisses. The close button
 * cancels instead, so a cancel listener fires only on close.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks the user to install or update the market client; the button opens its store page.
 */
class UpgradeDialog extends Dialog {
    private final Activity activity;
    private TextView messageView;
    private Button button;

    UpgradeDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        this.activity = context;
        setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_upgrade"));

        messageView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_upgrade_message"));
        button = (Button) findViewById(ResourceUtils.getId(context, "yyh_upgrade_button"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketPage();
                // The dialog is dismissed whether or not the page opened.
                dismiss();
            }
        });
        findViewById(ResourceUtils.getId(context, "yyh_upgrade_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    void setMessage(String message) {
        messageView.setText(message);
    }

    void setButtonText(String text) {
        button.setText(text);
    }

    private void openMarketPage() {
        // If no installed app handles this market URI, startActivity throws
        // ActivityNotFoundException and a toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.yingyonghui.market"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GlobalUtils.showToast(activity, "未找到应用商店");
        }
    }
}
