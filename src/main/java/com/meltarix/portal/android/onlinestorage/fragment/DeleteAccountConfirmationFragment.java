/*
 * Asks the user to confirm deleting an account and, on confirmation, deletes it through the host
 * API's account events. newInstance writes the account id and display name into the arguments
 * bundle. onCreate injects the account manager and reads both values back before onCreateDialog
 * uses them. When no accounts remain after the deletion, all JobScheduler jobs are cancelled and
 * the media backup service is stopped.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.mediabackup.MediaBackupService;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;

import javax.inject.Inject;

public class DeleteAccountConfirmationFragment extends DialogFragment {

    public static final String TAG = "DeleteAccountConfirmationFragment";

    private static final String ACCOUNT_UUID_EXTRA = "account.accountId";
    private static final String ACCOUNT_NAME_EXTRA = "account.name";

    @Inject
    OnlineStorageAccountManager onlineStorageAccountManager;

    private String accountId;
    private String accountName;

    public static DeleteAccountConfirmationFragment newInstance(AccountId id, String accountName) {
        DeleteAccountConfirmationFragment fragment = new DeleteAccountConfirmationFragment();
        Bundle bundle = new Bundle();
        // The id is stored as its string value, and onCreate reads it back as a plain String.
        bundle.putString(ACCOUNT_UUID_EXTRA, id.getValue());
        bundle.putString(ACCOUNT_NAME_EXTRA, accountName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onCreateDialog, because the positive button reads
        // onlineStorageAccountManager.
        ComponentProvider.getApplicationComponent().inject(this);
        // getArguments() is not null-checked, so the fragment must be created through newInstance.
        accountId = getArguments().getString(ACCOUNT_UUID_EXTRA);
        accountName = getArguments().getString(ACCOUNT_NAME_EXTRA);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.cloud_preferences_confirm_delete_account_title)
                .setMessage(getString(R.string.cloud_preferences_confirm_delete_account_message, accountName))
            .setPositiveButton(R.string.cloud_preferences_confirm_delete_account, (dialog, which) -> {
                // An empty or null id skips the deletion, but the dialog is still dismissed below.
                if (!TextUtils.isEmpty(accountId)) {

                    ComponentProvider.getApplicationComponent().getHostApi().getModuleAccountEvents().deleteAccount(accountId);

                    // The list is read right after deleteAccount returns, so the cleanup runs only
                    // if the deletion is already reflected in the account manager at that moment.
                    if (onlineStorageAccountManager.getListOfAccounts().isEmpty()) {
                        cancelScheduledServices();
                    }
                }
                dialog.dismiss();
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());

        return builder.create();
    }

    private void cancelScheduledServices() {
        // On devices below API 24 (N) the job cancellation is skipped, and only the media backup
        // service is stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = getContext().getSystemService(JobScheduler.class);
            jobScheduler.cancelAll();
        }

        MediaBackupService.stopService(getContext());
    }
}
