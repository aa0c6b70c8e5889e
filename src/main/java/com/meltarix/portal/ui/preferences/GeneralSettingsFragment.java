/*
 * Builds the general settings screen from R.xml.global_settings and binds each preference to where
 * its value lives. The screenshot flag goes to MailApplication, the three deletion checkboxes to
 * their own small preference stores, and the lock screen entry opens PinSettingsActivity. Quiet
 * time is read from a QuietTimeManager when the screen is created; its change listeners only
 * refresh summaries, and the values are written back in onPause. From Android O on, those entries
 * are hidden and a do-not-disturb entry that opens system settings is shown instead. Both dialog
 * callbacks route a TimePickerPreference to a custom dialog fragment and guard against showing it
 * twice.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Intent;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.notifications.QuietTimeManager;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.dialog.DeleteNotUndoableSwipesPreferences;

import de.web.mobile.android.mail.R;

import timber.log.Timber;

import meltarix.portal.ColoredSnackbar;

public class GeneralSettingsFragment extends BasePreferenceFragment
    implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    /**
     * Tag the time picker dialog is shown under; looking it up first keeps a second tap from
     * stacking another dialog.
     */
    private static final String ANDROID_SUPPORT_V7_PREFERENCE_PREFERENCE_FRAGMENT_DIALOG_TAG = "androidx.preference.PreferenceFragment.DIALOG";
    private static final String PREFERENCE_QUIET_TIME_ENABLED = "quiet_time_enabled";
    private static final String PREFERENCE_LOCK_SCREEN = "lock_screen";
    private static final String PREFERENCE_QUIET_TIME_STARTS = "quiet_time_starts";
    private static final String PREFERENCE_QUIET_TIME_ENDS = "quiet_time_ends";
    private static final String PREFERENCE_DO_NOT_DISTURB = "do_not_disturb";
    private static final String PREFERENCE_SCREENSHOTS_ENABLED = "enable_screenshots";
    private static final String PREFERENCE_DELETE_MAIL_CONFIRMATION =
            "settings_confirm_mail_deletion";
    private static final String PREFERENCE_DIRECTLY_DELETE_SWIPED_MAILS =
            "settings_directly_delete_not_undoable_swipes";
    private static final String PREFERENCE_DELETE_DRAFT_CONFIRMATION =
            "settings_confirm_draft_deletion";

    /**
     * Null until initAndSetQuietTimesPreferences runs; saveSettings checks it before writing.
     */
    private QuietTimeManager quietTimeManager;
    private CheckBoxPreference quietTimeEnabled;
    private TimePickerPreference quietTimeStarts;
    private TimePickerPreference quietTimeEnds;
    private Preference doNotDisturb;

    /**
     * Left empty; the preference XML is added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.global_settings);
        // Each init step looks up its preference by key, so all of them must run after the XML is
        // added.
        initLockScreenPreference();
        initAndSetQuietTimesPreferences();
        initScreenshotsPreference();
        initDeletionConfirmPreferences();
    }

    private void initScreenshotsPreference() {
        // Starts from MailApplication's current flag rather than from the stored preference value.
        CheckBoxPreference pref = (CheckBoxPreference) findPreference(PREFERENCE_SCREENSHOTS_ENABLED);
        pref.setChecked(MailApplication.isScreenshotsEnabled());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.d("Screenshots enabled: \"" + newValue + "\"");
                // Applied at once; equals(Boolean.TRUE) turns anything other than a Boolean true
                // into false. The snackbar then shows the screenshot info text, and returning true
                // lets the checkbox keep its new state.
                MailApplication.setScreenshotsEnabled(newValue.equals(Boolean.TRUE));
                ColoredSnackbar.make(requireView(), R.string.setting_screenshot_info,
                        BaseTransientBottomBar.LENGTH_LONG)
                        .show();
                return true;
            }
        });
    }

    private void initAndSetQuietTimesPreferences() {
        quietTimeEnabled = (CheckBoxPreference) findPreference(PREFERENCE_QUIET_TIME_ENABLED);
        quietTimeStarts =  (TimePickerPreference) findPreference(PREFERENCE_QUIET_TIME_STARTS);
        quietTimeEnds =  (TimePickerPreference) findPreference(PREFERENCE_QUIET_TIME_ENDS);
        doNotDisturb = findPreference(PREFERENCE_DO_NOT_DISTURB);

        // Built from the default shared preferences plus the application component's Preferences;
        // it supplies the values shown below and receives them again in saveSettings.
        quietTimeManager =
                new QuietTimeManager(PreferenceManager.getDefaultSharedPreferences(getActivity()),
                        ComponentProvider.getApplicationComponent().getPreferences());

        // On API 26 and later only the do-not-disturb entry is visible; the quiet-time entries
        // stay in the hierarchy, just hidden, so saveSettings can still read them.
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            initDoNotDisturb();
            quietTimeEnabled.setVisible(false);
            quietTimeStarts.setVisible(false);
            quietTimeEnds.setVisible(false);
        } else {
            initQuietTimeEnabled();
            initQuietTimeStarts();
            initQuietTimeEnds();
            doNotDisturb.setVisible(false);
        }
    }

    /**
     * Each click starts an activity for the action chosen by getDoNotDisturbAction.
     */
    private void initDoNotDisturb() {
        doNotDisturb.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent();
                i.setAction(getDoNotDisturbAction());
                startActivity(i);
                return true;
            }
        });
    }

    /**
     * Defaults to the system zen-mode settings action; when the lower-cased manufacturer name
     * contains the checked vendor string, the general sound settings open instead.
     */
    private String getDoNotDisturbAction() {
        String action = "android.settings.ZEN_MODE_SETTINGS";

        if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            action = Settings.ACTION_SOUND_SETTINGS;
        }

        return action;
    }

    private void initQuietTimeEnabled() {
        quietTimeEnabled.setChecked(quietTimeManager.getQuietTimeEnabled());
    }

    private void initQuietTimeStarts() {
        // Both the default value and the summary come from the manager; format turns the stored
        // value into display text.
        quietTimeStarts.setDefaultValue(quietTimeManager.getQuietTimeStarts());
        quietTimeStarts.setSummary(quietTimeStarts.format(quietTimeManager.getQuietTimeStarts()));

        quietTimeStarts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.d("quiet time starts: \"" + newValue + "\"");
                // Assumes the picker reports its new value as a String; only the summary changes
                // here, and persistence happens in saveSettings.
                final String quietTimeStartsString = (String) newValue;
                quietTimeStarts.setSummary(quietTimeStarts.format(quietTimeStartsString));
                return true;
            }
        });
    }

    private void initQuietTimeEnds() {
        quietTimeEnds.setSummary(quietTimeStarts.format(quietTimeManager.getQuietTimeEnds()));
        quietTimeEnds.setDefaultValue(quietTimeManager.getQuietTimeEnds());

        // Like the start listener, this only updates the summary.
        quietTimeEnds.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Timber.d("quiet time ends: \"" + newValue + "\"");
                final String quietTimeEndsString = (String) newValue;
                quietTimeEnds.setSummary(quietTimeStarts.format(quietTimeEndsString));
                return true;
            }
        });
    }

    /**
     * Each of the three checkboxes is read from its store when the screen is built and written
     * back on every change, not on pause.
     */
    private void initDeletionConfirmPreferences() {
        initDeletionConfirmPreference();
        initDirectlyDeleteNotUndoableSwipesPreference();
        initDraftDeletionConfirmPreference();
    }

    private void initDeletionConfirmPreference() {
        final ConfirmDeletePreferences confirmDeletePreferences =
                new ConfirmDeletePreferences(requireContext());
        final CheckBoxPreference pref =
                (CheckBoxPreference) findPreference(PREFERENCE_DELETE_MAIL_CONFIRMATION);
        pref.setChecked(confirmDeletePreferences.getShowDeleteConfirmation());

        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            // The store is updated before returning true, which lets the checkbox show the new
            // state.
            confirmDeletePreferences.setShowDeleteConfirmation(newValue.equals(Boolean.TRUE));
            return true;
        });
    }

    private void initDirectlyDeleteNotUndoableSwipesPreference() {
        final DeleteNotUndoableSwipesPreferences deleteNotUndoableSwipesPreferences =
                new DeleteNotUndoableSwipesPreferences(requireContext());
        final CheckBoxPreference pref = (CheckBoxPreference) findPreference(
                PREFERENCE_DIRECTLY_DELETE_SWIPED_MAILS);
        pref.setChecked(deleteNotUndoableSwipesPreferences.getDirectlyDeleteNotUndoableSwipes());

        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            // Same read-on-create, write-on-change pattern as the mail deletion checkbox.
            deleteNotUndoableSwipesPreferences.setDirectlyDeleteNotUndoableSwipes(newValue.equals(
                    Boolean.TRUE));
            return true;
        });
    }

    private void initDraftDeletionConfirmPreference() {
        final DeleteDraftDialogPreferences deleteDraftDialogPreferences =
                new DeleteDraftDialogPreferences(requireContext());
        final CheckBoxPreference pref =
                (CheckBoxPreference) findPreference(PREFERENCE_DELETE_DRAFT_CONFIRMATION);
        pref.setChecked(deleteDraftDialogPreferences.getShowDeleteDraftDialog());

        pref.setOnPreferenceChangeListener((preference, newValue) -> {
            deleteDraftDialogPreferences.setShowDeleteDraftDialog(newValue.equals(Boolean.TRUE));
            return true;
        });
    }

    private void initLockScreenPreference() {
        Preference lockScreenPref = findPreference(PREFERENCE_LOCK_SCREEN);

        lockScreenPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(), PinSettingsActivity.class));
                // Returning false marks the click as not handled, so the preference's own default
                // click handling can still run after the PIN settings screen is started.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Quiet-time values are persisted only here, so any path that pauses this screen saves
        // them.
        saveSettings();
    }

    private void saveSettings() {
        // Skips writing if the manager was never created.
        if (quietTimeManager != null) {
            quietTimeManager.setQuietTimeEnabled(quietTimeEnabled.isChecked());
            quietTimeManager.setQuietTimeStarts(quietTimeStarts.getTime());
            quietTimeManager.setQuietTimeEnds(quietTimeEnds.getTime());
            quietTimeManager.save();
        }
    }

    /**
     * Called when a preference in the given fragment asks for a dialog; returning true claims it.
     * For a TimePickerPreference the custom dialog is shown unless one with the tag already
     * exists, and true is returned either way so no default dialog appears; any other preference
     * returns false for default handling.
     */
    @Override
    public boolean onPreferenceDisplayDialog(@NonNull PreferenceFragmentCompat preferenceFragmentCompat,
            Preference preference) {
        if (preference instanceof TimePickerPreference) {
            if (getFragmentManager().findFragmentByTag(ANDROID_SUPPORT_V7_PREFERENCE_PREFERENCE_FRAGMENT_DIALOG_TAG)
                    == null) {
                final TimePickerPreferenceDialogFragmentCompat dialogFragment =
                        TimePickerPreferenceDialogFragmentCompat.newInstance(preference.getKey());
                // The target fragment lets the dialog fragment find its preference by key through
                // this fragment.
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(),
                        ANDROID_SUPPORT_V7_PREFERENCE_PREFERENCE_FRAGMENT_DIALOG_TAG);
            }

            return true;
        }

        return false;
    }

    /**
     * Same time-picker handling for the path where this fragment displays a preference dialog
     * itself; any other preference falls back to the base class's default dialogs.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof TimePickerPreference) {
            if (getFragmentManager().findFragmentByTag(ANDROID_SUPPORT_V7_PREFERENCE_PREFERENCE_FRAGMENT_DIALOG_TAG)
                    == null) {
                final TimePickerPreferenceDialogFragmentCompat dialogFragment =
                        TimePickerPreferenceDialogFragmentCompat.newInstance(preference.getKey());
                dialogFragment.setTargetFragment(this, 0);
                dialogFragment.show(getFragmentManager(),
                        ANDROID_SUPPORT_V7_PREFERENCE_PREFERENCE_FRAGMENT_DIALOG_TAG);
            }
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
