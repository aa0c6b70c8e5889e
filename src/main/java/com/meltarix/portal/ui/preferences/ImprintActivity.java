/*
 * Shows the imprint page inside an in-app WebView. onCreate injects dependencies, inflates the
 * layout and toolbar, configures the WebView (links stay in-app, pinch zoom without on-screen
 * buttons, app-specific user agent) and only then loads the URL from getImprintUrl. The Up button
 * closes the activity.
 */
package com.meltarix.portal.ui.preferences;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.meltarix.portal.helper.LocalesHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.util.UserAgentCreator;

import de.web.mobile.android.mail.R;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Displays the imprint web page, using the German or the localized URL depending on the current locale.
 */
public class ImprintActivity extends BaseActivity {

    /**
     * Assigned once in onCreate; protected so subclasses reach the same WebView.
     */
    protected WebView imprintWebView;

    @Inject
    UserAgentCreator userAgentCreator;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Must run before the user agent is built below, because userAgentCreator is only filled
        // in by this injection.
        ComponentProvider.getApplicationComponent().inject(this);
        setContentView(R.layout.impressum_activity);
        setupToolbar();

        imprintWebView = findViewById(R.id.impressum_webview);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // an external browser.
        imprintWebView.setWebViewClient(new WebViewClient());
        imprintWebView.getSettings().setBuiltInZoomControls(true);
        imprintWebView.getSettings().setDisplayZoomControls(false);
        // Passes the WebView's default user agent to userAgentCreator and installs what it
        // returns, before the page load that sends it.
        imprintWebView.getSettings().setUserAgentString(
                userAgentCreator.getAppSpecificUserAgent(
                        imprintWebView.getSettings().getUserAgentString()));

        imprintWebView.loadUrl(getImprintUrl());
    }

    private String getImprintUrl() {
        final Locale locale = getResources().getConfiguration().locale;
        return LocalesHelper.isGermanLocale(locale.getLanguage(), locale.getCountry()) ?
                getString(R.string.impressum_url) :
                getString(R.string.impressum_url_localized);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, whatever super returned; only the home (Up) item
        // has an effect here.
        return true;
    }

    /**
     * Returns the assets of this activity's own Resources object rather than relying on the
     * default Context lookup.
     */
    @Override
    public AssetManager getAssets() {
        final Resources resources = getResources();
        return resources.getAssets();
    }

    @Override
    @NonNull
    public String getScreenName() {
        return "impressum";
    }
}
