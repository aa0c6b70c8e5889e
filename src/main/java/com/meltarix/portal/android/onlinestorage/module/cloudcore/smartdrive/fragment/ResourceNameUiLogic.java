package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Splits a file's name from its extension in the name dialog, so that a rename keeps the
 * extension unless asked; a folder's name is edited whole.
 */
public class ResourceNameUiLogic {

    public void setUiState(String name, boolean isBrowsable, EditText nameView, TextView extensionView) {
        int dot = name.lastIndexOf('.');
        if (isBrowsable || dot <= 0) {
            nameView.setText(name);
            extensionView.setText("");
            extensionView.setVisibility(View.GONE);
        } else {
            nameView.setText(name.substring(0, dot));
            extensionView.setText(name.substring(dot));
            extensionView.setVisibility(View.VISIBLE);
        }
        nameView.setSelection(nameView.getText().length());
    }

    public String getFullName(EditText nameView, TextView extensionView) {
        String name = nameView.getText().toString();
        // a cleared name stays empty, so that the dialog refuses it rather than keep the extension alone
        return extensionView.getVisibility() == View.VISIBLE && !name.trim().isEmpty() ? name + extensionView.getText() : name;
    }
}
