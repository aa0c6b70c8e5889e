/*
 * Shows the magazine settings screen with a push switch and an About entry, and turns news push on
 * or off for one mail account. In onCreate it loads the preference XML, finds both preferences
 * and, when Google Play services are available, looks up the account that news push is tied to.
 * The switch listener is installed only when that account exists. Each toggle runs a register or
 * unregister command through the executor. The result callback then sets the switch, the stored
 * push flag and a tracking event to the outcome, and shows an error snackbar when the command
 * fails.
 */
package com.meltarix.portal.magazine.preferences;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.lib.commands.RxCommandExecutor;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.helper.Interactions;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.magazine.push.RegisterNewsPushCommand;
import com.meltarix.portal.magazine.push.UnregisterNewsPushCommand;
import com.meltarix.portal.push.PlayStoreAvailabilityHelper;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.preferences.BasePreferenceFragment;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

import timber.log.Timber;

import meltarix.portal.ColoredSnackbar;

/**
 * PreferenceFragment for the magazine push and about settings.
 */
public class MagazinePreferenceFragment extends BasePreferenceFragment {
    /**
     * Must match the keys in magazine_settings; findPreference returns null for an unknown key,
     * and onCreate would then fail when it first uses the field.
     */
    private static final String MAGAZINE_SETTINGS_PUSH_ENABLE = "magazine_settings_push_enabled";
    private static final String MAGAZINE_SETTINGS_ABOUT = "magazine_settings_about";
    /**
     * One instance per fragment, built in the constructor; it holds the push flag and the push
     * account id that the callbacks below read and write.
     */
    private final MagazinePreferenceManager magazinePreferenceManager;
    private Preference aboutPreference;
    private SwitchPreference pushSwitch;

    @Inject
    Tracker trackerHelper;
    @Inject
    RxCommandExecutor rxCommandExecutor;
    @Inject
    MagazinePushAccountManager magazinePushAccountManager;
    @Inject
    PlayStoreAvailabilityHelper playStoreAvailabilityHelper;

    public MagazinePreferenceFragment () {
        magazinePreferenceManager = new MagazinePreferenceManager();
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public static MagazinePreferenceFragment newInstance() {
        return new MagazinePreferenceFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are added here because onCreatePreferences is empty, so both
        // findPreference lookups must come after this call.
        addPreferencesFromResource(R.xml.magazine_settings);
        aboutPreference = findPreference(MAGAZINE_SETTINGS_ABOUT);
        pushSwitch = findPreference(MAGAZINE_SETTINGS_PUSH_ENABLE);

        // Without Play services the switch is hidden. With Play services but no stored account,
        // the switch is shown unchecked and gets no listener, so toggling it starts no command.
        if (playStoreAvailabilityHelper.isGooglePlayServiceAvailable()) {
            long accountId = magazinePushAccountManager.getMagazinePushAccountId(magazinePreferenceManager);
            Account account = ComponentProvider.getApplicationComponent().getPreferences().getAccount(accountId);
            if (account != null) {
                initPushSettings(account);
            } else {
                pushSwitch.setChecked(false);
            }
        } else {
            pushSwitch.setVisible(false);
        }
        initAboutSetting();
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        // do nothing
    }

    private void initAboutSetting() {
        // Returning true marks the click as handled; false is returned when the fragment is not
        // attached to an activity and the About screen cannot be opened.
        aboutPreference.setOnPreferenceClickListener(preference -> {
            if (getActivity() != null) {
                Interactions.startAboutScreen(getActivity());
                return true;
            }
            return false;
        });
    }

    private void initPushSettings(Account receivingAccount) {
        pushSwitch.setEnabled(true);
        pushSwitch.setChecked(magazinePreferenceManager.isEnabledForPush());
        // Returning true lets the switch change state at once; the command callbacks below then
        // set it again to match the real outcome.
        pushSwitch.setOnPreferenceChangeListener((Preference preference, Object newValue) -> {
            if (newValue.equals(true)) {
                registerForNewsPush(receivingAccount);
            } else {
                unregisterForNewsPush(receivingAccount);
            }
            return true;
        });
    }

    private void unregisterForNewsPush(Account receivingAccount) {
        // On success the result is inverted: true gives handlePushResult(false), so the switch
        // turns off and NEWS_PUSH_OFF is tracked. False gives handlePushResult(true), which turns
        // the switch back on and shows the error. The stored push account id is reset in both
        // cases.
        rxCommandExecutor.execute(new UnregisterNewsPushCommand(receivingAccount), success -> {
                    magazinePreferenceManager.resetPushUserAccountId();
                    handlePushResult(!success);
                    if (!success) {
                        ColoredSnackbar.make(requireView(), R.string.magazine_unregister_news_push_error,
                                Snackbar.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // An exception from the command puts the switch and the stored flag back to
                    // on, since push is still registered.
                    pushSwitch.setChecked(true);
                    magazinePreferenceManager.setEnabledForPush(true);
                    ColoredSnackbar.make(requireView(), R.string.magazine_unregister_news_push_error,
                            Snackbar.LENGTH_LONG).show();
                });
    }

    private void registerForNewsPush(Account account) {
        rxCommandExecutor.execute(new RegisterNewsPushCommand(account), success -> {
                    // true leaves the switch on and tracks NEWS_PUSH_ON; false turns it off and
                    // shows the error.
                    handlePushResult(success);
                    if (!success) {
                        ColoredSnackbar.make(requireView(), R.string.magazine_register_news_push_error,
                                Snackbar.LENGTH_LONG).show();
                    }
                },
                error -> {
                    // An exception from the command puts the switch and the stored flag back to
                    // off.
                    pushSwitch.setChecked(false);
                    magazinePreferenceManager.setEnabledForPush(false);
                    ColoredSnackbar.make(requireView(), R.string.magazine_register_news_push_error,
                            Snackbar.LENGTH_LONG).show();
                });
    }

    private void handlePushResult(boolean result) {
        // Single place that keeps the switch, the stored flag and the tracked event in step for
        // both directions.
        Timber.d("User is now %s for newsPush", result ? "registered" : "unregistered");
        pushSwitch.setChecked(result);
        magazinePreferenceManager.setEnabledForPush(result);
        TrackerSection trackerSection = result ?
                MailTrackerSections.NEWS_PUSH_ON : MailTrackerSections.NEWS_PUSH_OFF;
        trackerHelper.callTracker(trackerSection);
    }

}
