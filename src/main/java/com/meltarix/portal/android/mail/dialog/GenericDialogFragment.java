/*
 * Builds an alert dialog only from its arguments: callers make the bundle with a
 * getGenericArgsBundle overload and set it as the fragment's arguments, and onCreateDialog reads
 * it back on every creation, recreation included. Subclasses override the button hooks, whose base
 * versions only dismiss the fragment.
 */
package com.meltarix.portal.android.mail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * An alert with a title, a message and up to two buttons, all taken from the arguments, so that
 * it survives recreation. Subclasses act on the buttons; both buttons dismiss the dialog.
 */
public class GenericDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "generic.title";
    private static final String ARG_MESSAGE = "generic.message";
    private static final String ARG_POSITIVE = "generic.positive";
    private static final String ARG_NEGATIVE = "generic.negative";
    private static final String ARG_CANCELABLE = "generic.cancelable";

    /**
     * A 0 button text leaves that button out.
     */
    public static Bundle getGenericArgsBundle(@StringRes int title, @StringRes int message, @StringRes int positive,
            @StringRes int negative, boolean cancelable, Context context) {
        // Each resource id is turned into text now, so the bundle holds plain strings; an id of 0
        // becomes null, which means no button.
        return getGenericArgsBundle(text(context, title), text(context, message), text(context, positive),
                text(context, negative), cancelable);
    }

    /**
     * A null button text leaves that button out.
     */
    public static Bundle getGenericArgsBundle(String title, String message, String positive, String negative,
            boolean cancelable) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        return args;
    }

    private static String text(Context context, @StringRes int res) {
        // Id 0 is never a valid Android resource, so it stands for none and is not looked up.
        return res == 0 ? null : context.getString(res);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // An absent flag means cancelable; set on the fragment, it decides whether a back press or
        // an outside touch can dismiss the dialog.
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE));
        // Null text adds no button, so the dialog can have one, two or no buttons.
        if (args.getString(ARG_POSITIVE) != null) {
            builder.setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> onPositiveButtonClicked());
        }
        if (args.getString(ARG_NEGATIVE) != null) {
            builder.setNegativeButton(args.getString(ARG_NEGATIVE), (dialog, which) -> onNegativeButtonClicked());
        }
        return builder.create();
    }

    protected void onPositiveButtonClicked() {
        // Allowing state loss avoids an exception when a click arrives after the host's state was
        // saved.
        dismissAllowingStateLoss();
    }

    protected void onNegativeButtonClicked() {
        dismissAllowingStateLoss();
    }
}
