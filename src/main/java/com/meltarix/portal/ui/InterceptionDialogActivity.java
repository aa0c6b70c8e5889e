/*
 * Shows a WebViewDialogFragment that loads the URL passed in EXTRA_URL for the account named by
 * ACCOUNT_UUID, and closes the activity once that dialog is dismissed. A fresh launch and a new
 * intent sent to a running instance both go through showInterception, which does nothing while a
 * fragment with the dialog's tag is attached. Before showing, it records the show time on the
 * account, and afterwards it clears the account's stored interception URL. If no account matches,
 * the activity finishes at once.
 */
package com.meltarix.portal.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.ads.network.interstitial.WebViewDialogFragment;
import com.meltarix.portal.injection.ComponentProvider;

public class InterceptionDialogActivity extends AppCompatActivity implements WebViewDialogFragment.DismissListener {

    public static final String EXTRA_URL = "com.meltarix.portal.ui.WebViewDialogActivity.EXTRA_URL";
    public static final String ACCOUNT_UUID = "com.meltarix.portal.ui.WebViewDialogActivity.ACCOUNT_UUID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window unless the app allows
        // screenshots.
        if (!MailApplication.isScreenshotsEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        showInterception(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        showInterception(intent);
    }

    private void showInterception(final Intent intent) {
        // The time is taken before the duplicate check and the account lookup, so the stored value
        // marks when the request arrived.
        final long timestamp = System.currentTimeMillis();
        // While a dialog is already showing, the intent is ignored entirely: no timestamp is
        // stored, the URL is not cleared and the activity stays open.
        if (!isInterceptionCurrentlyDisplayed()) {
            final Account account = ComponentProvider.getApplicationComponent().getPreferences()
                .getAccount(intent.getStringExtra(ACCOUNT_UUID));
            if (account != null) {
                account.storeInterceptionShownTimestamp(timestamp);
                final WebViewDialogFragment fragment = WebViewDialogFragment
                    .newInstance(intent.getStringExtra(EXTRA_URL));
                fragment.show(getSupportFragmentManager(), WebViewDialogFragment.class.getSimpleName());
                account.cleanInterceptionUrl();
            } else {
                finish();
            }
        }
    }

    private boolean isInterceptionCurrentlyDisplayed() {
        return getSupportFragmentManager().findFragmentByTag(WebViewDialogFragment.class.getSimpleName()) != null;
    }

    @Override
    public void onDismiss() {
        finish();
    }

    @NonNull
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
