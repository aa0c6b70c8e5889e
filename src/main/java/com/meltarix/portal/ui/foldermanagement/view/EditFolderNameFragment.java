/*
 * Dialog for entering a mail folder name, used both to create a folder and to rename one. A
 * positive folder id means rename; anything else means create. The text field is built in code and
 * pre-filled from saved state or from the stored folder's name. It is limited by a character
 * filter and a maximum length, both from a FolderNameValidation for the given brand. On OK the
 * trimmed text goes to the hosting activity through EditFolderNameCallback, which onAttach
 * requires the context to implement.
 */
package com.meltarix.portal.ui.foldermanagement.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.database.providers.clients.FolderProviderClient;
import com.meltarix.portal.injection.ComponentProvider;

import de.web.mobile.android.mail.R;

import javax.inject.Inject;

public class EditFolderNameFragment extends DialogFragment {
    public static final String TAG = EditFolderNameFragment.class.getSimpleName();
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BRAND = "brand";
    private static final String EXTRA_PARENT_FOLDER_ID = "parentFolderId";
    private static final String EXTRA_FOLDER_ID = "folderId";
    /**
     * Key for the text typed so far, written in onSaveInstanceState and read in onCreateDialog.
     */
    private static final String EXTRA_ENTERED_NAME = "enteredName";

    /**
     * Filled by the inject call in onCreateDialog, so it is only usable from that point on.
     */
    @Inject
    FolderProviderClient folderProviderClient;

    /**
     * Greater than 0 selects rename mode; 0 or below selects create mode.
     */
    private long folderId;
    private EditFolderNameCallback callback;
    private EditText txtUserInput;
    private FolderNameValidation folderNameValidation;

    /**
     * Pass a folderId of 0 or below to open the dialog for creating a new folder.
     */
    public static EditFolderNameFragment newInstance(String brand, String title,
            long parentFolderId, long folderId) {
        final EditFolderNameFragment editFolderNameFragment = new EditFolderNameFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_BRAND, brand);
        args.putString(EXTRA_TITLE, title);
        args.putLong(EXTRA_FOLDER_ID, folderId);
        args.putLong(EXTRA_PARENT_FOLDER_ID, parentFolderId);
        editFolderNameFragment.setArguments(args);
        return editFolderNameFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so the button handlers can use callback without a null check.
        if (!(context instanceof EditFolderNameCallback)) {
            throw new IllegalArgumentException("Context must implement EditFolderNameCallback");
        }

        callback = (EditFolderNameCallback) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Must run before folderProviderClient is used below to load the current folder name.
        ComponentProvider.getApplicationComponent().inject(this);
        folderId = getArguments().getLong(EXTRA_FOLDER_ID);
        final String title = getArguments().getString(EXTRA_TITLE);
        String brand = getArguments().getString(EXTRA_BRAND);
        // A one-element array so the OK lambda can read it while the variable itself stays
        // effectively final.
        final String[] namePrefix = {""};
        folderNameValidation = new FolderNameValidation(brand);
        // The filter and the length limit below both come from the same FolderNameValidation,
        // keeping typed-character rules and the maximum length for one brand together.
        InputFilter userInputFilter = new MailFolderNameInputFilter(folderNameValidation.getPattern());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        FrameLayout container = new FrameLayout(requireActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // getDimension returns pixels as a float; the casts drop any fraction.
        params.setMargins((int)getResources().getDimension(R.dimen.edit_folder_margin_horizontal),
                (int)getResources().getDimension(R.dimen.edit_folder_margin_top),
                (int)getResources().getDimension(R.dimen.edit_folder_margin_horizontal),
                (int)getResources().getDimension(R.dimen.edit_folder_margin_bottom));
        txtUserInput = new EditText(getActivity());
        txtUserInput.setLayoutParams(params);
        txtUserInput.setFocusable(true);
        container.addView(txtUserInput);

        String editTextValue = "";
        // Saved text wins over the stored name, so the user's unsent edits survive recreation such
        // as rotation.
        if (savedInstanceState != null) {
            editTextValue = savedInstanceState.getString(EXTRA_ENTERED_NAME);
            txtUserInput.setText(editTextValue);
        } else {
            MailFolder mailFolder;
            // In create mode, or when the folder cannot be found, the field starts empty.
            if (folderId > 0) {
                mailFolder = folderProviderClient.getMailFolder(folderId);
                if (mailFolder != null) {
                    editTextValue = mailFolder.getName();
                }
            }
            txtUserInput.setText(editTextValue);
        }
        // Filters are installed after setText, so the pre-filled text is not checked; only later
        // edits pass through them.
        txtUserInput.setFilters(new InputFilter[] {userInputFilter, new InputFilter.LengthFilter(folderNameValidation.getMaxLength())});
        // The visible-password variation combined with no-suggestions asks the keyboard not to
        // offer word suggestions or corrections for the name.
        txtUserInput.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        builder.setTitle(title);
        builder.setView(container);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            SoftwareKeyboardManager.hideSoftwareKeyboard(getActivity(), txtUserInput);
            // Leading and trailing spaces are removed before either callback is called; the
            // AlertDialog then dismisses itself after this handler.
            String folderName = txtUserInput.getText().toString().trim();
            if (folderId > 0) {
                folderName = namePrefix[0] + txtUserInput.getText().toString().trim();
                callback.renameFolder(folderId, folderName);
            } else {
                callback.createFolder(folderName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            SoftwareKeyboardManager.hideSoftwareKeyboard(getActivity(), txtUserInput);
            // cancel() notifies any cancel listener and then dismisses the dialog.
            dialogInterface.cancel();
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current text so onCreateDialog can put it back after recreation.
        outState.putString(EXTRA_ENTERED_NAME, txtUserInput.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the keyboard open each time the dialog resumes; the focus request directs typing
        // into the name field.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        txtUserInput.requestFocus();
    }

    /**
     * Implemented by the hosting activity; create receives only the name, rename receives the
     * folder id and the new name.
     */
    public interface EditFolderNameCallback {
        void createFolder(String name);

        void renameFolder(long folderid, String name);
    }

}
