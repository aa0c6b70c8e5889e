package com.meltarix.portal.android.lib.moduleintegrator.host;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

import java.util.List;

/**
 * What the host app (the mail app) offers a module: its accounts, its crash reporter and lock
 * screen, and the account events a module may raise.
 */
public interface HostApi {

    List<HostAccount> getAccountsList();

    HostAccount getCurrentSelectedAccount();

    /**
     * Whether the host shows all modules in one app (then a module leaves out some screens).
     */
    boolean isAllInOne();

    ModuleAccountEvents getModuleAccountEvents();

    CrashReporter getCrashReporter();

    LockScreen getLockScreen();
}
