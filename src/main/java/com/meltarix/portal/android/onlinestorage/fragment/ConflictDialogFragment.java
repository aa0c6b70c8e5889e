/*
 * Shows a confirmation dialog when files picked for upload clash with existing items, then starts
 * the upload or cancels it. newInstance flattens the picked URIs, a map from each clashing URI to
 * a name, and the parent key into the arguments bundle. onCreate rebuilds a set and a map from
 * that bundle, and onCreateDialog chooses the message and buttons by comparing their sizes.
 * Accepting builds one Source.Manual per URI and passes the list to the FileUploader, which the
 * host must set with setFileUploader before any button is pressed. Cancelling writes the URIs back
 * to DataHelper.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.utils.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ConflictDialogFragment extends DialogFragment {

    public static final String TAG = "ConflictDialogFragment";
    private static final String ARGUMENT_ITEMS = "items";
    private static final String ARGUMENT_DUPES_KEYS = "dupesKeys";
    private static final String ARGUMENT_DUPES_VALUES = "dupesValues";
    private static final String ARGUMENT_PARENT_KEY = "parent";

    /**
     * This flag lives only in the field, not in the arguments. setRetainInstance(true) in
     * newInstance keeps this instance, and with it this flag and fileUploader, across
     * configuration changes.
     */
    private boolean shouldFinishCurrentActivity;
    private Set<Uri> items;
    private Map<Uri, String> duplicates;
    private String parentKey;
    private FileUploader fileUploader;

    public static ConflictDialogFragment newInstance(List<Uri> uraList, Map<Uri, String> duplicates, final String parent, boolean shouldFinishCurrentActivity) {
        ConflictDialogFragment dialogFragment = new ConflictDialogFragment();
        dialogFragment.shouldFinishCurrentActivity = shouldFinishCurrentActivity;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARGUMENT_ITEMS, new ArrayList<>(uraList));
        bundle.putString(ARGUMENT_PARENT_KEY, parent);

        // A Bundle holds lists, not maps, so the map is split into two parallel lists whose
        // indexes line up: key i pairs with value i.
        ArrayList<Uri> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        for (Map.Entry<Uri, String> entry : duplicates.entrySet()) {
            keys.add(entry.getKey());
            values.add(entry.getValue());
        }
        bundle.putParcelableArrayList(ARGUMENT_DUPES_KEYS, keys);
        bundle.putStringArrayList(ARGUMENT_DUPES_VALUES, values);

        dialogFragment.setArguments(bundle);
        dialogFragment.setRetainInstance(true);

        return dialogFragment;
    }

    /**
     * Initialize
     * @param savedInstanceState instance state bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The HashSet drops repeated URIs, so items.size() counts distinct files; for example,
            // the list [a, a, b] gives a size of 2.
            items = new HashSet<>(getArguments().getParcelableArrayList(ARGUMENT_ITEMS));
            duplicates = new HashMap<>();
            List<Uri> keys = getArguments().getParcelableArrayList(ARGUMENT_DUPES_KEYS);
            List<String> values = getArguments().getStringArrayList(ARGUMENT_DUPES_VALUES);
            // Rebuilds the map by zipping the two lists by index; if a URI appears twice, the
            // later name wins because put overwrites.
            for (int i = 0; i < keys.size(); i++) {
                duplicates.put(keys.get(i), values.get(i));
            }
            parentKey = getArguments().getString(ARGUMENT_PARENT_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.cloud_dialog_conflict);
        // There are three cases: exactly one picked file, which is named in the message; some but
        // not all files clashing, for example 2 of 5, with an option to skip the clashing ones; or
        // every file clashing.
        if (items.size() == 1) {
            builder.setMessage(getString(R.string.cloud_dialog_conflict_one_file_text,
                ResourceHelper.getDisplayNameByUri(getActivity().getContentResolver(), items.iterator().next())));
            builder.setPositiveButton(R.string.cloud_dialog_insert_conflict,
                (dialog, id) -> uploadItems());

            builder.setNegativeButton(android.R.string.cancel,
                (dialog, id) -> restoreDataHelperUriList());
        } else if (duplicates.size() < items.size()) {
            builder.setMessage(getString(R.string.cloud_dialog_conflict_some_files_text, duplicates.size(), items.size()));
            builder.setPositiveButton(R.string.cloud_dialog_insert_conflict,
                (dialog, id) -> uploadItems());

            builder.setNegativeButton(R.string.cloud_dialog_insert_only_not_conflicts,
                (dialog, id) -> {
                    // Removing the clashing URIs first means createSources builds sources only for
                    // the non-clashing files, which is 3 sources in the 2-of-5 example.
                    items.removeAll(duplicates.keySet());
                    uploadItems();
                });

        } else if (duplicates.size() == items.size()) {
            builder.setMessage(R.string.cloud_dialog_conflict_all_files_text);
            builder.setPositiveButton(R.string.cloud_dialog_insert_all_conflicts,
                (dialog, id) -> uploadItems());

            builder.setNegativeButton(android.R.string.cancel,
                (dialog, id) -> restoreDataHelperUriList());
        }
        return builder.create();
    }

    private void restoreDataHelperUriList() {
        // Puts the remaining URIs back into DataHelper under the URI type, so they are available
        // from there again after a cancel.
        DataHelper.putUriList(DataHelper.DataType.URI, new ArrayList<>(items));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing the dialog after the host's state is saved throws IllegalStateException; the
        // exception is logged and the dialog is not shown.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException exception) {
            Timber.w(exception, "trying to show downloaded file too late");
        }
    }

    @Override
    public void onDestroyView() {
        // DialogFragment listens for its own dialog's dismissal. Clearing that listener on a
        // retained instance stops the view teardown, for example on rotation, from dismissing the
        // retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

    void setFileUploader(final FileUploader fileUploader) {
        this.fileUploader = fileUploader;
    }

    private void uploadItems() {
        // Without a FileUploader nothing is uploaded; a handled crash report is submitted instead,
        // and the alert closes as it does after any button press.
        if (fileUploader != null) {
            fileUploader.prepareSourcesAndStartUpload(parentKey, createSources(), shouldFinishCurrentActivity);
        } else {
            CrashInfo.submitHandledCrash(new ClassCastException("Not instance of FileUploader"));
        }
    }

    private List<Source.Manual> createSources() {
        List<Source.Manual> sourceList = new ArrayList<>();
        for (Uri source : items) {
            // duplicates.get returns null for a URI that did not clash, so only clashing sources
            // carry a name.
            sourceList.add(new Source.Manual(source, duplicates.get(source)));
        }
        return sourceList;
    }

    public interface FileUploader {

        void prepareSourcesAndStartUpload(String parentKey, List<Source.Manual> sources, boolean shouldFinishCurrentActivity);
    }
}
