/*
 * Lists account addresses in a vertical LinearLayout built in code. The account to mark comes from
 * update() or, failing that, from the default account, and -1 means none. showAccounts rebuilds
 * the rows from the available accounts each time. The shown account goes in bold at the top; the
 * other accounts are added in their given order only when the argument allows it.
 */
package com.meltarix.portal.ui.account;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.injection.ComponentProvider;

/**
 * The drawer's header: the signed-in accounts' addresses, the shown account's in bold.
 */
public class AccountListFragment extends Fragment {
    private static final String ARG_ALL_ACCOUNTS = "allAccounts";

    private LinearLayout accountList;
    /**
     * -1 means no account chosen yet. onCreateView then falls back to the default account. An id
     * set by update() before the view exists is kept instead.
     */
    private long accountId = -1;

    /**
     * @param allAccounts whether the other accounts are listed below the shown one
     */
    public static AccountListFragment newInstance(boolean allAccounts) {
        AccountListFragment fragment = new AccountListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ALL_ACCOUNTS, allAccounts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountList = new LinearLayout(requireContext());
        accountList.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        accountList.setPadding(padding, padding, padding, padding);
        if (accountId == -1) {
            Account defaultAccount = ComponentProvider.getApplicationComponent().getPreferences().getDefaultAccount();
            accountId = defaultAccount == null ? -1 : defaultAccount.getId();
        }
        showAccounts();
        return accountList;
    }

    /**
     * Before onCreateView the new id is only stored, and onCreateView then uses it instead of the
     * default account.
     */
    public void update(long accountId) {
        this.accountId = accountId;
        if (accountList != null) {
            showAccounts();
        }
    }

    private void showAccounts() {
        // Example: accounts 1, 2 and 3, with 2 shown. With all accounts listed, 1 goes to index 0,
        // then 2 is inserted at 0 and 3 is appended, giving 2, 1, 3. Without them only 2 is
        // listed. With no match (-1), that leaves an empty header.
        accountList.removeAllViews();
        boolean allAccounts = requireArguments().getBoolean(ARG_ALL_ACCOUNTS);
        for (Account account : ComponentProvider.getApplicationComponent().getPreferences().getAvailableAccounts()) {
            boolean shown = account.getId() == accountId;
            if (shown || allAccounts) {
                TextView address = new TextView(requireContext());
                address.setText(account.getEmail());
                address.setTypeface(null, shown ? Typeface.BOLD : Typeface.NORMAL);
                accountList.addView(address, shown ? 0 : accountList.getChildCount());
            }
        }
    }
}
