package com.meltarix.android.pgp.controller.crypto;

/**
 * Polled by the crypto layer between steps and while the decrypted data is read.
 */
public interface CancelledInterface {

    boolean isCancelled();
}
