/*
 * Shows a web page inside a dialog. newInstance keeps the URL in the fragment's arguments, so the
 * URL survives the fragment being recreated. onCreateDialog reads the URL back and loads it into a
 * full-size WebView inside an alert dialog with one OK button. onDismiss then notifies the host
 * activity if it implements DismissListener.
 */
package com.meltarix.portal.ads.network.interstitial;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A web page in a dialog; the host activity hears when it is dismissed.
 */
public class WebViewDialogFragment extends DialogFragment {
    private static final String ARG_URL = "url";

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Create the fragment through this method and not the bare constructor, because onCreateDialog
     * needs the url argument and requireArguments throws when no arguments were set.
     */
    public static WebViewDialogFragment newInstance(String url) {
        WebViewDialogFragment fragment = new WebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // links stay in the dialog instead of opening a browser over the app
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(ARG_URL));
        return new AlertDialog.Builder(requireContext())
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A host that does not implement DismissListener is not told; after detach getActivity is
        // null, and the instanceof test is false for it.
        if (getActivity() instanceof DismissListener) {
            ((DismissListener) getActivity()).onDismiss();
        }
    }
}
