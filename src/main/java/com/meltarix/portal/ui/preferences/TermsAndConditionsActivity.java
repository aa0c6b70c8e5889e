/*
 * Mirrors the imprint screen for the terms and conditions page. After injection it inflates the
 * layout and configures the WebView: links stay in-app, pinch zoom works without on-screen buttons
 * and the user agent is app-specific. It then loads the locale-dependent URL. Unlike the imprint
 * screen, it sets up no toolbar and keeps no WebView field.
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
 * Displays the terms and conditions web page, using the German or the localized URL depending on the
 * current locale.
 */
public class TermsAndConditionsActivity extends BaseActivity {

    @Inject
    UserAgentCreator userAgentCreator;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Must precede the user agent setup below, which reads the injected userAgentCreator.
        ComponentProvider.getApplicationComponent().inject(this);
        setContentView(R.layout.terms_and_conditions_activity);
        final WebView imprintWebView = findViewById(R.id.terms_and_conditions_webview);
        // A plain WebViewClient keeps clicked links inside this WebView rather than opening an
        // external browser.
        imprintWebView.setWebViewClient(new WebViewClient());
        imprintWebView.getSettings().setBuiltInZoomControls(true);
        imprintWebView.getSettings().setDisplayZoomControls(false);
        // Installs the string userAgentCreator derives from the default user agent before the
        // first load sends it.
        imprintWebView.getSettings().setUserAgentString(userAgentCreator.getAppSpecificUserAgent(imprintWebView.getSettings().getUserAgentString()));

        imprintWebView.loadUrl(getTermsAndConditionsUrl());
    }

    private String getTermsAndConditionsUrl() {
        // Language and country codes of the current configuration, for example "de" and "DE", go
        // to LocalesHelper.isGermanLocale. True selects terms_and_conditions_url and false the
        // localized string.
        final Locale locale = getResources().getConfiguration().locale;
        return LocalesHelper.isGermanLocale(locale.getLanguage(), locale.getCountry()) ?
                getString(R.string.terms_and_conditions_url) :
                getString(R.string.terms_and_conditions_url_localized);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled; only home finishes the activity.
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

    @NonNull
    @Override
    public String getScreenName() {
        return "terms_and_conditions";
    }
}
