/*
 * Keeps remembered accounts as one delimited string stored through SpUtils under a single key.
 * saveAccount loads the list, updates the entry with the same name or appends a new one, and
 * writes the whole list back. loadAccounts parses the string, skips entries that fail to parse and
 * sorts the rest newest login first. Accounts are matched by name only.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 缓存记住的账号
 */
class SavedAccount {
    String accountName;
    String accountHint;
    long lastLoginTime;

    @Override
    public String toString() {
        return accountName + "-" + lastLoginTime;
    }

    public static void saveAccount(Context context, SavedAccount account) {
        if (account == null) {
            return;
        }

        // loadAccounts returns null when nothing is stored, which is why a new list is created
        // below.
        List<SavedAccount> accounts = loadAccounts(context);
        boolean add = true;

        if (accounts != null) {
            for (SavedAccount saved : accounts) {
                // A known name keeps its place in the list and takes the new time and hint.
                if (account.equals(saved)) {
                    saved.lastLoginTime = account.lastLoginTime;
                    saved.accountHint = account.accountHint;
                    add = false;
                    break;
                }
            }
        } else {
            accounts = new ArrayList<SavedAccount>();
        }

        if (add) {
            accounts.add(account);
        }

        saveAccountList(context, accounts);
    }

    public static void saveAccountList(Context context, List<SavedAccount> accounts) {
        StringBuilder jsons = new StringBuilder();
        if (accounts != null && accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                SavedAccount account = accounts.get(i);
                // Each entry is stored as "name-hint-time", with entries joined by ';'. '%', '-'
                // and ';' in a name or hint are written as %25, %2D and %3B so the split finds them.
                jsons.append(escape(account.accountName) + "-" + escape(account.accountHint) + "-" + account.lastLoginTime);

                if (i != accounts.size() - 1) {
                    jsons.append(";");
                }
            }
        }
        // An empty or null list writes an empty string, which loadAccounts reads back as null.
        SpUtils.putString(context, "yyh_saved_input_account_info", jsons.toString());
    }

    public static List<SavedAccount> loadAccounts(Context context) {
        List<SavedAccount> accounts = null;
        String jsons = SpUtils.getString(context, "yyh_saved_input_account_info", "");
        if (!TextUtils.isEmpty(jsons)) {
            String[] accountInfos = jsons.split(";");
            accounts = new ArrayList<SavedAccount>();
            for (int i = 0; i < accountInfos.length; i++) {
                try {
                    String accountInfo = accountInfos[i];
                    // Escaping keeps '-' out of names and hints, so a valid entry splits into
                    // exactly three parts. A short or non-numeric entry throws and is skipped by
                    // the catch.
                    String[] results = accountInfo.split("-");
                    SavedAccount account = new SavedAccount();
                    account.accountName = unescape(results[0]);
                    account.accountHint = unescape(results[1]);
                    account.lastLoginTime = Long.valueOf(results[2]);
                    accounts.add(account);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(accounts, new LastLoginComparator());
        }
        return accounts;
    }

    private static String escape(String s) {
        // String.valueOf stores a null name or hint as the text null. % is replaced first so the
        // codes added afterward are not escaped again. For example, name a-b with hint x and time
        // 100 becomes a%2Db-x-100.
        return String.valueOf(s).replace("%", "%25").replace("-", "%2D").replace(";", "%3B");
    }

    private static String unescape(String s) {
        // Codes are undone in reverse order with %25 last, so an original %2D, stored as %252D,
        // decodes back to %2D rather than to -.
        return s.replace("%3B", ";").replace("%2D", "-").replace("%25", "%");
    }

    static class LastLoginComparator implements Comparator {
        public int compareAccounts(SavedAccount lhs, SavedAccount rhs) {
            // A larger lastLoginTime sorts first: lhs 200 against rhs 100 gives -1, so lhs comes
            // before rhs.
            return lhs.lastLoginTime - rhs.lastLoginTime > 0 ? -1 : 1;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareAccounts((SavedAccount) lhs, (SavedAccount) rhs);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SavedAccount) {
            // Hint and login time are ignored in this comparison.
            return accountName.equals(((SavedAccount) o).accountName);
        } else {
            return super.equals(o);
        }
    }
}
