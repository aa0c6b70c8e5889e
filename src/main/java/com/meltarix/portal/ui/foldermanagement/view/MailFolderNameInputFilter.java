/*
 * InputFilter that rejects an edit when the text it would produce is not an allowed folder name.
 * It rebuilds the whole resulting text from the current content and the incoming characters, then
 * checks it with areValidCharacters. A rejected edit is replaced by an empty string; an accepted
 * edit returns null, which keeps the change unchanged.
 */
package com.meltarix.portal.ui.foldermanagement.view;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailFolderNameInputFilter implements InputFilter {

    private String pattern;

    public MailFolderNameInputFilter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dest != null && source != null) {
            String destinationString = dest.toString();
            // Rebuilds the text as it would look after the edit, e.g. dest "abc", dstart 1, dend
            // 2, source "X" gives "aXc".
            String resultingTxt = destinationString.substring(0, dstart) + source.toString() + destinationString.substring(dend);
            if (!areValidCharacters(resultingTxt)) {
                return "";
            }
        }
        return null;
    }

    private boolean areValidCharacters(String str) {
        if (str == null) {
            return false;
        }
        // Surrounding spaces are ignored; what remains must be non-empty and must not be exactly
        // "." or "..".
        str = str.trim();
        if (str.length() == 0) {
            return false;
        }
        if (str.equals(".") || str.equals("..")) {
            return false;
        }
        // Each character is matched on its own against the whole pattern, so the pattern must
        // describe one allowed character.
        for (int length = 0; length < str.length(); length++) {
            String c = String.valueOf(str.charAt(length));
            Pattern mPattern = Pattern.compile(pattern);
            Matcher matcher = mPattern.matcher(c);
            boolean value = matcher.matches();
            if (!value) {
                return false;
            }
        }
        return true;
    }
}
