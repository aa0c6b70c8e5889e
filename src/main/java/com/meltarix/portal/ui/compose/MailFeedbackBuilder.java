/*
 * Builds the text of a feedback mail from device, app, account and settings data, and wraps it
 * with a recipient and subject from string resources. The constructor fills every @Inject field
 * from the application component, so all other methods rely on that having run. getFeedbackText
 * always starts with the system and app section from getSysAndAppInfo. When the general preference
 * "feedback_settings" is true or absent, it then appends one block per account and then the global
 * user settings. All yes/no values go through boolToString, so they appear as the localized
 * enabled/disabled strings.
 */
package com.meltarix.portal.ui.compose;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.common.GoogleApiAvailability;
import com.meltarix.portal.MailApplication;
import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.compose.ui.dialog.DeleteDraftDialogPreferences;
import com.meltarix.portal.cocosconfig.CocosBucketProvider;
import com.meltarix.portal.core.restmail.RESTPushRegistrar;
import com.meltarix.portal.featuretoggle.FeatureEnum;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.helper.VersionCodeProvider;
import com.meltarix.portal.helper.versionhistory.PrefsAppVersionHistoryFactory;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.model.MailFeedback;
import com.meltarix.portal.notifications.QuietTimeManager;
import com.meltarix.portal.trackingcrashes.CrashManager;

import de.web.mobile.android.mail.R;

import java.util.Collection;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Holds no state between calls beyond the injected collaborators, so each call to getFeedbackText
 * rebuilds the whole text from current values.
 */
public class MailFeedbackBuilder {

    @Inject
    MailApplication mailApplication;

    @Inject
    CrashManager crashManager;

    @Inject
    VersionCodeProvider versionCodeProvider;

    @Inject
    Preferences preferences;

    @Inject
    FeatureManager featureManager;

    @Inject
    CocosBucketProvider cocosBucketProvider;

    @Inject
    DeleteDraftDialogPreferences deleteDraftDialogPreferences;


    /**
     * Injection must happen here, because every later method reads the injected fields and would
     * fail with a NullPointerException on an uninjected instance.
     */
    public MailFeedbackBuilder() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * @return local settings information.
     */
    private String getUserSettings() {
        StringBuilder settingsString = new StringBuilder();

        // A new QuietTimeManager is built on each call from the default shared preferences plus
        // the account Preferences, so the values reflect the current stored state.
        QuietTimeManager quietTimeManager = new QuietTimeManager(PreferenceManager.getDefaultSharedPreferences(mailApplication.getApplicationContext()), preferences);
        SharedPreferences oneAndOneMailSharedPreferences = mailApplication.getSharedPreferences("1und1MailerPreferences", Context.MODE_PRIVATE);
        settingsString.append(mailApplication.getString(R.string.quiet_time)).append(": ").append(boolToString(quietTimeManager.getQuietTimeEnabled())).append("\n");

        // Start and end times are listed only when quiet time is enabled; otherwise only the
        // disabled line appears.
        if (quietTimeManager.getQuietTimeEnabled()) {
            settingsString.append(mailApplication.getString(R.string.quiet_time_starts)).append(": ").append(quietTimeManager.getQuietTimeStarts()).append("\n");
            settingsString.append(mailApplication.getString(R.string.quiet_time_ends)).append(": ").append(quietTimeManager.getQuietTimeEnds()).append("\n");
        }

        settingsString.append(mailApplication.getString(R.string.setting_screenshot_title)).append(": ").append(boolToString(MailApplication.isScreenshotsEnabled())).append("\n");
        // A missing key defaults to true, so a delete confirmation that was never changed is
        // reported as enabled.
        settingsString.append(mailApplication.getString(R.string.settings_mail_delete_confirmation_title)).append(": ").append(boolToString(oneAndOneMailSharedPreferences.getBoolean("show_delete_confirmation", true))).append("\n");
        settingsString.append(mailApplication.getString(R.string.settings_draft_delete_confirmation_title)).append(": ").append(boolToString(deleteDraftDialogPreferences.getShowDeleteDraftDialog()))
                .append("\n");

        return settingsString.toString();
    }

    /**
     * @param context FeedBack context.
     * @return device information.
     */
    private String getSysAndAppInfo(Context context) {
        // The section opens with a "----" separator line, which marks it off from any text placed
        // before it in the mail body.
        String sysAndAppInfo = "";

        sysAndAppInfo += "\n ---- \n" + context.getString(R.string.feedback_version) + ": 6.16.4 (" + versionCodeProvider.provideVersionCode() + ") " + context.getString(R.string.feedback_version_extra) + "\n";

        // getPackageInfo throws when the package is not installed; the exception is logged and the
        // Webview line is left out, while the rest of the report is still built.
        try {
            PackageInfo systemWebViewPackageIfo = context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
            if (systemWebViewPackageIfo != null) {
                sysAndAppInfo += "Webview: " + systemWebViewPackageIfo.versionName + "\n";
            }
        } catch (Exception e) {
            Timber.e(e, "Cannot get version of Android System WebView");
        }

        // This probe has its own try block, so a failure here drops only the PowerSaveMode line
        // and not the later entries.
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sysAndAppInfo += "PowerSaveMode: " + (powerManager.isPowerSaveMode() ? "on" : "off") + "\n";
        } catch (Exception e) {
            Timber.e(e, "Cannot get if power save mode is turned on");
        }

        sysAndAppInfo += context.getString(R.string.feedback_api) + ": " + Build.VERSION.SDK_INT + "\n";
        // DEVICE and MODEL are joined with no separator, and PRODUCT follows in parentheses.
        sysAndAppInfo += context.getString(R.string.feedback_device) + ": " + Build.DEVICE + Build.MODEL + " (" + Build.PRODUCT + ")\n";
        sysAndAppInfo += context.getString(R.string.feedback_system) + ": " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")\n";
        // The identifier line is added only when the crash manager returns a non-null value.
        String deviceUuid = crashManager.getDeviceIdentifier();
        if (deviceUuid != null) {
            sysAndAppInfo += "Device identifier: " + deviceUuid + "\n";
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        sysAndAppInfo += "FCM: " + new RESTPushRegistrar().getFirebaseMessagingURN() + "\n";

        // isGooglePlayServicesAvailable returns a status code, and getErrorString turns it into a
        // readable status name, for example SUCCESS when the services are usable.
        sysAndAppInfo += "PS Status: " + googleApiAvailability.getErrorString(googleApiAvailability.isGooglePlayServicesAvailable(mailApplication)) + "\n";

        sysAndAppInfo += context.getString(R.string.feedback_locale) + ": " + context.getResources().getConfiguration().locale + "\n";

        // Prints -1 when the global setting does not exist, as returned by
        // getAlwaysFinishActivitiesSetting.
        sysAndAppInfo += "AFA: " + getAlwaysFinishActivitiesSetting(context) + "\n";

        sysAndAppInfo += "Version History: " + new PrefsAppVersionHistoryFactory().appVersionHistoryInfo(mailApplication).versionHistory() + "\n";

        sysAndAppInfo += "Cocos Bucket: " + cocosBucketProvider.getBucket() + "\n";
        sysAndAppInfo += "New draft sync: " + featureManager.isFeatureEnabled(FeatureEnum.NEW_DRAFT_SYNC) + "\n";
        return sysAndAppInfo;
    }

    /**
     * @return account specific information.
     */
    private String getAccountSpecificInformation() {
        // Writes one block per account in the collection's iteration order; an empty collection
        // yields an empty string.
        Collection<Account> availableAccounts = preferences.getAvailableAccounts();
        StringBuilder sb = new StringBuilder();
        for (Account account : availableAccounts) {
            writeSettingsForAccount(sb, account);
        }

        return sb.toString();
    }

    /**
     * Adds account information to the passed {@link StringBuilder}.
     *
     * @param sb      StringBuilder to add the information to.
     * @param account of which the information should be added.
     */
    private void writeSettingsForAccount(StringBuilder sb, Account account) {
        // Each block has the form "email {" followed by one "label: value" line per setting and a
        // closing "}".
        sb.append(account.getEmail()).append(" {\n");

        String type = "R";
        sb.append("type: ").append(type).append(";\n");

        sb.append(mailApplication.getString(R.string.account_settings_notify_label))
                .append(": ")
                .append(boolToString(account.getNotificationSetting().isMailNotificationEnabled()))
                .append("\n");

        sb.append(mailApplication.getString(R.string.account_settings_vibrate_enable))
                .append(": ")
                .append(boolToString(account.getNotificationSetting().shouldVibrate()))
                .append("\n");

        sb.append(
                mailApplication.getString(R.string.account_settings_switch_external_media_title))
                .append(": ")
                .append(boolToString(account.isLoadExternalImagesEnabled()))
                .append("\n");

        sb.append(
                mailApplication.getString(R.string.account_settings_automatic_sync_label))
                .append(": ")
                .append(boolToString(account.isUsingPush()))
                .append("\n");

        // Added only for accounts with it active; the leading newline leaves an empty line before
        // it inside the block.
        if (account.isTrackAndTraceActive()) {
            sb.append("\n Track and Trace = true");
        }

        sb.append("}\n");
    }


    /**
     * Settings.Global.getInt returns the given default of -1 when the setting is not defined.
     */
    private int getAlwaysFinishActivitiesSetting(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, -1);
    }

    /**
     * @param value  a boolean value
     * @return yes in case of true else no of the local resource.
     */
    private String boolToString(boolean value) {
        // Labels come from the application's resources, so they follow the app's current locale.
        return value ? mailApplication.getString(R.string.enabled) : mailApplication.getString(R.string.disabled);
    }

    /**
     * Recipient and subject come from string resources, and the body is the full text from
     * getFeedbackText.
     */
    MailFeedback createMailFeedback() {
        final MailFeedback feedback = new MailFeedback();
        feedback.setTo(mailApplication.getString(R.string.feedback_email_address));
        feedback.setSubject(mailApplication.getString(R.string.feedback_subject));
        feedback.setBody(getFeedbackText());
        return feedback;
    }

    public String getFeedbackText() {
        String feedback = getSysAndAppInfo(mailApplication);

        SharedPreferences sharedPrefs = mailApplication.getSharedPreferences("GeneralPreferencePreferences", Context.MODE_PRIVATE);

        // feedback settings
        if (sharedPrefs.getBoolean("feedback_settings", true)) {
            // Account blocks come before the global settings, so the settings lines always close
            // the mail body.
            feedback += getAccountSpecificInformation();
            feedback += getUserSettings();
        }
        return feedback;
    }
}
