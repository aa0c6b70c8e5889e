package com.meltarix.android.pgp.model;

import com.meltarix.android.pgp.controller.crypto.PlaintextStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * A decryption whose plaintext is read from getResult(). Integrity and signature can only be
 * judged once the plaintext has been read to its end, so verifyIntegrity() reads what is left and
 * sets the signature status.
 */
public class DecryptStreamResult extends CryptoResult implements Closeable {

    private final PlaintextStream result;
    private Boolean intact;

    public DecryptStreamResult(final PlaintextStream result) {
        super(RESULT_OK);
        this.result = result;
    }

    private DecryptStreamResult(final int resultCode) {
        super(resultCode);
        this.result = null;
    }

    public static DecryptStreamResult createFailedResult() {
        return new DecryptStreamResult(RESULT_ERROR);
    }

    public static DecryptStreamResult createFailedResult(final int resultCode) {
        return new DecryptStreamResult(resultCode);
    }

    public InputStream getResult() {
        return result;
    }

    /**
     * True when the data carries an intact modification detection code and no signature on it
     * fails. A signature by an unknown key does not count against it.
     */
    public boolean verifyIntegrity() {
        if (result == null) {
            return false;
        }
        if (intact == null) {
            try {
                intact = result.finish();
            } catch (final IOException exception) {
                Timber.w(exception, "Decrypted data could not be verified");
                intact = false;
            }
            setSignatureStatus(result.getSignatureStatus());
        }
        return intact && getSignatureStatus() != SIGNATURE_INVALID;
    }

    @Override
    public void close() throws IOException {
        if (result != null) {
            result.close();
        }
    }
}
