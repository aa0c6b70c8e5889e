/*
 * Loads the FAQ address from the resources into a web view that sits in the privacy screen's
 * layout, under a toolbar with the help title. The up arrow finishes the screen, and other menu
 * items go to the base activity.
 */
package com.meltarix.portal.helpandfeedback.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

/**
 * The help pages (R.string.feedback_link_faq) in a web view.
 */
public class HelpAndFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_activity);
        setupToolbar();
        setTitle(R.string.help_and_feedback_title);
        WebView webView = findViewById(R.id.privacy_webview);
        // Without a WebViewClient, links tapped on the page would open in an external browser;
        // this default client loads them in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.feedback_link_faq));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home, and returning true marks the event
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "helpandfeedback";
    }
}
