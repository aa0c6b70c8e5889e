/*
 * Shows a title, a message and two buttons, and only the positive one starts work. Emptying runs
 * on an RxJava IO thread after the dialog is gone: it syncs the trash folder, deletes each stored
 * child by id, then syncs again. Nothing is reported on success.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.RestFSClient;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks before the trash is emptied; the selected account's trashed resources are then deleted for
 * good. A failure goes to the screens as a SmartDriveException event.
 */
public class DeleteConfirmationFragment extends DialogFragment {

    public static DeleteConfirmationFragment newInstance() {
        return new DeleteConfirmationFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is captured so the background work does not hold on to the
        // dialog's activity after it closes.
        Context context = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.cloud_empty_trash_title)
                .setMessage(R.string.cloud_empty_trash_message)
                .setPositiveButton(R.string.cloud_empty_trash, (dialog, which) -> emptyTrash(context))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void emptyTrash(Context context) {
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        // With no selected account the tap does nothing and shows nothing.
        if (account == null) {
            return;
        }
        // Errors of any kind are posted to EventBus; those that are not already a
        // SmartDriveException are wrapped with ErrorType.UNKNOWN.
        Completable.fromAction(() -> {
            RestFSClient client = account.getRestFsClient();
            String trash = SmartDriveCommunicator.getAliases().getTrash();
            // The trash is synced first so that the database read below lists its current
            // children.
            client.performResourceSync(null, trash, null);
            // Items are deleted one at a time. The first failure stops the loop, leaves the later
            // items in the trash and goes to the error handler.
            for (Resource trashed : new ResourceHelper(context).getChildren(account.getAccountId(), trash, SortOrder.NAME_ASC)) {
                client.performDeleteFromTrash(trashed.getResourceId());
            }
            // The second sync updates the stored trash after the deletes, so observing screens see
            // it emptied.
            client.performResourceSync(null, trash, null);
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, error -> EventBus.getDefault().post(error instanceof SmartDriveException ? error : new SmartDriveException(ErrorType.UNKNOWN, error)));
    }
}
