/*
 * One dialog serves two jobs, chosen by its arguments. The rename factory stores a resource id and
 * the current name, while the create-folder factory stores neither; apply later calls
 * performRename or performCreateFolder depending on whether a resource id is present.
 * onCreateDialog prefills the fields through ResourceNameUiLogic only when a name was given. The
 * OK button passes the reassembled name to apply. apply checks the name and the selected account
 * on the calling thread, then runs the RestFS call on the io scheduler.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Renames a resource or creates a folder in the folder given, through the selected account's
 * RestFS client; a failure goes to the screens as a SmartDriveException event.
 */
public class NameDialogFragment extends DialogFragment {

    /**
     * These keys index the fragment's arguments bundle. The framework keeps that bundle when it
     * recreates the fragment.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_NAME = "name";
    private static final String ARG_RESOURCE_ID = "resourceId";
    private static final String ARG_FOLDER = "folder";
    private static final String ARG_BROWSABLE = "browsable";

    /**
     * It has no fields, so it only supplies the split and join of name and extension used below.
     */
    private final ResourceNameUiLogic uiLogic = new ResourceNameUiLogic();

    public static NameDialogFragment newRenameInstance(Context context, String name, String resourceId, String folderPath,
                                                       boolean isBrowsable) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(R.string.cloud_rename));
        args.putString(ARG_NAME, name);
        args.putString(ARG_RESOURCE_ID, resourceId);
        args.putString(ARG_FOLDER, folderPath);
        args.putBoolean(ARG_BROWSABLE, isBrowsable);
        NameDialogFragment fragment = new NameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static NameDialogFragment newCreateFolderInstance(Context context, String folderPath) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(R.string.cloud_enter_folder_name));
        args.putString(ARG_FOLDER, folderPath);
        args.putBoolean(ARG_BROWSABLE, true);
        NameDialogFragment fragment = new NameDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The view is inflated without a parent because the AlertDialog gives it one through
        // setView.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.cloud_dialog_rename, null);
        EditText name = layout.findViewById(R.id.dialog_new_name);
        TextView extension = layout.findViewById(R.id.dialog_extension);
        // Create-folder instances carry no name, so the field starts empty.
        if (args.getString(ARG_NAME) != null) {
            uiLogic.setUiState(args.getString(ARG_NAME), args.getBoolean(ARG_BROWSABLE), name, extension);
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> apply(requireContext(), args, uiLogic.getFullName(name, extension)))
                .setNegativeButton(R.string.cloud_alert_abort, null)
                .create();
    }

    private static void apply(Context context, Bundle args, String newName) {
        OnlineStorageAccount account = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().getSelectedAccount();
        // This check comes before the account check, so a toast shows even with no account. A
        // cleared file name arrives here without its extension, because getFullName drops the
        // extension for a blank name.
        if (newName.trim().isEmpty()) {
            Toast.makeText(context, R.string.cloud_error_empty_name_not_allowed, Toast.LENGTH_LONG).show();
            return;
        }
        // With no selected account, nothing is sent and no message is shown.
        if (account == null) {
            return;
        }
        // These are read on the calling thread and captured by the action that runs on the io
        // thread.
        String resourceId = args.getString(ARG_RESOURCE_ID);
        String folder = args.getString(ARG_FOLDER);
        // fromAction defers the call until subscribe, and subscribeOn moves it to the io
        // scheduler. Success does nothing here. On error, a SmartDriveException is posted as it
        // is, and any other error is wrapped as UNKNOWN with the original error as its cause.
        Completable.fromAction(() -> {
            if (resourceId != null) {
                account.getRestFsClient().performRename(resourceId, folder, newName);
            } else {
                account.getRestFsClient().performCreateFolder(folder, newName);
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, error -> EventBus.getDefault().post(error instanceof SmartDriveException ? error
                : new SmartDriveException(ErrorType.UNKNOWN, error)));
    }
}
