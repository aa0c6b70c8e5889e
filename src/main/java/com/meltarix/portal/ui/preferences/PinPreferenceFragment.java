/*
 * Lets the user turn the PIN screen lock on or off, change the PIN, pick the lock timeout and
 * toggle fingerprint unlock. Each PIN step is a PinDialogFragment with a numeric id. Its result
 * returns through onPinDialogDismissed, which routes on that id and may open the next dialog.
 * Enabling runs dialogs 1 then 2, changing runs 3, 5 and 6, and disabling uses 4. A candidate PIN
 * waits in newPin between entry and confirmation, while PinLockManager holds the stored PIN, the
 * lock flag and the delay.
 */
package com.meltarix.portal.ui.preferences;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.google.android.material.snackbar.Snackbar;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.fingerprint.FingerPrintAuthenticator;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import de.web.mobile.android.mail.R;

import javax.inject.Inject;

public class PinPreferenceFragment
        extends BasePreferenceFragment
        implements PinDialogFragment.PinDialogCallback {

    private static final String PREFERENCE_LOCK_SCREEN = "lock_screen";
    private static final String PREFERENCE_LOCK_TIMEOUT = "lock_screen_timeout";
    private static final String PREFERENCE_LOCK_SCREEN_PIN = "lock_screen_pin";
    private static final String PREFERENCE_FINGERPRINT = "use_fingerprint";

    @Inject
    Tracker trackerHelper;

    @Inject
    Context context;

    @Inject
    PinLockManager pinLockManager;

    private ListPreference timeoutPreference;
    private CheckBoxPreference chkEnableScreenLock;
    private SwitchPreference useFingerPrintSwitch;
    /**
     * Only created on Android M and above, so it stays null on older versions.
     */
    private FingerPrintAuthenticator fingerPrintAuthenticator;
    /**
     * Candidate PIN from dialog 1 or 5, compared against the confirmation typed in dialog 2 or 6.
     */
    private String newPin;

    /**
     * Left empty because the preference hierarchy is inflated in onCreate with
     * addPreferencesFromResource instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        // Injection comes first because the init methods below read pinLockManager.
        ComponentProvider.getApplicationComponent().inject(this);
        addPreferencesFromResource(R.xml.global_lock_prefs);

        timeoutPreference = (ListPreference) findPreference(PREFERENCE_LOCK_TIMEOUT); //NON-NLS
        chkEnableScreenLock = (CheckBoxPreference) findPreference(PREFERENCE_LOCK_SCREEN); //NON-NLS

        final PreferenceScreen pinPreference =
                (PreferenceScreen) findPreference(PREFERENCE_LOCK_SCREEN_PIN); //NON-NLS

        useFingerPrintSwitch = (SwitchPreference) findPreference(PREFERENCE_FINGERPRINT); //NON-NLS

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerPrintAuthenticator = new FingerPrintAuthenticator(requireContext());
        }

        pinPreference.setOnPreferenceClickListener(preference -> {
            final PinDialogFragment pinDialogFragment = PinDialogFragment.newInstance(3);
            pinDialogFragment.show(getChildFragmentManager(), "PinDialogFragment"); //NON-NLS
            return true;
        });

        // Order matters: initFingerprintPreference reads the checkbox state that
        // initEnableScreenLockCheckPreference has just loaded from PinLockManager.
        initTimeoutPreference();
        initEnableScreenLockCheckPreference();
        initFingerprintPreference();
    }

    protected void initFingerprintPreference() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean fingerPrintPossible = isFingerPrintPossible();
            useFingerPrintSwitch.setVisible(fingerPrintPossible);
            // The switch is usable only while the screen lock is on; with the hardware available
            // but the lock off, it is visible yet disabled.
            useFingerPrintSwitch.setEnabled(fingerPrintPossible && chkEnableScreenLock.isChecked());
            useFingerPrintSwitch.setSummary(fingerPrintPossible ?
                    R.string.lock_screen_setting_fingerprint_summary_enabled :
                    R.string.lock_screen_setting_fingerprint_summary_disabled);
        } else {
            useFingerPrintSwitch.setVisible(false);
        }
    }

    private void initTimeoutPreference() {
        // ListPreference values are strings, so the int delay is converted both ways: a delay of
        // 30 becomes the value "30", and the summary shows the entry label paired with it.
        timeoutPreference.setValue(String.valueOf(pinLockManager.getLockDelay()));
        timeoutPreference.setSummary(timeoutPreference.getEntry());

        timeoutPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            final String newPref = newValue.toString();
            timeoutPreference.setValue(newPref);
            timeoutPreference.setSummary(timeoutPreference.getEntry());
            // Parses the value just set, so PinLockManager gets the same number the list shows;
            // parseInt throws if an entry value is not an integer.
            pinLockManager.setLockDelay(Integer.parseInt(timeoutPreference.getValue()));
            return true;
        });
    }

    private void initEnableScreenLockCheckPreference() {
        chkEnableScreenLock.setChecked(pinLockManager.isLockingEnabled());

        // The returned boolean is the Preference contract: false keeps the checkbox as it was,
        // true lets the new state apply at once.
        chkEnableScreenLock.setOnPreferenceChangeListener((preference, newValue) -> {
            boolean preventSettingChanged = true;
            final Boolean isEnabledRequest = (Boolean) newValue;

            DialogFragment dialogFragment;
            // Turning the lock on, or any change while it is off, returns false, so the box stays
            // unchecked until processPositivButtonAndConfirmPin checks it. Turning it off while on
            // returns true, so the box unchecks at once and processDisablePinRequest re-checks it
            // if the PIN is not confirmed.
            if (isEnabledRequest || !pinLockManager.isLockingEnabled()) {
                preventSettingChanged = false;
                dialogFragment = PinDialogFragment.newInstance(1);
            } else {
                dialogFragment = PinDialogFragment.newInstance(4);
            }

            dialogFragment.show(getChildFragmentManager(), "PinDialogFragment"); //NON-NLS
            return preventSettingChanged;
        });
    }

    /**
     * The else-if order decides routing: positive results of 1 and 2 are caught first, while 3 to
     * 6 handle both buttons in their own methods. The last branch therefore only sees a cancelled
     * 1 or 2.
     */
    @Override
    public void onPinDialogDismissed(boolean wasPositivButton, int dialogId, String enteredPin) {
        if (wasPositivButton && dialogId == 1) {  // Enter initial PIN
            processPositivButtonAndNewPin(enteredPin);
        } else if (wasPositivButton && dialogId == 2) {      // Confirm new PIN
            processPositivButtonAndConfirmPin(enteredPin);
        } else if (dialogId == 4) { // disable Pin screen lock
            processDisablePinRequest(wasPositivButton, enteredPin);
        } else if (dialogId == 3) { //Enter PIN
            processEnterPin(wasPositivButton, enteredPin);
        } else if (dialogId == 5) { // Change existing Pin: Step 1: Enter new Pin
            processChangePinWithNewPin(wasPositivButton, enteredPin);
        } else if (dialogId == 6) { // Change existing Pin: Step 2: confirm new Pin
            processChangePinAndConfirmPin(wasPositivButton, enteredPin);
        } else if (dialogId == 1 || dialogId == 2) { // enabling cancelled: the lock stays off
            chkEnableScreenLock.setChecked(false);
        }
    }

    /**
     * Last step of changing the PIN: only the stored PIN changes and the lock flag stays as it
     * was; a mismatch shows a message and saves nothing.
     */
    private void processChangePinAndConfirmPin(boolean wasPositivButton, String enteredPin) {
        if (wasPositivButton) {
            if (newPin.equals(enteredPin)) {
                pinLockManager.setPin(newPin);
            } else {
                showSnackbarWrongPin(R.string.account_settings_lock_pin_confirm_wrong);
            }
        }
    }

    /**
     * Exactly four characters are required, so "123" or "12345" is rejected and "1234" moves on to
     * dialog 6; only the length is checked.
     */
    private void processChangePinWithNewPin(boolean wasPositivButton, String enteredPin) {
        if (wasPositivButton) {
            if (enteredPin == null || enteredPin.length() != 4) {
                showSnackbarWrongPin(R.string.account_settings_lock_pin_wrong_length);
            } else {
                this.newPin = enteredPin;
                final PinDialogFragment pinDialogFragment = PinDialogFragment.newInstance(6);
                pinDialogFragment.show(getChildFragmentManager(), "PinDialogFragment"); //NON-NLS
            }
        }
    }

    /**
     * The stored PIN must match before dialog 5 asks for the new one; cancelling or a wrong PIN
     * ends the change flow.
     */
    private void processEnterPin(boolean wasPositivButton, String enteredPin) {
        if (wasPositivButton) {
            if (pinLockManager.getPin().equals(enteredPin)) {
                final PinDialogFragment pinDialogFragment = PinDialogFragment.newInstance(5);
                pinDialogFragment.show(getChildFragmentManager(), "PinDialogFragment"); //NON-NLS
            } else {
                showSnackbarWrongPin(R.string.account_settings_lock_pin_wrong);
            }
        }
    }

    /**
     * The listener has already unchecked the box. A correct PIN makes that stick and turns locking
     * off, while cancelling or a wrong PIN restores the checked box and the fingerprint switch.
     */
    private void processDisablePinRequest(boolean wasPositivButton, String enteredPin) {
        if (wasPositivButton && pinLockManager.getPin().equals(enteredPin)) {
            pinLockManager.setLockingEnabled(false);
            chkEnableScreenLock.setChecked(false);
            useFingerPrintSwitch.setEnabled(false);
        } else if (!wasPositivButton) {
            chkEnableScreenLock.setChecked(true);
            useFingerPrintSwitch.setEnabled(isFingerPrintPossible());
        } else {
            chkEnableScreenLock.setChecked(true);
            useFingerPrintSwitch.setEnabled(isFingerPrintPossible());
            showSnackbarWrongPin(R.string.account_settings_lock_pin_confirm_wrong);
        }
    }

    /**
     * Only a matching confirmation enables locking, stores the PIN, checks the box and records the
     * tracking event; a mismatch leaves the lock off.
     */
    private void processPositivButtonAndConfirmPin(String enteredPin) {
        if (newPin.equals(enteredPin)) {
            pinLockManager.setLockingEnabled(true);
            pinLockManager.setPin(newPin);
            chkEnableScreenLock.setChecked(true);
            useFingerPrintSwitch.setEnabled(isFingerPrintPossible());

            trackerHelper.callTracker(MailTrackerSections.PIN_LOCK_ENABLED);
        } else {
            chkEnableScreenLock.setChecked(false);
            useFingerPrintSwitch.setEnabled(false);
            showSnackbarWrongPin(R.string.account_settings_lock_pin_confirm_wrong);
        }
    }

    private boolean isFingerPrintPossible() {
        // The SDK check short-circuits before fingerPrintAuthenticator is touched, because that
        // field is null below Android M.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerPrintAuthenticator.fingerPrintAvailable();
    }

    /**
     * First step of enabling: a four-character PIN is held in newPin and dialog 2 asks for it
     * again; any other length, or null, leaves the lock off.
     */
    private void processPositivButtonAndNewPin(String enteredPin) {
        if (enteredPin == null || enteredPin.length() != 4) {
            chkEnableScreenLock.setChecked(false);
            useFingerPrintSwitch.setEnabled(false);
            showSnackbarWrongPin(R.string.account_settings_lock_pin_wrong_length);
        } else {
            this.newPin = enteredPin;
            final PinDialogFragment pinDialogFragment = PinDialogFragment.newInstance(2);
            pinDialogFragment.show(getChildFragmentManager(), "PinDialogFragment");  //NON-NLS
        }
    }

    private void showSnackbarWrongPin(final int stringId) {
        // Needs a non-null getView(), so this only works while the fragment's view exists.
        final Snackbar snackbar = Snackbar.make(getView(), stringId, Snackbar.LENGTH_LONG);
        final View snackbarView = snackbar.getView();
        final TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
