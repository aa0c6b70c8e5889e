/*
 * newInstance puts the position, resource name and target path into the arguments and keeps the
 * performer in a plain field outside them. onCreateDialog reads those arguments to build an
 * AlertDialog whose two buttons both call resolveConflict with the stored position: true to
 * replace the existing resource, false to skip it.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer;
import com.meltarix.portal.android.onlinestorage.module.R;

/**
 * Asks whether a copied or moved resource replaces the one of the same name in the target folder
 * or is skipped, and tells the operation.
 */
public class TargetOperationConflictResolutionDialogFragment extends DialogFragment {

    /**
     * Handed back unchanged to resolveConflict, so the performer can match the answer to the right
     * conflicting item.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_NAME = "name";
    private static final String ARG_PATH = "path";

    /**
     * Set only by newInstance and never read from the arguments.
     */
    private GenericTargetOperationPerformer performer;

    public static TargetOperationConflictResolutionDialogFragment newInstance(GenericTargetOperationPerformer performer, int position,
                                                                              String resourceName, String path) {
        TargetOperationConflictResolutionDialogFragment fragment = new TargetOperationConflictResolutionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_NAME, resourceName);
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        // The operation lives as long as its screen, so the dialog keeps it over rotation.
        fragment.setRetainInstance(true);
        fragment.performer = performer;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        int position = args.getInt(ARG_POSITION);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.cloud_dialog_conflict)
                .setMessage(getString(R.string.cloud_target_conflict_text, args.getString(ARG_NAME), args.getString(ARG_PATH)))
                .setPositiveButton(R.string.cloud_dialog_insert_conflict, (dialog, which) -> performer.resolveConflict(position, true))
                .setNegativeButton(R.string.cloud_target_conflict_skip, (dialog, which) -> performer.resolveConflict(position, false))
                .setCancelable(false)
                .create();
    }
}
