/*
 * Shows the settings for one mail account, chosen by a UUID read from the launching intent, inside
 * a fragment container. onCreate injects the tracker, resolves the UUID, builds the settings
 * fragment and hands it to SettingsHelper. onResume reports the screen each time it becomes
 * visible. The options menu offers account deletion through a confirmation dialog, and activity
 * results are passed on to the settings fragment.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.helper.SettingsHelper;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.BaseActivity;
import com.meltarix.portal.ui.dialog.ConfirmDeleteAccountDialogFragment;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

public class AccountSettingsActivity extends BaseActivity {

    public static final String NO_MATCHING_ACCOUNT = "no_matching_account";
    /**
     * Returned by getScreenName as the analytics name for this screen.
     */
    public static final String ANALYTICS_SCREEN_NAME_ACCOUNT_SETTINGS = "account_settings";
    /**
     * Filled by the component inject call in onCreate. It must be set before onResume uses it.
     */
    @Inject
    Tracker tracker;
    /**
     * Stays null when the intent carries neither of the two UUID extras checked in onCreate.
     */
    String accountUuid;
    AccountSettingsFragment fragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_withfragmentcontainer);
        // Runs before the tracker is used in onResume, since the tracker field is null until this
        // call.
        ComponentProvider.getApplicationComponent().inject(this);

        // The "ACCOUNT_UUID" extra takes precedence, and "uuid" is read only when it is absent.
        if (getIntent().hasExtra("ACCOUNT_UUID")) {
            accountUuid = getIntent().getStringExtra("ACCOUNT_UUID");

        } else if (getIntent().hasExtra("uuid")) {
            accountUuid = getIntent().getStringExtra("uuid");
        }

        setupToolbar();

        // Turns on the up arrow, which onOptionsItemSelected handles as android.R.id.home by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A new fragment is built on every onCreate, including recreation. SettingsHelper receives
        // savedInstanceState alongside it.
        fragment = AccountSettingsFragment.newInstance(accountUuid);
        SettingsHelper.initializeSettingsActivity(this, fragment, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so it is part of the bundle the framework saves.
        outState.putInt("screen_rotating", 5);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on first creation, so returning to this screen is
        // reported again.
        tracker.callTracker(MailTrackerSections.ACCOUNT_SETTINGS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account_settings_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored, and this method always returns true, marking every item
        // as handled.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.delete:
                // Looks up the account by the stored UUID to get its ID for the confirmation
                // dialog. The dialog is shown under the tag "dialog_delete_account".
                ConfirmDeleteAccountDialogFragment.newInstance(ComponentProvider.getApplicationComponent()
                        .getPreferences().getAccount(accountUuid).getId(), true).show(getSupportFragmentManager(),
                        "dialog_delete_account");
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is forwarded only when the fragment exists and is attached, so results that
        // arrive after it has been detached are dropped.
        super.onActivityResult(requestCode, resultCode, data);
        //Currently we have only one fragment in the activity on which we handle activity result but in case
        //we have more in the future we can check which is the active one here.
        if (fragment != null && fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getScreenName() {
        return ANALYTICS_SCREEN_NAME_ACCOUNT_SETTINGS;
    }
}
