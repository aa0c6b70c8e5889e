package com.meltarix.portal.android.lib.moduleintegrator.module;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/**
 * The account the user switched to on the host's screen; null when none is left.
 */
public interface AccountUiEvents {

    void onAccountSelected(HostAccount account);
}
