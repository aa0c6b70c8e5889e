/*
 * Shows one account's Post-Avise web app in a WebView. onCreate looks up the account from the
 * intent extra, gets PostAviseWebviewViewModel through the injected factory and observes its page.
 * A page with a URL is loaded with its sign-in headers. A page without a URL is reported and
 * swapped for the error text. The view model keeps the page across recreation, so loading starts
 * only while no page has been posted.
 */
package com.meltarix.portal.ui.post;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.appmon.AppMonEvents;
import com.meltarix.portal.appmon.MailAppMonProxy;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.registration.WebAppHeaderProvider;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The Post-Avise web app of the account (extra ACCOUNT_UUID), signed in through its headers. A web
 * app that cannot be reached is reported to AppMon.
 */
public class PostAviseWebviewActivity extends BaseActivity {
    public static final String EXTRA_ACCOUNT_UUID = "ACCOUNT_UUID";

    @Inject
    PostAviseWebviewViewModelFactory viewModelFactory;
    @Inject
    WebAppHeaderProvider headerProvider;
    @Inject
    MailAppMonProxy mailAppMonProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before super.onCreate and before the view model is requested from
        // the factory.
        ComponentProvider.getApplicationComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_post_avise);
        setupToolbar();
        setTitle(R.string.post_avise_title);
        Account account = ComponentProvider.getApplicationComponent().getPreferences()
                .getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT_UUID));
        // A missing extra and an account that no longer exists both give null, and the screen
        // closes without loading anything.
        if (account == null) {
            finish();
            return;
        }
        WebView webView = findViewById(R.id.post_avise_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With its own WebViewClient, the WebView opens the links the user follows itself instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        TextView error = findViewById(R.id.post_avise_error);
        PostAviseWebviewViewModel viewModel = new ViewModelProvider(this, viewModelFactory).get(PostAviseWebviewViewModel.class);
        viewModel.getPage().observe(this, page -> {
            if (page.url != null) {
                webView.loadUrl(page.url, page.headers);
            } else {
                mailAppMonProxy.sendEvent(AppMonEvents.POST_AVISE_WEBVIEW_FAILED, page.error);
                webView.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
            }
        });
        // After a rotation the kept page is delivered to the observer again, so calling load here
        // as well would repeat the request.
        if (viewModel.getPage().getValue() == null) {
            viewModel.load(account);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "post_avise";
    }
}
