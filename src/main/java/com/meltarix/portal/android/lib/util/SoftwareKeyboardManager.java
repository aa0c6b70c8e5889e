package com.meltarix.portal.android.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard of an activity. A null activity (a fragment already detached)
 * is ignored.
 */
public final class SoftwareKeyboardManager {

    private SoftwareKeyboardManager() {
    }

    /**
     * Hides the keyboard opened for the focused view, or for the window when nothing has focus.
     */
    public static void hideSoftwareKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        hideSoftwareKeyboard(activity, focused != null ? focused : activity.getWindow().getDecorView());
    }

    public static void hideSoftwareKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleSoftwareKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        inputMethodManager(activity).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
