package com.meltarix.android.pgp.publicDirectpory;

import android.content.Context;

import com.meltarix.android.pgp.PgpModule;
import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.android.pgp.trinity.rest.PgpDirectoryCommunicator;

import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.bouncycastle.openpgp.PGPException;

/**
 * Keeps an account's copies of its correspondents' public keys up to date with the public key
 * directory, reached through the host app's directory client.
 */
public final class PublicDirectoryUpdater {

    @Inject
    public Context appContext;

    @Inject
    public PgpModule.PgpModulePlugin plugin;

    private final long accountId;

    public PublicDirectoryUpdater(final long accountId) {
        this.accountId = accountId;
        PgpModule.injector().inject(this);
    }

    public PgpDirectoryCommunicator getDirectoryCommunicator() {
        return plugin.getDirectoryCommunicator(accountId);
    }

    /**
     * Stores the keys the directory answered, replacing older copies of the same keys, and returns
     * how many were stored.
     */
    public int update(final InputStream directoryKeys) throws IOException, PGPException {
        return KeyManager.fromAccountId(accountId).importPublicKeys(appContext, directoryKeys).size();
    }
}
