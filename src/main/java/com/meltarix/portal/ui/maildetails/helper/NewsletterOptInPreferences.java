package com.meltarix.portal.ui.maildetails.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltarix.portal.ui.smartinbox.PermissionData;

import javax.inject.Inject;

/**
 * Whether each account opted in to newsletters, as the permission server last said.
 */
public class NewsletterOptInPreferences {
    private static final String STORAGE_NAME = "newsletter_opt_in";

    private final SharedPreferences storage;

    @Inject
    public NewsletterOptInPreferences(Context context) {
        storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public void storeNewsletterOptInState(long accountId, PermissionData permission) {
        storage.edit().putBoolean(String.valueOf(accountId), permission.isGranted()).apply();
    }

    /**
     * Null while the server was never asked for the account.
     */
    public Boolean getNewsletterOptInState(long accountId) {
        String key = String.valueOf(accountId);
        return storage.contains(key) ? storage.getBoolean(key, false) : null;
    }
}
