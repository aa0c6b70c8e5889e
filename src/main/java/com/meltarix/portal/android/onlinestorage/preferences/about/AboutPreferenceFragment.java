/*
 * Builds the About settings screen from an XML preference resource and wires each row to an
 * action. The legal rows open URLs through the custom-tabs launcher, the licences row shows a
 * notices dialog, and the version row doubles as a hidden development-mode switch. The
 * data-privacy rows reflect the host's crash reporter. Dependencies are injected in the
 * constructor, so they exist before onCreatePreferences runs its init methods in sequence. The
 * crash-reporting switch and the reporter-ID row share the CrashReporter state: flipping the
 * switch updates the reporter and then re-runs initCrashReporterId, so the ID row appears or hides
 * to match.
 */
package com.meltarix.portal.android.onlinestorage.preferences.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.common.base.Strings;
import com.meltarix.portal.android.lib.moduleintegrator.host.CrashReporter;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.onlinestorage.config.DevelopmentConfig;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.utils.CustomTabsLauncher;

import javax.inject.Inject;

import de.psdev.licensesdialog.LicensesDialogFragment;

@SuppressWarnings({"PMD.ExcessiveImports", "PMD.UnusedPrivateField", "PMD.TooManyMethods"})
public class AboutPreferenceFragment extends PreferenceFragmentCompat {

    private static final String DATA_PRIVACY_PREF_CATAGORIE = "data_privacy_preferences";
    private static final String CRASH_REPORTING_PREF = "track_crashes";
    private static final String CRASH_REPORTING_ID_PREF = "crash_reporting_id";

    private static final String IMPRINT_PREF = "legal_preferences_impressum";
    private static final String TERMS_AND_CONDITION_PREF = "legal_preferences_terms";
    private static final String PRIVACY_PREF = "legal_preferences_privacy";
    private static final String APP_VERSION_PREF = "build_version";
    private static final String LICENCES_PREFERENCE = "licences_preference";

    // Counts taps on the version row during the current visit; onResume resets it and the version
    // click listener reads and increments it.
    private int developerModeCounter;

    @Inject
    CustomTabsLauncher customTabsLauncher;
    @Inject
    Tracker tracker;
    @Inject
    DevelopmentConfig developmentConfig;
    @Inject
    HostApi hostApi;

    // Injection happens in the constructor rather than in a lifecycle callback, so every injected
    // field is set before any callback uses it.
    public AboutPreferenceFragment() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public static AboutPreferenceFragment newInstance() {
        return new AboutPreferenceFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting here means all development-mode taps must fall within one resumed stretch of
        // the screen; leaving and returning starts the count again from zero.
        developerModeCounter = 0;
        tracker.callTracker(TrackerSection.PI_ABOUT);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.cloud_about_screen_preferences);
        initImprint();
        initTermsAndConditions();
        initLicencesPreference();
        initAppVersion();
        initPrivacy();
        initCrashReport();
        initCrashReporterId();
    }

    private void initImprint() {
        findPreference(IMPRINT_PREF).setOnPreferenceClickListener(preference -> {
            openWebsite(R.string.cloud_imprint_url);
            return true;
        });
    }

    private void initTermsAndConditions() {
        findPreference(TERMS_AND_CONDITION_PREF).setOnPreferenceClickListener(preference -> {
            openWebsite(R.string.cloud_terms_and_conditions_url);
            return true;
        });
    }

    private void initLicencesPreference() {
        Preference preference = findPreference(LICENCES_PREFERENCE);
        preference.setOnPreferenceClickListener(currentPreference -> {
            // The notices come from a raw resource and are shown with the licences dialog theme,
            // added to the fragment manager without a tag.
            LicensesDialogFragment.Builder builder = new LicensesDialogFragment.Builder(getActivity())
                    .setNotices(R.raw.cloud_used_libs)
                    .setThemeResourceId(R.style.Cloud_Theme_Android_File_LicencesDialog);
            builder.build().show(getFragmentManager(), null);
            return true;
        });
    }

    private void initAppVersion() {
        Preference preference = findPreference(APP_VERSION_PREF);
        String version = "5.2.1";

        // The summary is the branded app name, a space, then the version string, e.g. "<app name>
        // 5.2.1".
        String summary =
                String.format("%s %s", getContext().getString(R.string.cloud_app_name_branded), version);
        preference.setSummary(summary);

        preference.setOnPreferenceClickListener(currentPreference -> {
            if (!developmentConfig.isDevelopmentModeOn()) {
                // The post-increment compares the count from before this tap. Taps one to eight
                // see 0 to 7 and do nothing; the ninth sees 8 and turns development mode on. Once
                // the config reports the mode on, the outer check skips counting entirely.
                if (developerModeCounter++ > 7) {
                    developmentConfig.setDevelopmentModeOn(true);
                    Toast.makeText(getContext(), "Development mode enabled. Please restart app.",
                            Toast.LENGTH_LONG).show();
                }
            }
            return true;
        });
    }

    private void initPrivacy() {
        findPreference(PRIVACY_PREF).setOnPreferenceClickListener(preference -> {
            openWebsite(R.string.cloud_privacy_url);
            return true;
        });
    }

    private void initCrashReport() {

        CrashReporter crashReporter = hostApi.getCrashReporter();
        // When the host does not allow these settings, the switch is removed from its category
        // instead of being hidden. initCrashReporterId checks the same flag and hides the ID row
        // as well.
        if (crashReporter.isAllowedToShowCrashReportingSettings()) {
            SwitchPreference preference = (SwitchPreference) findPreference(CRASH_REPORTING_PREF);
            preference.setChecked(crashReporter.isCrashReportingEnabled());

            preference.setOnPreferenceChangeListener((prefs, newValue) -> {
                // The reporter is updated before the ID row is refreshed, so initCrashReporterId
                // reads the new enabled state rather than the old one.
                crashReporter.enableCrashReporting((Boolean) newValue);
                initCrashReporterId();
                // Returning true lets the switch keep and persist the new value.
                return true;
            });
        } else {
            PreferenceCategory controls = (PreferenceCategory) findPreference(DATA_PRIVACY_PREF_CATAGORIE);
            controls.removePreference(findPreference(CRASH_REPORTING_PREF));
        }
    }

    private void initCrashReporterId() {
        CrashReporter crashReporter = hostApi.getCrashReporter();
        PreferenceCategory controls = (PreferenceCategory) findPreference(DATA_PRIVACY_PREF_CATAGORIE);
        final Preference preference = controls.findPreference(CRASH_REPORTING_ID_PREF);

        // The ID row is shown only when reporting is both enabled and allowed; if either is false,
        // the row is hidden.
        if (crashReporter.isCrashReportingEnabled() && crashReporter.isAllowedToShowCrashReportingSettings()) {
            String crashReporterId = crashReporter.getCrashReporterUserId();
            // A null or empty ID leaves whatever summary the row already has.
            if (!Strings.isNullOrEmpty(crashReporterId)) {
                preference.setSummary(crashReporterId);
            }

            preference.setOnPreferenceClickListener((Preference prefs) -> {
                // Copies the text the row currently displays, not a fresh read of the reporter ID.
                String toBeCopied = preference.getSummary().toString();
                if (copyToClipboard(toBeCopied)) {
                    Toast.makeText(
                            getContext(),
                            getResources().getString(R.string.cloud_preferences_copied_to_clipboard),
                            Toast.LENGTH_LONG)
                            .show();
                }
                return true;
            });

            preference.setVisible(true);
        } else {
            preference.setVisible(false);
        }
    }

    // Returns false when the clipboard service is unavailable, and the caller then shows no toast.
    // The clip is labelled with the crash-reporting ID title string.
    private boolean copyToClipboard(String toBeCopied) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(getResources().getString(R.string.cloud_preferences_crash_reporting_id_title), toBeCopied);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            return true;
        }
        return false;
    }

    // Resolves the string resource to a URL and lets the custom-tabs launcher open it against the
    // host activity.
    private void openWebsite(final int webSiteId) {
        final String urlToLoad = getResources().getString(webSiteId);
        customTabsLauncher.launch(urlToLoad, getActivity());
    }
}
