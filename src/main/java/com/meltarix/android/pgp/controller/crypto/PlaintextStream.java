package com.meltarix.android.pgp.controller.crypto;

import com.meltarix.android.pgp.model.CryptoResult;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;

/**
 * The literal data of a decrypted message. Every byte read also feeds the one-pass signature, whose
 * signature packet and the modification detection code follow the literal data, so both are
 * checked in finish() after the last byte.
 */
public final class PlaintextStream extends FilterInputStream {

    private final PGPObjectFactory factory;
    private final PGPPublicKeyEncryptedData encryptedData;
    private final PGPOnePassSignature onePassSignature;
    private final boolean signerIsSender;
    private final CancelledInterface cancelled;

    private int signatureStatus;
    private Boolean intact;

    /**
     * @param onePassSignature initialised with the signer's key, or null when the message is not
     *                         signed or the key is unknown (signatureStatus says which)
     */
    PlaintextStream(final InputStream literalData, final PGPObjectFactory factory,
                    final PGPPublicKeyEncryptedData encryptedData, final PGPOnePassSignature onePassSignature,
                    final int signatureStatus, final boolean signerIsSender, final CancelledInterface cancelled) {
        super(literalData);
        this.factory = factory;
        this.encryptedData = encryptedData;
        this.onePassSignature = onePassSignature;
        this.signatureStatus = signatureStatus;
        this.signerIsSender = signerIsSender;
        this.cancelled = cancelled;
    }

    @Override
    public int read() throws IOException {
        checkCancelled();
        final int value = super.read();
        if (value >= 0 && onePassSignature != null) {
            onePassSignature.update((byte) value);
        }
        return value;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int length) throws IOException {
        checkCancelled();
        final int count = super.read(buffer, offset, length);
        if (count > 0 && onePassSignature != null) {
            onePassSignature.update(buffer, offset, count);
        }
        return count;
    }

    @Override
    public long skip(final long count) throws IOException {
        // Skipped bytes must still reach the signature.
        final byte[] buffer = new byte[(int) Math.min(count, 8192)];
        final int read = read(buffer, 0, buffer.length);
        return Math.max(read, 0);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    public int getSignatureStatus() {
        return signatureStatus;
    }

    /**
     * Reads what is left, checks the signature and returns whether the modification detection code
     * matches. Data without one counts as not intact.
     */
    public boolean finish() throws IOException {
        if (intact != null) {
            return intact;
        }
        final byte[] buffer = new byte[8192];
        while (read(buffer, 0, buffer.length) >= 0) {
            // drained through read() so that the signature sees every byte
        }
        if (onePassSignature != null) {
            signatureStatus = verifySignature();
        }
        try {
            intact = encryptedData.isIntegrityProtected() && encryptedData.verify();
        } catch (final PGPException | IOException exception) {
            intact = false;
        }
        return intact;
    }

    private int verifySignature() {
        try {
            Object next = factory.nextObject();
            while (next != null && !(next instanceof PGPSignatureList)) {
                next = factory.nextObject();
            }
            if (next != null) {
                for (final PGPSignature signature : (PGPSignatureList) next) {
                    if (signature.getKeyID() == onePassSignature.getKeyID()) {
                        if (!onePassSignature.verify(signature)) {
                            return CryptoResult.SIGNATURE_INVALID;
                        }
                        return signerIsSender ? CryptoResult.SIGNATURE_VALID : CryptoResult.SIGNATURE_SENDER_MISMATCH;
                    }
                }
            }
        } catch (final PGPException | IOException | RuntimeException exception) {
            // A damaged signature packet is a failed signature, not a failed decryption.
        }
        return CryptoResult.SIGNATURE_INVALID;
    }

    private void checkCancelled() throws InterruptedIOException {
        if (cancelled != null && cancelled.isCancelled()) {
            throw new InterruptedIOException("Decryption cancelled");
        }
    }
}
