package com.meltarix.android.pgp;

import android.content.Context;

import com.meltarix.android.pgp.di.ManualPgpInjectionComponent;
import com.meltarix.android.pgp.di.PgpInjectionComponent;
import com.meltarix.android.pgp.di.PgpInjectionModule;
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator;
import com.meltarix.android.pgp.trinity.rest.PgpServiceCommunicator;

/**
 * Entry point of the PGP module. The host app calls init() once (in its Application) with the
 * plugin through which the module reaches an account's PGP directory and key service.
 */
public final class PgpModule {

    private static PgpInjectionComponent component;

    private PgpModule() {
    }

    public static synchronized void init(final Context context, final PgpModulePlugin plugin) {
        component = new ManualPgpInjectionComponent(new PgpInjectionModule(context, plugin));
    }

    /**
     * For the module's own classes, which inject themselves.
     */
    public static synchronized PgpInjectionComponent injector() {
        if (component == null) {
            throw new IllegalStateException("PgpModule.init() has not been called");
        }
        return component;
    }

    /**
     * Implemented by the host app, which owns the accounts' network connections.
     */
    public interface PgpModulePlugin {

        PgpDirectoryCommunicator getDirectoryCommunicator(long accountId);

        PgpServiceCommunicator getServiceCommunicator(long accountId);
    }
}
