/*
 * Shows a text-entry alert dialog that either renames an existing resource or names a new folder,
 * and reports the outcome through an injected event bus rather than by returning a value. The
 * factory methods store a title, an event tag and, for renaming, the resource in the fragment
 * arguments, and onCreateDialog reads them back. It then inflates the layout, limits typed
 * characters with an input filter and, when a resource is present, lets the UI logic spread its
 * name over the name and extension views. On OK the two views are joined and validated, and either
 * an error code or a ResourceName is posted under the event tag, while Cancel posts nothing.
 */
package com.meltarix.portal.android.onlinestorage.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ResourceNameUiLogic;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.DirectoryEditTextFilter;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.WinNameValidator;

import javax.inject.Inject;

/**
 * Dialog which allows you to enter a resource name, either for a folder to create
 * or for a resource to rename. The dialog is shown as alert.
 */
public class ResourceNameDialogFragment extends DialogFragment {

    public static final String TAG = "ResourceNameDialogFragment";

    /**
     * Bundle keys written by the factory methods and read back in onCreateDialog; both sides must
     * use the same key for a value to survive.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_OLD_RESOURCE = "old_name";
    private static final String ARG_EVENT_TAG = "event_tag";

    /**
     * One helper per dialog instance: it fills the views from the old name and later joins them
     * again for the OK handler.
     */
    private ResourceNameUiLogic resourceNameUiLogic = new ResourceNameUiLogic();

    private EditText name;
    private TextView fileExtension;

    /**
     * Stays null in create-folder mode, and that null is what the OK handler puts into
     * ResourceName as the resource to rename.
     */
    private Resource resource;
    private String eventTag;

    /**
     * Only set once onCreateDialog has run the injection, so the OK handler is the earliest place
     * it is used.
     */
    @Inject
    ResourceNameDialogEventBus resourceNameDialogEventBus;

    /**
     * Rename mode: the title string is resolved now with the given context, so the arguments hold
     * plain text and not a resource id.
     */
    public static ResourceNameDialogFragment newRenameInstance(Context context, Resource resource, String eventTag) {
        ResourceNameDialogFragment fragment = new ResourceNameDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(R.string.cloud_rename));
        args.putString(ARG_EVENT_TAG, eventTag);
        args.putParcelable(ARG_OLD_RESOURCE, resource);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create-folder mode stores no resource, so getParcelable returns null later and the name
     * views start unfilled.
     */
    public static ResourceNameDialogFragment newCreateFolderInstance(Context context, String eventTag) {
        ResourceNameDialogFragment fragment = new ResourceNameDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(R.string.cloud_enter_folder_name));
        args.putString(ARG_EVENT_TAG, eventTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ComponentProvider.getApplicationComponent().inject(this);
        String title = getArguments().getString(ARG_TITLE);
        resource = getArguments().getParcelable(ARG_OLD_RESOURCE);
        eventTag = getArguments().getString(ARG_EVENT_TAG);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the AlertDialog supplies the container, which is why
        // the InflateParams lint warning is suppressed.
        View dialogLayout = inflater.inflate(R.layout.cloud_dialog_rename, null);

        name = dialogLayout.findViewById(R.id.dialog_new_name);
        fileExtension = dialogLayout.findViewById(R.id.dialog_extension);
        InputFilter filter = new DirectoryEditTextFilter(getActivity());
        // setFilters replaces the view's whole filter array, so any filter declared on the view in
        // the layout no longer applies.
        name.setFilters(new InputFilter[]{filter});

        // Only in rename mode: the old name is passed along with whether ContainerHelper treats
        // the resource as browsable, and the UI logic spreads it over the two views.
        if (resource != null) {
            resourceNameUiLogic.setUiState(resource.getName(), ContainerHelper.isBrowsable(resource.getResourceType(), resource.getResourceId()), name, fileExtension);
        }
        // Enter on key-down only hides the keyboard and consumes the event, so it neither confirms
        // the dialog nor reaches the field; other keys and Enter key-up fall through.
        name.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                SoftwareKeyboardManager.hideSoftwareKeyboard(getActivity());
                return true;
            }
            return false;
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);

        builder.setTitle(title)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    // The name and extension views are joined before validation, so the check
                    // covers the complete name; a cleared name comes back empty.
                    String fullName = resourceNameUiLogic.getFullName(name, fileExtension);

                    // A null result means the name passed every check.
                    ResourceNameError validationResult = validateName(fullName);
                    Result result;
                    if (validationResult != null) {
                        result = new Result.Error(validationResult);
                    } else {
                        result = new Result.Success(new ResourceName(resource, fullName));
                    }
                    // Success and error are both posted under the caller's tag, so the subscriber
                    // decides how to react; an AlertDialog button closes the dialog either way.
                    resourceNameDialogEventBus.post(eventTag, result);
                })
                .setNegativeButton(R.string.cloud_alert_abort,
                        (dialog, id) -> dialog.cancel());
        return builder.create();
    }

    /**
     * The blank check runs first, so "   " gives NAME_IS_EMPTY before WinNameValidator is asked.
     * Any validator result other than invalid characters or too long falls through to null. The
     * untrimmed text is what gets validated and posted. text must be non-null.
     */
    private ResourceNameError validateName(String text) {
        if (text.trim().equals("")) {
            return ResourceNameError.NAME_IS_EMPTY;
        } else {
            WinNameValidator.FileNameValidation result = WinNameValidator.getFileNameValidation(text);
            if (result == WinNameValidator.FileNameValidation.INVALID_CHARACTERS) {
                return ResourceNameError.NAME_NOT_VALID;
            } else if (result == WinNameValidator.FileNameValidation.TOO_LONG) {
                return ResourceNameError.NAME_TOO_LONG;
            }
        }
        return null;
    }

    /**
     * Each error carries a fixed code from 1 to 3 through getValue, so NAME_IS_EMPTY reports 1
     * although its ordinal is 0.
     */
    public enum ResourceNameError {
        NAME_IS_EMPTY(1),
        NAME_NOT_VALID(2),
        NAME_TOO_LONG(3);

        private final int value;

        ResourceNameError(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Success payload: a null resourceToRename marks a new-folder name, a non-null one the
     * resource being renamed.
     */
    public static class ResourceName {
        public final String newName;
        public final Resource resourceToRename;

        /**
         * Name-only form; resourceToRename is left null.
         */
        public ResourceName(String newName) {
            this.newName = newName;
            this.resourceToRename = null;
        }

        public ResourceName(Resource resourceToRename, String newName) {
            this.resourceToRename = resourceToRename;
            this.newName = newName;
        }
    }
}
