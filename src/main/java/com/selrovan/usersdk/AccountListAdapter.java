/*
 * Feeds a list view with at most three remembered accounts and turns taps on a row's name or
 * delete icon into callbacks. getView tags each row's name and delete views with the row position,
 * and the single clickListener reads that tag back to find the account. Deleting removes the entry
 * from the held list itself, refreshes the rows, writes the list back through
 * SavedAccount.saveAccountList and reports through the listener when no accounts remain.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 记住的账号选择列表的适配器
 */
class AccountListAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so deletions made here change the caller's list too.
     */
    private List<SavedAccount> accounts;
    private AccountListener listener;

    AccountListAdapter(List<SavedAccount> accounts) {
        this.accounts = accounts;
    }

    void setListener(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (accounts == null) {
            return 0;
        }
        // Only the first three entries are shown: five saved accounts give a count of 3, and two
        // give 2.
        return accounts.size() >= 3 ? 3 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    public SavedAccount getAccount(int position) {
        // Returns null for a position past the end instead of throwing.
        if (accounts == null || accounts.size() <= position) {
            return null;
        }
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceUtils.getLayoutId(parent.getContext(), "yyh_item_account"), parent, false);
            holder.nameView = ((TextView) view.findViewById(ResourceUtils.getId(parent.getContext(), "tv_account")));
            holder.deleteView = ((ImageView) view.findViewById(ResourceUtils.getId(parent.getContext(), "iv_delete")));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SavedAccount account = getAccount(position);

        if (account != null) {
            // Tags are set again on every bind, so a recycled row reports its current position,
            // not the one it was inflated for.
            holder.nameView.setTag(position);
            holder.nameView.setText(account.accountName);
            holder.nameView.setOnClickListener(clickListener);

            holder.deleteView.setTag(position);
            holder.deleteView.setOnClickListener(clickListener);
        }

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = v.getContext();
            if (v.getId() == ResourceUtils.getId(context, "iv_delete")) {
                int position = (Integer) v.getTag();
                // Removing shifts later entries up, so a fourth saved account that the cap in
                // getCount hid now becomes visible.
                accounts.remove(position);
                notifyDataSetChanged();
                SavedAccount.saveAccountList(context, accounts);
                if (accounts.size() == 0 && listener != null) {
                    listener.onAccountsEmpty();
                }
            } else if (v.getId() == ResourceUtils.getId(context, "tv_account")) {
                if (listener != null) {
                    int position = (Integer) v.getTag();
                    // Both the name and the hint of the tapped row are passed on, so the listener
                    // gets the hint stored alongside the name.
                    listener.onAccountSelected(accounts.get(position).accountName, accounts.get(position).accountHint);
                }
            }
        }
    };

    class ViewHolder {
        TextView nameView;
        ImageView deleteView;
    }

    interface AccountListener {
        void onAccountSelected(String accountName, String accountHint);

        void onAccountsEmpty();
    }
}
