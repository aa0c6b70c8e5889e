package com.meltarix.portal.account;

import android.content.SharedPreferences;

import com.meltarix.portal.ui.post.PostAviseState;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.meltarix.portal.android.lib.mobilecontext.MobileContext;
import com.meltarix.portal.android.lib.rest.PacExposer;
import com.meltarix.portal.core.restmail.MailAccountQuota;

import java.io.IOException;

import timber.log.Timber;

/**
 * A mail account. Its settings live in the app's account store under keys prefixed with its UUID,
 * and are read from there on each call, so two instances of one account never disagree.
 */
public class Account {
    private static final ObjectMapper PAC_JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final SharedPreferences storage;
    private final String uuid;

    Account(SharedPreferences storage, String uuid) {
        this.storage = storage;
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public long getId() {
        return storage.getLong(key("id"), 0);
    }

    public String getEmail() {
        return storage.getString(key("email"), null);
    }

    public int getBrand() {
        return storage.getInt(key("brand"), Preferences.BRAND_OTHER);
    }

    /**
     * The account's consent to interest-based advertising (TGP); 1 is an opt-out. The caller says
     * what an account that never answered counts as.
     */
    public int getTgpOptOutValue(int defaultValue) {
        return storage.getInt(key("tgpOptOut"), defaultValue);
    }

    public void setTgpOptOutValue(int optOut) {
        storage.edit().putInt(key("tgpOptOut"), optOut).apply();
    }

    public boolean isInDeleteProcess() {
        return storage.getBoolean(key("inDeleteProcess"), false);
    }

    public void setInDeleteProcess(boolean inDeleteProcess) {
        storage.edit().putBoolean(key("inDeleteProcess"), inDeleteProcess).apply();
    }

    public boolean isOrdersCategoryActive() {
        return storage.getBoolean(key("ordersCategoryActive"), false);
    }

    public boolean isSmartInboxNewsletterActive() {
        return storage.getBoolean(key("newsletterCategoryActive"), false);
    }

    public boolean isConversationCategoryActive() {
        return storage.getBoolean(key("conversationCategoryActive"), false);
    }

    public boolean isSocialMediaCategoryActive() {
        return storage.getBoolean(key("socialMediaCategoryActive"), false);
    }

    // What tracking, Post-Avise and the Smart Inbox permissions read and keep

    /**
     * The name the user gave the account, else its address.
     */
    public String getName() {
        String name = storage.getString(key("name"), null);
        return name != null ? name : getEmail();
    }

    public boolean isUsingPush() {
        return storage.getBoolean(key("usingPush"), false);
    }

    /**
     * The test groups the account takes part in, as the PAC document names them; "" for none.
     */
    public String getTestgroupString() {
        return storage.getString(key("testgroup"), "");
    }

    // Service directory and sign-in of the account (MailCommunicator, OAuth2LoginController)

    /**
     * The account's own PAC endpoint; null means the app's default (R.string.pac_url).
     */
    public String getPacUrl() {
        return storage.getString(key("pacUrl"), null);
    }

    public void setPacUrl(String pacUrl) {
        storage.edit().putString(key("pacUrl"), pacUrl).apply();
    }

    /**
     * The last PAC document fetched for the account, as JSON, so its services are known offline.
     */
    public String getPacDocument() {
        return storage.getString(key("pacDocument"), null);
    }

    public void setPacDocument(String pacDocument) {
        storage.edit().putString(key("pacDocument"), pacDocument).apply();
    }

    public String getRefreshToken() {
        return storage.getString(key("refreshToken"), null);
    }

    public void setRefreshToken(String refreshToken) {
        storage.edit().putString(key("refreshToken"), refreshToken).apply();
    }

    public void storePostAviseState(PostAviseState state) {
        storage.edit().putString(key("postAviseState"), state.name()).apply();
    }

    public PostAviseState getPostAviseState() {
        return PostAviseState.valueOf(storage.getString(key("postAviseState"), PostAviseState.UNKNOWN.name()));
    }

    /**
     * The permission server's grants switch the Smart Inbox categories they cover: Track &amp;
     * Trace the orders, the Smart Inbox permission the newsletter, conversation and social media
     * categories.
     */
    public void storeSmartInboxPermissions(boolean smartInboxGranted, boolean trackAndTraceGranted) {
        storage.edit()
                .putBoolean(key("ordersCategoryActive"), trackAndTraceGranted)
                .putBoolean(key("newsletterCategoryActive"), smartInboxGranted)
                .putBoolean(key("conversationCategoryActive"), smartInboxGranted)
                .putBoolean(key("socialMediaCategoryActive"), smartInboxGranted)
                .apply();
    }

    /**
     * The RestFS (cloud storage) service URI the account's PAC document gives; null until it was
     * fetched.
     */
    public String getRestFsServiceUri() {
        return storage.getString(key("restFsServiceUri"), null);
    }

    public void setRestFsServiceUri(String serviceUri) {
        storage.edit().putString(key("restFsServiceUri"), serviceUri).apply();
    }

    /**
     * The account in Android's AccountManager, which holds its tokens for the services.
     */
    public android.accounts.Account getAndroidAccount(String accountType) {
        return new android.accounts.Account(getEmail(), accountType);
    }

    // The brand checks of AccountHelper.getBrand, on the brand ids AccountSetupCommand
    // stores, and how the account signs in

    public boolean isWEBDE() {
        return getBrand() == 1;
    }

    public boolean isMailcom() {
        return getBrand() == 2;
    }

    public boolean isEue() {
        return getBrand() == 3;
    }

    public boolean isGMXNet() {
        return getBrand() == 5;
    }

    public boolean isGMXCom() {
        return getBrand() == 6;
    }

    /**
     * OAuth2 while the account holds a refresh token, its sign-in; NONE once that is gone.
     */
    public AuthenticationMethod getAuthenticationMethod() {
        return getRefreshToken() != null ? AuthenticationMethod.OAUTH2 : AuthenticationMethod.NONE;
    }

    public enum AuthenticationMethod {
        OAUTH2, NONE
    }

    /**
     * When the account's spam settings are next fetched from the server; 0 makes the next folder
     * listing fetch them.
     */
    public void setSpamSettingNextCheck(long timeMillis) {
        storage.edit().putLong(key("spamSettingNextCheck"), timeMillis).apply();
    }

    /**
     * When an interception page was last shown for the account.
     */
    public void storeInterceptionShownTimestamp(long timeMillis) {
        storage.edit().putLong(key("interceptionShown"), timeMillis).apply();
    }

    public long getInterceptionShownTimestamp() {
        return storage.getLong(key("interceptionShown"), 0);
    }

    /**
     * The interception page waiting to be shown, null when none is.
     */
    public String getInterceptionUrl() {
        return storage.getString(key("interceptionUrl"), null);
    }

    public void setInterceptionUrl(String url) {
        storage.edit().putString(key("interceptionUrl"), url).apply();
    }

    public void cleanInterceptionUrl() {
        storage.edit().remove(key("interceptionUrl")).apply();
    }

    // The mailbox quota of the last check (DoAdditionalServiceCommand, DraftSync)

    /**
     * The quota last stored; before the first check an empty mailbox of unknown size (0 bytes
     * free), which holds nothing back that needs room.
     */
    public MailAccountQuota getMailaccountQuota() {
        return new MailAccountQuota(storage.getLong(key("quotaUsed"), 0), storage.getLong(key("quotaMax"), 0),
                storage.getLong(key("quotaMaxMailSize"), 0));
    }

    /**
     * Stores the quota with the account in the app's account store (the given Preferences).
     */
    public void setMailQuota(Preferences preferences, MailAccountQuota quota) {
        preferences.getPreferences().edit().putLong(key("quotaUsed"), quota.getUsedBytes())
                .putLong(key("quotaMax"), quota.getMaxBytes())
                .putLong(key("quotaMaxMailSize"), quota.getMaxMailSizeBytes()).apply();
    }

    /**
     * The account's PAC offers the mail service, which keeps the sender identities on the server.
     */
    public boolean hasServerSideIdentities() {
        PacExposer pac = keptPac();
        return pac != null && pac.getMailServiceBaseUri() != null;
    }

    /**
     * The account's PAC offers the MobSI user data service.
     */
    public boolean hasRemoteUserData() {
        PacExposer pac = keptPac();
        return pac != null && pac.getMobsiBaseUri() != null;
    }

    public boolean isPgpEnabled() {
        return storage.getBoolean(key("pgpEnabled"), false);
    }

    public void setPgpEnabled(boolean pgpEnabled) {
        storage.edit().putBoolean(key("pgpEnabled"), pgpEnabled).apply();
    }

    // The account settings screen's switches (AccountSettingsFragment's keys), read by the feedback text
    public NotificationSetting getNotificationSetting() {
        return new NotificationSetting(storage.getBoolean(key("account_notify"), true),
                storage.getBoolean(key("account_vibrate"), false));
    }

    public boolean isLoadExternalImagesEnabled() {
        return storage.getBoolean(key("account_load_external_images"), true);
    }

    /**
     * The account's PAC document turns its Track &amp; Trace service on.
     */
    public boolean isTrackAndTraceActive() {
        PacExposer pac = keptPac();
        return pac != null && Boolean.parseBoolean(pac.getTrackAndTraceV2IsActive());
    }

    public static final class NotificationSetting {
        private final boolean mailNotificationEnabled;
        private final boolean vibrate;

        NotificationSetting(boolean mailNotificationEnabled, boolean vibrate) {
            this.mailNotificationEnabled = mailNotificationEnabled;
            this.vibrate = vibrate;
        }

        public boolean isMailNotificationEnabled() {
            return mailNotificationEnabled;
        }

        public boolean shouldVibrate() {
            return vibrate;
        }
    }

    private PacExposer keptPac() {
        String document = getPacDocument();
        try {
            return document != null ? PAC_JSON.readValue(document, MobileContext.class) : null;
        } catch (IOException e) {
            Timber.w(e, "Kept PAC document unreadable");
            return null;
        }
    }

    String key(String name) {
        return uuid + "." + name;
    }
}
