package com.meltarix.portal.android.lib.moduleintegrator.module;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/**
 * Account changes of the host, handed to a module.
 */
public interface AccountEvents {

    void onAccountAdded(HostAccount account);

    void onAccountDeleted(HostAccount account);

    void onAccountSelected(HostAccount account);

    void onTokenRefreshed(HostAccount account);
}
