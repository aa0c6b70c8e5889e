/*
 * Shows a web page inside the app, with both the page title and the address chosen by the caller
 * as string resource IDs passed through the launching intent. newIntent packs the two IDs as
 * extras. onCreate injects dependencies, reads the title with a fallback, configures a WebView and
 * loads the URL, and it closes the screen when no usable URL ID was supplied.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.util.UserAgentCreator;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

import timber.log.Timber;

/**
 * Shows data or privacy statements for the app.
 */
@SuppressWarnings("DRYxml")
public class DataPrivacyActivity extends BaseActivity {

    /**
     * Intent extra keys shared by newIntent and onCreate. Renaming a key on only one side makes
     * onCreate fall back to the default title or close the screen.
     */
    private static final String PRIVACY_TITLE_RESOURCE = "privacy_title_resource";
    private static final String PRIVACY_URL_RESOURCE = "privacy_url_resource";

    @Inject
    UserAgentCreator userAgentCreator;

    /**
     * Creates a new intent.
     *
     * @param context       A context.
     * @param pageTitleResourceId A title resource ID.
     * @param urlResourceId       A URL resource ID.
     * @return an intent
     */
    public static Intent newIntent(final Context context, final int pageTitleResourceId, final int urlResourceId) {
        final Intent intent = new Intent(context, DataPrivacyActivity.class);
        intent.putExtra(PRIVACY_TITLE_RESOURCE, pageTitleResourceId);
        intent.putExtra(PRIVACY_URL_RESOURCE, urlResourceId);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the WebView setup below, which reads userAgentCreator.
        ComponentProvider.getApplicationComponent().inject(this);
        setContentView(R.layout.privacy_activity);
        setupToolbar();
        // Falls back to R.string.privacy_pref_title when the caller sent no title extra.
        setTitle(getString(getIntent().getIntExtra(PRIVACY_TITLE_RESOURCE, R.string.privacy_pref_title)));

        final WebView webView = findViewById(R.id.privacy_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URLs to another app.
        webView.setWebViewClient(new WebViewClient());
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The user agent is derived from the WebView's default string through userAgentCreator.
        webView.getSettings().setUserAgentString(userAgentCreator.getAppSpecificUserAgent(
                webView.getSettings().getUserAgentString()));

        // -1 marks a missing ID, so both an absent extra and an explicit -1 take the else branch.
        // Any other value is treated as a string resource, and getString throws if no such
        // resource exists.
        if (getIntent().hasExtra(PRIVACY_URL_RESOURCE) && getIntent().getIntExtra(PRIVACY_URL_RESOURCE, -1) != -1) {
            webView.loadUrl(getString(getIntent().getIntExtra(PRIVACY_URL_RESOURCE, -1)));
        } else {
            Timber.e("No privacy url resource provided to the activity, closing");
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Always reports the item as handled, even when it is not the home button. Only the home
        // (up) button closes the screen.
        super.onOptionsItemSelected(item);
        if(item.getItemId() ==  android.R.id.home){
            finish();
        }
        return true;
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public String getScreenName() {
        return "privacy";
    }
}
