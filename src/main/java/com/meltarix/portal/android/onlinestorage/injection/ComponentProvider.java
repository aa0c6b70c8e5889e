/*
 * Keeps one ApplicationComponent in a static field: init builds it from the host's objects and
 * replaces any earlier one, and getApplicationComponent returns it or throws if init has not run
 * yet.
 */
package com.meltarix.portal.android.onlinestorage.injection;

import android.content.Context;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

/**
 * Holds the module's component, made once when the host starts the module.
 */
public final class ComponentProvider {

    /**
     * volatile so a component set by init on one thread is seen by readers on other threads.
     */
    private static volatile ApplicationComponent applicationComponent;

    private ComponentProvider() {
    }

    public static void init(Context context, OnlineStorageAccountManager accountManager, ModuleApi module, HostApi hostApi) {
        // Prefers the application context so the component does not keep hold of a shorter-lived
        // context such as an activity.
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationComponent = new ModuleApplicationComponent(application, accountManager, module, hostApi);
    }

    public static ApplicationComponent getApplicationComponent() {
        // Fails loudly instead of returning null, so a caller running before the host starts the
        // module gets a clear error.
        if (applicationComponent == null) {
            throw new IllegalStateException("The module was not started: ComponentProvider.init was not called");
        }
        return applicationComponent;
    }
}
