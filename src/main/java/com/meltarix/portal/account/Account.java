package com.meltarix.portal.account;

import android.content.SharedPreferences;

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

    // Mail: service directory and sign-in of the account (MailCommunicator, OAuth2LoginController)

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

    // Mail: the mailbox quota of the last check (DoAdditionalServiceCommand, DraftSync)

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
