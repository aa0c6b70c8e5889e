package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Intent;
import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

import javax.inject.Inject;

/**
 * Shows the module's messages at the bottom of a screen.
 */
public class SnackbarHelper {

    @Inject
    public SnackbarHelper() {
    }

    /**
     * A message with an action that opens the given screen, e.g. the Wi-Fi settings.
     */
    public Snackbar displaySnackbar(View view, @StringRes int message, Intent action, @StringRes int actionText) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(actionText, v -> v.getContext().startActivity(action));
        snackbar.show();
        return snackbar;
    }

    /**
     * With an action the message stays until the user taps it (then the action runs); without one it
     * goes after a while.
     */
    public Snackbar displaySnackbar(View view, String message, View.OnClickListener action) {
        Snackbar snackbar;
        if (action != null) {
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, action);
        } else {
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        }
        snackbar.show();
        return snackbar;
    }

    public Snackbar displaySnackbar(View view, @StringRes int message) {
        return displaySnackbar(view, view.getResources().getString(message), null);
    }

    public Snackbar displaySnackbar(View view, @StringRes int message, View.OnClickListener action) {
        return displaySnackbar(view, view.getResources().getString(message), action);
    }
}
