/*
 * Builds the switch-account dialog from named resources, and its list's empty view reads 加载中 until
 * setAccounts supplies the data. setAccounts keeps the given list and shows one display name per
 * account in the same order. That way, a row position passed to the item-click listener maps back
 * through getAccount to the same Account.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub-accounts to switch to; the list is empty until setAccounts brings the server's
 * answer.
 */
class AccountListDialog extends Dialog {
    private ListView listView;
    private TextView emptyView;
    /**
     * It starts empty, so getAccount called before setAccounts throws IndexOutOfBoundsException
     * rather than a null dereference.
     */
    private List<Account> accounts = new ArrayList<Account>();

    AccountListDialog(Activity context) {
        super(context, ResourceUtils.getStyleId(context, "YYHAlertDialog"));
        setContentView(ResourceUtils.getLayoutId(context, "yyh_dialog_account_list"));

        listView = (ListView) findViewById(ResourceUtils.getId(context, "yyh_account_list"));
        emptyView = (TextView) findViewById(ResourceUtils.getId(context, "yyh_account_list_empty"));
        emptyView.setText("加载中...");
        listView.setEmptyView(emptyView);
        findViewById(ResourceUtils.getId(context, "yyh_account_list_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    void setAccounts(List<Account> accounts) {
        // The list is kept, not copied, and its order must stay the same as the adapter rows for
        // getAccount to return the tapped account.
        this.accounts = accounts;
        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            // The nickname is shown when present; a null or empty nickname falls back to the user
            // name.
            names.add(TextUtils.isEmpty(account.nickName) ? account.userName : account.nickName);
        }
        // Once data has arrived, an empty list reads 暂无可切换的账号 instead of 加载中.
        emptyView.setText("暂无可切换的账号");
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    Account getAccount(int position) {
        return accounts.get(position);
    }
}
