package com.meltarix.android.pgp.trinity.rest;

/**
 * Client of an account's PGP key service. The host app creates it from the account's mail
 * connection (PgpModule.PgpModulePlugin); the module itself calls none of its members yet.
 */
public interface PgpServiceCommunicator {
}
