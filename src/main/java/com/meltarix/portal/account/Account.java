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

    String key(String name) {
        return uuid + "." + name;
    }
}
