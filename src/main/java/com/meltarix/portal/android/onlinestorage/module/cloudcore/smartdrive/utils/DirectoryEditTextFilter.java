/*
 * An InputFilter for name fields. It drops every character WinNameValidator forbids from newly
 * typed or pasted text, and shows a short toast when it drops any.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.R;

/**
 * Keeps characters Windows does not accept in names out of a name field, and says why.
 */
public class DirectoryEditTextFilter implements InputFilter {

    private final Context context;

    public DirectoryEditTextFilter(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String typed = source.subSequence(start, end).toString();
        // Strips all forbidden characters from the inserted range, e.g. typed "a:b" becomes "ab".
        String accepted = WinNameValidator.INVALID_CHARACTERS.matcher(typed).replaceAll("");
        if (accepted.length() == typed.length()) {
            // Returning null tells Android to keep the input unchanged.
            return null;
        }
        Toast.makeText(context, R.string.cloud_name_invalid_character, Toast.LENGTH_SHORT).show();
        // The returned text replaces the inserted range.
        return accepted;
    }
}
