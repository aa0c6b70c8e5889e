/*
 * Drives the app-wide settings screens under Robolectric and checks what each tap leaves behind:
 * stored flags, started intents, tracked pixels and loaded pages. Each test builds its activity
 * through setup, finds the preference fragment in R.id.fragment_container, and clicks preferences
 * or dialog buttons directly. The main looper is paused, so idle must run before a newly shown
 * dialog or posted work can be seen. The PIN test chains answerPin calls in the order the dialogs
 * appear. The servers field is created for every test instance and stopped after each test, so an
 * account made in one test does not reach the next.
 */
package com.meltarix.portal.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.mail.tracking.Tracker;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.network.SignedInAccount;
import com.meltarix.portal.ui.dialog.ConfirmDeletePreferences;
import com.meltarix.portal.ui.pinlock.PinLockManager;
import com.meltarix.portal.ui.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import de.web.mobile.android.mail.R;
import stubs.servers.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own servers, and stop
     * shuts them down after the test.
     */
    private final StandInServers servers = start();

    /**
     * A Java field initialiser may not throw a checked IOException, so start wraps it in an
     * unchecked exception; servers that cannot start fail the test before it runs.
     */
    private static StandInServers start() {
        try {
            return StandInServers.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        servers.stop();
    }

    /**
     * Runs every task queued on the paused main looper, such as fragment commits and dialog shows,
     * so the next lookup sees their result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast fails with a ClassCastException if another kind of fragment sits in the container;
     * if no fragment is there, the result is null.
     */
    private static PreferenceFragmentCompat preferenceScreen(FragmentActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * A key that names a preference of another type throws ClassCastException where the result is
     * assigned; an unknown key gives null.
     */
    private static CheckBoxPreference checkBox(PreferenceFragmentCompat screen, String key) {
        return screen.findPreference(key);
    }

    /**
     * Searches the tree depth-first in child order, starting with the view itself, and returns the
     * first EditText it finds, or null if there is none. This lets the PIN field be found by type
     * rather than by id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the PIN dialog on show as the user would.
     */
    private static void answerPin(Fragment parent, String pin, boolean ok) {
        // Idling first lets the click that opened the dialog commit its fragment; without it
        // findFragmentByTag returns null and the getDialog call throws.
        idle();
        // The PIN dialog belongs to the preference fragment's child fragment manager, not to the
        // activity's.
        DialogFragment dialogFragment = (DialogFragment) parent.getChildFragmentManager().findFragmentByTag("PinDialogFragment");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        // A null pin leaves the field as it is, which the cancel case relies on.
        if (pin != null) {
            editText(dialog.getWindow().getDecorView()).setText(pin);
        }
        // ok picks the positive button, otherwise the negative one; the idle after the click lets
        // the result, or the next dialog of the flow, show before the caller goes on.
        dialog.getButton(ok ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void theSettingsOverviewLeadsToTheAppWideScreens() throws Exception {
        // setup runs create, start and resume, so the entries exist when findViewById runs.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout entries = settings.findViewById(R.id.settings_entries);
        // the accounts are the first entry, a list (SettingsScreenTest); general settings follow
        entries.getChildAt(1).performClick();
        // getNextStartedActivity pops the intent that the click recorded instead of starting it,
        // so only its component class is compared.
        assertEquals(GeneralSettingsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void generalSettingsKeepTheirFlagsAndOpenTheLockAndSystemSettings() {
        GeneralSettingsActivity activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = preferenceScreen(activity);

        CheckBoxPreference screenshots = checkBox(screen, "enable_screenshots");
        // The assertion after the click shows that the screenshots flag starts off and that one
        // click turns it on, as MailApplication.isScreenshotsEnabled reports.
        screenshots.performClick();
        assertTrue(MailApplication.isScreenshotsEnabled());
        CheckBoxPreference confirmDeletion = checkBox(screen, "settings_confirm_mail_deletion");
        // Deletion confirmation starts checked; one click must write false to the store that
        // ConfirmDeletePreferences reads.
        assertTrue(confirmDeletion.isChecked());
        confirmDeletion.performClick();
        assertFalse(new ConfirmDeletePreferences(activity).getShowDeleteConfirmation());

        // Opening the lock settings only records an intent for PinSettingsActivity; that activity
        // is not run here.
        screen.findPreference("lock_screen").performClick();
        assertEquals(PinSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // from Android 8 the system's do-not-disturb settings replace the app's quiet time
        assertFalse(screen.findPreference("quiet_time_enabled").isVisible());
        screen.findPreference("do_not_disturb").performClick();
        // The do-not-disturb entry is checked only by the action string of the intent it starts.
        assertEquals("android.settings.ZEN_MODE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPinIsSetChangedAndRemovedThroughItsDialogs() {
        PinSettingsActivity activity = Robolectric.buildActivity(PinSettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = preferenceScreen(activity);
        // A separate PinLockManager reads the stored lock state, so its answers show what the
        // dialogs wrote rather than what the checkbox displays.
        PinLockManager lock = new PinLockManager();
        CheckBoxPreference enable = checkBox(screen, "lock_screen");

        // cancelled at the first step: the lock stays off
        enable.performClick();
        // A null pin and the negative button leave the field empty and cancel the flow at its
        // first dialog.
        answerPin(screen, null, false);
        assertFalse(enable.isChecked());
        assertFalse(lock.isLockingEnabled());

        // a PIN of the wrong length is refused
        enable.performClick();
        // The test answers only this one dialog: "12" is refused on entry and the box stays
        // unchecked.
        answerPin(screen, "12", true);
        assertFalse(enable.isChecked());

        // Enabling takes two dialogs, the PIN and then the same PIN again; together they set the
        // lock, store "1234" and track "pin.lock.enabled".
        enable.performClick();
        answerPin(screen, "1234", true);
        answerPin(screen, "1234", true);
        assertTrue(enable.isChecked());
        assertTrue(lock.isLockingEnabled());
        assertEquals("1234", lock.getPin());
        assertTrue(Tracker.getTrackedPixels().contains("pin.lock.enabled"));

        // change: the current PIN, then the new one twice
        screen.findPreference("lock_screen_pin").performClick();
        answerPin(screen, "1234", true);
        answerPin(screen, "5678", true);
        answerPin(screen, "5678", true);
        assertEquals("5678", lock.getPin());

        // removing it needs the PIN
        enable.performClick();
        // A wrong PIN "0000" leaves locking on; the next click starts a fresh removal attempt,
        // where "5678" turns locking off and unchecks the box.
        answerPin(screen, "0000", true);
        assertTrue(lock.isLockingEnabled());
        enable.performClick();
        answerPin(screen, "5678", true);
        assertFalse(lock.isLockingEnabled());
        assertFalse(enable.isChecked());
    }

    @Test
    public void anAccountIsRemovedFromItsSettingsAfterConfirming() throws Exception {
        // The account is signed in against this test's servers, which gives it a uuid to pass as
        // ACCOUNT_UUID and an id in the account provider.
        Account account = SignedInAccount.create(servers, "dora@example.com");
        AccountSettingsActivity activity = Robolectric.buildActivity(AccountSettingsActivity.class,
                new Intent().putExtra("ACCOUNT_UUID", account.getUuid())).setup().get();
        // The account_address preference shows the address as its summary.
        assertEquals("dora@example.com", preferenceScreen(activity).findPreference("account_address").getSummary().toString());
        assertTrue(Tracker.getTrackedPixels().contains("account.settings"));

        // clickMenuItem calls the activity's menu handler for R.id.delete as if the item were
        // tapped; the idle lets the confirmation fragment tagged "dialog_delete_account" be added.
        shadowOf(activity).clickMenuItem(R.id.delete);
        idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_delete_account");
        AlertDialog dialog = (AlertDialog) confirm.getDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("dora@example.com"));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming closes the screen at once, but the account is removed later, hence the
        // polling below.
        assertTrue(activity.isFinishing());

        // Polls every 20 ms for up to 10 seconds until the preferences no longer know the uuid;
        // the assertion after the loop fails if the deadline passes first.
        long deadline = System.currentTimeMillis() + 10_000;
        while (ComponentProvider.getApplicationComponent().getPreferences().getAccount(account.getUuid()) != null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNull(ComponentProvider.getApplicationComponent().getPreferences().getAccount(account.getUuid()));
        // The provider must hold no row for the account's id either; try-with-resources closes the
        // cursor even if the count assertion fails.
        try (android.database.Cursor row = ComponentProvider.getApplicationComponent().getAccountProviderClient().getAccount(account.getId())) {
            assertEquals(0, row.getCount());
        }
    }

    /**
     * Returns the URL the activity last passed to loadUrl on the given WebView, as recorded by
     * Robolectric's shadow.
     */
    private static String loadedUrl(Activity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void privacyImprintAndTermsLoadTheirPagesInTheAppsUserAgent() {
        // newIntent carries a title resource and a URL resource; the activity's title comes out as
        // "Privacy".
        Activity privacy = Robolectric.buildActivity(DataPrivacyActivity.class,
                DataPrivacyActivity.newIntent(RuntimeEnvironment.getApplication(), R.string.privacy_pref_title, R.string.privacy_url)).setup().get();
        assertEquals(privacy.getString(R.string.privacy_url), loadedUrl(privacy, R.id.privacy_webview));
        // The user agent is checked by substring, so anything the WebView adds around the marker
        // is accepted.
        assertTrue(((WebView) privacy.findViewById(R.id.privacy_webview)).getSettings().getUserAgentString().contains("APPNME/"));
        assertEquals("Privacy", privacy.getTitle().toString());

        // without the URL the screen closes
        assertTrue(Robolectric.buildActivity(DataPrivacyActivity.class).setup().get().isFinishing());

        Activity imprint = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        // In the default locale, the imprint and terms screens load the _localized URL resources.
        assertEquals(imprint.getString(R.string.impressum_url_localized), loadedUrl(imprint, R.id.impressum_webview));
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        assertEquals(terms.getString(R.string.terms_and_conditions_url_localized), loadedUrl(terms, R.id.terms_and_conditions_webview));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void germanDevicesGetTheGermanImprintAndTerms() {
        Activity imprint = Robolectric.buildActivity(ImprintActivity.class).setup().get();
        assertEquals(imprint.getString(R.string.impressum_url), loadedUrl(imprint, R.id.impressum_webview));
        Activity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class).setup().get();
        assertEquals(terms.getString(R.string.terms_and_conditions_url), loadedUrl(terms, R.id.terms_and_conditions_webview));
    }
}
