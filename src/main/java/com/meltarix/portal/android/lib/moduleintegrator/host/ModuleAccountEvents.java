package com.meltarix.portal.android.lib.moduleintegrator.host;

import android.app.Activity;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/**
 * Account events a module reports to the host.
 */
public interface ModuleAccountEvents {

    /**
     * The module cannot use the account (uuid) any more; the host removes it.
     */
    void deleteAccount(String uuid);

    /**
     * The account's credentials were refused; the host asks the user to log in again.
     *
     * @param errorOrdinal ordinal of the module's error type
     */
    void onTokenExpired(Activity activity, HostAccount account, int errorOrdinal);
}
