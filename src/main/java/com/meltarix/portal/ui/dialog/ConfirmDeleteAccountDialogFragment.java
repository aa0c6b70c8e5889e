/*
 * Confirmation dialog for removing an account. newInstance looks up the account's name through the
 * account provider client to fill the message, and stores the account id and a finish flag in the
 * arguments. On confirmation, removal starts on a new background thread. The hosting activity may
 * be finished at once, without waiting for the removal to complete.
 */
package com.meltarix.portal.ui.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.meltarix.portal.adapter.UserActionPerformer;
import com.meltarix.portal.android.mail.dialog.GenericDialogFragment;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

public class ConfirmDeleteAccountDialogFragment extends GenericDialogFragment {

    public static final String TAG = "dialog_delete_account";
    public static final String ACCOUNT_ID = "accountId";
    public static final String FINISH_ON_REMOVE = "finishOnRemove";

    private long accountId;
    private boolean finishOnRemove;

    /**
     * The name lookup runs on the calling thread while the dialog is being created; if the cursor
     * is null or has no row, the name placeholder in the message stays blank.
     */
    public static ConfirmDeleteAccountDialogFragment newInstance(long accountId, boolean finishOnRemove) {
        Context applicationContext = ComponentProvider.getApplicationComponent().getApplicationContext();
        ConfirmDeleteAccountDialogFragment fragment = new ConfirmDeleteAccountDialogFragment();
        String accountName = "";
        Cursor cursor = ComponentProvider.getApplicationComponent().getAccountProviderClient().getAccount(accountId);
        if (cursor != null) {
            // Only the first row is read; the cursor is closed whether or not a row was found.
            if (cursor.moveToFirst()) {
                accountName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();
        }
        // This overload takes already resolved strings, so the formatted message with the account
        // name is fixed at creation time rather than re-resolved later.
        Bundle args = GenericDialogFragment.getGenericArgsBundle(
                applicationContext.getString(R.string.dialog_confirm_delete_title),
                applicationContext.getString(R.string.account_delete_dlg_instructions_fmt, accountName),
                applicationContext.getString(android.R.string.ok),
                applicationContext.getString(android.R.string.cancel),
                true
        );
        args.putLong(ACCOUNT_ID, accountId);
        args.putBoolean(FINISH_ON_REMOVE, finishOnRemove);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountId = getArguments().getLong(ACCOUNT_ID);
        // Both values come from the arguments, so a recreated dialog still removes the right
        // account.
        finishOnRemove = getArguments().getBoolean(FINISH_ON_REMOVE);
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        // Removal runs on a plain thread so the click handler returns immediately; nothing waits
        // for it or reports its outcome here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new UserActionPerformer().removeAccount(accountId);
            }
        }).start();
        // Finishes the host right after starting removal, not after it completes; the isFinishing
        // check avoids finishing an activity that is already closing.
        if (finishOnRemove && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
