package com.meltarix.portal.account;

import android.content.SharedPreferences;

/**
 * A mail account. Its settings live in the app's account store under keys prefixed with its UUID,
 * and are read from there on each call, so two instances of one account never disagree.
 */
public class Account {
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

    String key(String name) {
        return uuid + "." + name;
    }
}
