/*
 * Builds the wizard from the stored onboarding config: one text line per screen, plus an activate
 * button and a later button. onCreate looks up the account by the uuid that getIntent put in, and
 * closes at once without one. Activating fetches the permission play-out settings on a background
 * thread. The UI thread then adds the play-out layer onto the back stack, or shows a toast when
 * fetching fails.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingScreenJson;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.permissionPlayOut.PPPSettings;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutDialogFragment;
import com.meltarix.portal.ui.permissionPlayOut.PermissionPlayOutHelper;

import de.web.mobile.android.mail.R;
import timber.log.Timber;

/**
 * The smart inbox wizard: explains the smart inbox and lets the user grant its permissions on the
 * permission play-out page, after which the app reloads them.
 */
public class OnboardingActivity extends BaseActivity {
    static final String EXTRA_ACCOUNT_UUID = "accountUuid";
    static final String EXTRA_FROM_TEASER = "fromTeaser";
    static final String EXTRA_CAMPAIGN = "info.layer.pcl.campaign";

    public static Intent getIntent(Context context, String accountUuid) {
        return getIntent(context, accountUuid, false);
    }

    /**
     * The campaign extra is not set here, so unless a caller adds it, the config is asked for a
     * null campaign.
     */
    public static Intent getIntent(Context context, String accountUuid, boolean fromTeaser) {
        return new Intent(context, OnboardingActivity.class).putExtra(EXTRA_ACCOUNT_UUID, accountUuid)
                .putExtra(EXTRA_FROM_TEASER, fromTeaser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding);
        setupToolbar();
        setTitle(R.string.smart_inbox_wizard_title);
        Account account = ComponentProvider.getApplicationComponent().getPreferences()
                .getAccount(getIntent().getStringExtra(EXTRA_ACCOUNT_UUID));
        if (account == null) {
            finish();
            return;
        }
        // the screens of the wizard's config for the campaign that opened it; each showing counts
        OnboardingWizardConfigSharedPrefWrapper config = ComponentProvider.getApplicationComponent().getOnboardingWizardConfig();
        LinearLayout screens = findViewById(R.id.onboarding_screens);
        // Each screen becomes a TextView with its title and description on two lines; setPadding
        // takes these values as pixels.
        for (OnboardingScreenJson screen : config.getOnBoardingWizardConfigDocument(getIntent().getStringExtra(EXTRA_CAMPAIGN)).getScreens()) {
            TextView text = new TextView(this);
            text.setPadding(48, 16, 48, 16);
            text.setText(screen.getTitle() + "\n" + screen.getDescription());
            screens.addView(text);
        }
        // Only a fresh start counts as a showing; a recreation after rotation brings a saved state
        // and is not counted again.
        if (savedInstanceState == null) {
            config.incrementShownCount();
        }
        findViewById(R.id.onboarding_activate).setOnClickListener(view -> showPermissionPage(account));
        findViewById(R.id.onboarding_later).setOnClickListener(view -> finish());
    }

    private void showPermissionPage(Account account) {
        PermissionPlayOutHelper helper = ComponentProvider.getApplicationComponent().getPermissionPlayOutHelper();
        // Each tap starts its own fetch off the UI thread, using the account found in onCreate.
        new Thread(() -> {
            try {
                PPPSettings settings = helper.getPPPSettings(account);
                runOnUiThread(() -> {
                    // Committing a transaction after the state is saved throws, and a finishing
                    // activity has no use for the layer, so in both cases the settings are
                    // dropped.
                    if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                        Fragment layer = PermissionPlayOutDialogFragment.newInstance(settings, helper.getCloseActionTimer(), account.getUuid());
                        // Adding to the back stack under the layer's tag lets Back remove the
                        // layer and return to the wizard.
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.onboarding_layer, layer, PermissionPlayOutDialogFragment.TAG)
                                .addToBackStack(PermissionPlayOutDialogFragment.TAG).commit();
                    }
                });
            } catch (Exception e) {
                // Any failure while fetching ends in a long toast on the UI thread, and the wizard
                // stays open for another try.
                Timber.w(e, "Permission page not available");
                runOnUiThread(() -> Toast.makeText(this, R.string.smart_inbox_wizard_unavailable, Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    @Override
    public String getScreenName() {
        return "smartinboxwizard";
    }
}
