/*
 * Builds the settings screen from two parts. onCreate wires up the view model: its account list
 * feeds a RecyclerView, and its one-shot events open the purchase, the store's subscription page,
 * mail compose and the feedback flow. onResume empties the entry container and adds that
 * RecyclerView back, followed by one tappable row per entry. The rows are worked out again on
 * every resume from the ad-free flag, the Smart Inbox filter and the application's modules. A
 * purchase started here comes back through onActivityResult, which passes it on as this screen's
 * result.
 */
package com.meltarix.portal.ui.settings;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.content.Intent;

import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.preferences.AccountSettingsActivity;
import com.meltarix.portal.ui.preferences.DataPrivacyActivity;
import com.meltarix.portal.ui.preferences.GeneralSettingsActivity;
import com.meltarix.portal.ui.preferences.ImprintActivity;
import com.meltarix.portal.ui.preferences.TermsAndConditionsActivity;
import com.meltarix.portal.ui.BaseActivity;

import de.web.mobile.android.mail.R;

import android.net.Uri;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.meltarix.portal.helper.Interactions;
import com.meltarix.portal.ui.compose.MailFeedbackIntentHelper;
import com.meltarix.portal.ui.iapPurchase.IAPPurchaseActivity;
import com.meltarix.portal.ui.preferences.DebugSettingsActivity;
import com.meltarix.portal.ui.settings.viewModel.SettingsViewModel;
import com.meltarix.portal.util.viewmodel.EventObserver;
import java.util.ArrayList;

/**
 * The settings overview: the accounts, then the app-wide settings and the legal pages. Its result
 * carries the in-app purchase extras (iap_success, iap_purchase_token, iap_campaign, iap_sku).
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The container that onResume empties and refills; addEntry appends each row to it.
     */
    private LinearLayout entries;
    private com.meltarix.portal.account.Preferences preferences;
    /**
     * Lets onActivityResult tell the purchase screen's answer apart from other results.
     */
    private static final int REQUEST_IAP_PURCHASE = 1;
    private SettingsViewModel viewModel;
    /**
     * Created once in setUpViewModel and added back as the container's first child on every
     * resume, so its adapter and observed list outlive each rebuild.
     */
    private RecyclerView accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = ComponentProvider.getApplicationComponent().getPreferences();
        setContentView(R.layout.settings);
        setupToolbar();
        setTitle(R.string.settings_title);
        entries = findViewById(R.id.settings_entries);
        // Has to run here, because onResume follows onCreate and uses viewModel and accountList.
        setUpViewModel();
    }

    // The accounts, the ad-free subscription and the feedback through the settings' view model
    private void setUpViewModel() {
        viewModel = new ViewModelProvider(this, ComponentProvider.getApplicationComponent().getSettingsViewModelFactory())
                .get(SettingsViewModel.class);
        SettingsAccountAdapter accountAdapter = new SettingsAccountAdapter(uid -> {
            startActivity(new Intent(this, AccountSettingsActivity.class).putExtra("ACCOUNT_UUID", uid));
            // The Kotlin callback returns Unit, so the Java lambda must return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        accountList = new RecyclerView(this);
        accountList.setLayoutManager(new LinearLayoutManager(this));
        accountList.setNestedScrollingEnabled(false);
        accountList.setAdapter(accountAdapter);
        // Each list the view model emits goes to submitList, which diffs it against the rows
        // already shown.
        viewModel.getAccounts().observe(this, accountAdapter::submitList);
        // Started for a result under REQUEST_IAP_PURCHASE, so the purchase's answer comes back
        // through onActivityResult.
        viewModel.getOpenIAPPurchase().observe(this, new EventObserver<>(unit ->
                startActivityForResult(new Intent(this, IAPPurchaseActivity.class), REQUEST_IAP_PURCHASE)));
        viewModel.getOpenGooglePlayCancelSubscription().observe(this, new EventObserver<>(sku ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku="
                        + sku + "&package=" + getPackageName())))));
        viewModel.getOpenMailCompose().observe(this, new EventObserver<>(text ->
                startActivity(new MailFeedbackIntentHelper().getFeedbackIntent(this, text))));
        viewModel.getOpenFeedback().observe(this, new EventObserver<>(accountUuid ->
                Interactions.startExtendedFeedback(this, new ArrayList<>())));
    }

    /**
     * The purchase's extras become this screen's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase's answer is passed on, and only when it carries an Intent; an answer
        // without one leaves this screen's result unchanged.
        if (requestCode == REQUEST_IAP_PURCHASE && data != null) {
            setResult(resultCode, data);
        }
    }

    /**
     * Built on each resume, so an account removed in its settings is gone on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // removeAllViews also detaches accountList, so it is added back at once as the first row.
        // Without clearing, each resume would append another full set of rows.
        entries.removeAllViews();
        entries.addView(accountList);
        // Boolean.TRUE.equals treats a value not yet set (null) as hidden. The value is read once
        // per resume rather than observed, so a change while the screen is shown appears only
        // after the next resume.
        if (Boolean.TRUE.equals(viewModel.getAdFreeSubscriptionVisibility().getValue())) {
            addEntry(getString(R.string.settings_adfree_title)).setOnClickListener(view -> viewModel.onAdFreeSubscriptionClicked());
        }
        // The row appears when at least one available account passes the filter; for example, of
        // two accounts, one with the setup feature on is enough.
        if (!new com.meltarix.portal.ui.smartinbox.SmartInboxSettingsAccountFilter(ComponentProvider.getApplicationComponent()
                .getFeatureManager()).filter(preferences.getAvailableAccounts()).isEmpty()) {
            addEntry(getString(R.string.smart_inbox_settings_title)).setOnClickListener(view -> startActivity(
                    new Intent(this, com.meltarix.portal.ui.smartinbox.SmartInboxSettingsOverviewActivity.class)));
        }
        addEntry(getString(R.string.general_settings_title)).setOnClickListener(view ->
                startActivity(new Intent(this, GeneralSettingsActivity.class)));
        // The settings of each started module
        for (com.meltarix.portal.modules.ModuleType type : com.meltarix.portal.modules.ModuleType.values()) {
            com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi module =
                    ((com.meltarix.portal.MailApplication) getApplication()).getModules().get(type);
            if (module != null) {
                addEntry(getString(R.string.cloud_module_settings_title, type == com.meltarix.portal.modules.ModuleType.ONLINE_STORAGE
                        ? getString(R.string.cloud_tab_cloud) : type.name())).setOnClickListener(view ->
                        startActivity(module.getSettings().getSettingsIntent(this)));
            }
        }
        addEntry(getString(R.string.magazine_settings_title)).setOnClickListener(view ->
                startActivity(new Intent(this, com.meltarix.portal.magazine.preferences.MagazineSettingsActivity.class)));
        addEntry(getString(R.string.privacy_pref_title)).setOnClickListener(view ->
                startActivity(DataPrivacyActivity.newIntent(this, R.string.privacy_pref_title, R.string.privacy_url)));
        addEntry(getString(R.string.impressum_title)).setOnClickListener(view ->
                startActivity(new Intent(this, ImprintActivity.class)));
        addEntry(getString(R.string.terms_and_conditions_title)).setOnClickListener(view ->
                startActivity(new Intent(this, TermsAndConditionsActivity.class)));
        addEntry(getString(R.string.settings_feedback_title)).setOnClickListener(view -> viewModel.onFeedbackClicked());
        addEntry(getString(R.string.debug_settings_title)).setOnClickListener(view ->
                startActivity(new Intent(this, DebugSettingsActivity.class)));
    }

    /**
     * Inflating with the container as parent but not attaching gives the row the container's
     * layout params. The row is then appended, so rows appear in call order, and returned so the
     * caller can set its click listener.
     */
    private TextView addEntry(CharSequence text) {
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.settings_entry, entries, false);
        entry.setText(text);
        entries.addView(entry);
        return entry;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getScreenName() {
        return "settings";
    }
}
