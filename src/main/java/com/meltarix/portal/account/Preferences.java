package com.meltarix.portal.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The app's mail accounts, kept in the app's SharedPreferences: the list of account UUIDs in
 * creation order, and each account's settings under its UUID.
 */
public class Preferences {
    static final int BRAND_OTHER = 4;
    private static final String STORAGE_NAME = "accounts";
    private static final String ACCOUNT_UUIDS = "accountUuids";
    private static final String LAST_ACCOUNT_ID = "lastAccountId";

    private final SharedPreferences storage;

    public Preferences(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return storage;
    }

    public Account[] getAccounts() {
        List<Account> accounts = new ArrayList<>();
        for (String uuid : getAccountUuids()) {
            accounts.add(new Account(storage, uuid));
        }
        return accounts.toArray(new Account[0]);
    }

    /**
     * The accounts less those being deleted, whose data may already be partly gone.
     */
    public Collection<Account> getAvailableAccounts() {
        List<Account> available = new ArrayList<>();
        for (Account account : getAccounts()) {
            if (!account.isInDeleteProcess()) {
                available.add(account);
            }
        }
        return available;
    }

    public Account getAccount(long id) {
        for (Account account : getAccounts()) {
            if (account.getId() == id) {
                return account;
            }
        }
        return null;
    }

    public Account getAccount(String uuid) {
        return uuid != null && getAccountUuids().contains(uuid) ? new Account(storage, uuid) : null;
    }

    /**
     * Stores a new account with a fresh UUID and the next id; ids are never reused, so an id
     * left in a stale row cannot name another account.
     */
    public Account newAccount(String email, int brand) {
        String uuid = UUID.randomUUID().toString();
        long id = storage.getLong(LAST_ACCOUNT_ID, 0) + 1;
        List<String> uuids = getAccountUuids();
        uuids.add(uuid);
        Account account = new Account(storage, uuid);
        storage.edit()
                .putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids))
                .putLong(LAST_ACCOUNT_ID, id)
                .putLong(account.key("id"), id)
                .putString(account.key("email"), email)
                .putInt(account.key("brand"), brand)
                .apply();
        return account;
    }

    /**
     * Removes the account and all its settings.
     */
    public void deleteAccount(Account account) {
        List<String> uuids = getAccountUuids();
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = storage.edit().putString(ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        for (String key : storage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    private List<String> getAccountUuids() {
        List<String> uuids = new ArrayList<>();
        for (String uuid : storage.getString(ACCOUNT_UUIDS, "").split(",")) {
            if (!uuid.isEmpty()) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }
}
