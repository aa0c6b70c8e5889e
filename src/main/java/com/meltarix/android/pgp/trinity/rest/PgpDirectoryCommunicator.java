package com.meltarix.android.pgp.trinity.rest;

/**
 * Client of an account's public key directory. The host app creates it from the account's mail
 * connection (PgpModule.PgpModulePlugin); the module itself calls none of its members yet.
 */
public interface PgpDirectoryCommunicator {
}
