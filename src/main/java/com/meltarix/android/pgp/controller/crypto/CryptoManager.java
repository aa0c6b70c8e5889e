/*
 * Decrypts one account's OpenPGP message and hands back its plaintext as a stream. decrypt buffers
 * the whole input and, for a PGP/MIME message, keeps only its encrypted part. It then finds the
 * encrypted data list, picks the first recipient entry whose secret key the KeyManager holds, and
 * unlocks that key with the password. openPlaintext unwraps compression and a one-pass signature
 * and wraps the literal data in a PlaintextStream, which checks signature and integrity after the
 * last byte. Checked and runtime failures come back as failed DecryptStreamResults with a result
 * code instead of exceptions; cancellation is polled between steps.
 */
package com.meltarix.android.pgp.controller.crypto;

import android.content.Context;

import com.meltarix.android.pgp.controller.key.KeyManager;
import com.meltarix.android.pgp.model.CryptoResult;
import com.meltarix.android.pgp.model.DecryptStreamResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.util.io.Streams;

import timber.log.Timber;

/**
 * OpenPGP decryption of messages encrypted to an account's key, armored, binary or PGP/MIME, signed
 * or not.
 */
public class CryptoManager {

    /**
     * Read only by log(); false by default, so nothing is logged until setDebug(true).
     */
    private boolean debug;

    /**
     * With debug on, the steps of each decryption (key ids, packets, failures) are logged.
     */
    public void setDebug(final boolean debug) {
        this.debug = debug;
    }

    /**
     * Decrypts the message with the account's secret key unlocked by the password. On success the
     * result streams the plaintext; its integrity and signature are known once it has been read
     * (DecryptStreamResult.verifyIntegrity()). The signature counts as the sender's only if the
     * signer's key names fromAddress.
     */
    public DecryptStreamResult decrypt(final Context context, final InputStream message, final KeyManager keyManager,
                                       final char[] password, final String fromAddress, final CancelledInterface cancelled) {
        try {
            // getDecoderStream accepts armored and binary input alike; findEncryptedData skips any
            // packets before the list.
            final PGPEncryptedDataList encryptedDataList = findEncryptedData(new BcPGPObjectFactory(PGPUtil.getDecoderStream(encryptedPart(message))));
            if (encryptedDataList == null) {
                log("No encrypted data in the message");
                return DecryptStreamResult.createFailedResult(CryptoResult.RESULT_NOT_ENCRYPTED);
            }
            // The first public-key entry whose key id has a stored secret key wins, and later
            // entries are not looked at; other entry types are skipped. Example: encrypted to keys
            // A and B with only B stored, A gives null and B is chosen.
            PGPPublicKeyEncryptedData encryptedData = null;
            PGPSecretKey secretKey = null;
            for (Object data : encryptedDataList) {
                if (data instanceof PGPPublicKeyEncryptedData) {
                    final long keyId = ((PGPPublicKeyEncryptedData) data).getKeyID();
                    log("Encrypted to key %016x", keyId);
                    secretKey = keyManager.getSecretKey(context, keyId);
                    if (secretKey != null) {
                        encryptedData = (PGPPublicKeyEncryptedData) data;
                        break;
                    }
                }
            }
            // Reached both when no id matched and when the list held no public-key entries.
            if (encryptedData == null) {
                return DecryptStreamResult.createFailedResult(CryptoResult.RESULT_NO_SECRET_KEY);
            }
            // Cancellation is checked before the costly key unlock and again before opening the
            // data.
            if (isCancelled(cancelled)) {
                return DecryptStreamResult.createFailedResult(CryptoResult.RESULT_CANCELLED);
            }
            final PGPPrivateKey privateKey;
            // Null and empty passwords are treated alike: an empty array is still tried, so a key
            // stored without a password unlocks. If that fails the result asks for a password
            // rather than reporting a wrong one.
            final boolean noPassword = password == null || password.length == 0;
            try {
                privateKey = secretKey.extractPrivateKey(KeyManager.decryptor(noPassword ? new char[0] : password));
            } catch (final PGPException wrongPassword) {
                log("Key %016x not unlocked: %s", secretKey.getKeyID(), wrongPassword.getMessage());
                return DecryptStreamResult.createFailedResult(noPassword
                        ? CryptoResult.RESULT_PASSWORD_MISSING : CryptoResult.RESULT_WRONG_PASSWORD);
            }
            if (isCancelled(cancelled)) {
                return DecryptStreamResult.createFailedResult(CryptoResult.RESULT_CANCELLED);
            }
            return openPlaintext(context, encryptedData, privateKey, keyManager, fromAddress, cancelled);
        } catch (final IOException | PGPException | MessagingException | RuntimeException exception) {
            // BouncyCastle reports malformed packets with runtime exceptions as well.
            Timber.w(exception, "Decryption failed");
            return DecryptStreamResult.createFailedResult();
        }
    }

    private DecryptStreamResult openPlaintext(final Context context, final PGPPublicKeyEncryptedData encryptedData,
                                              final PGPPrivateKey privateKey, final KeyManager keyManager,
                                              final String fromAddress, final CancelledInterface cancelled)
            throws IOException, PGPException {
        // The private key recovers the session key, and the returned stream decrypts the remaining
        // packets as they are read.
        PGPObjectFactory factory = new BcPGPObjectFactory(encryptedData.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
        Object packet = factory.nextObject();
        // Only one layer of compression is unwrapped; the factory is replaced so later packets
        // come from inside it.
        if (packet instanceof PGPCompressedData) {
            factory = new BcPGPObjectFactory(((PGPCompressedData) packet).getDataStream());
            packet = factory.nextObject();
        }
        PGPOnePassSignature onePassSignature = null;
        int signatureStatus = CryptoResult.SIGNATURE_NONE;
        boolean signerIsSender = false;
        // Only the first one-pass signature is used. With an unknown key, onePassSignature stays
        // null, so PlaintextStream feeds no signature and the status stays SIGNATURE_KEY_UNKNOWN.
        // Whether the signer is the sender is settled here because verification happens later in
        // the stream.
        if (packet instanceof PGPOnePassSignatureList) {
            final PGPOnePassSignature signature = ((PGPOnePassSignatureList) packet).get(0);
            final PGPPublicKey signerKey = keyManager.getPublicKey(context, signature.getKeyID());
            log("Signed by key %016x, %s", signature.getKeyID(), signerKey != null ? "known" : "unknown");
            if (signerKey == null) {
                signatureStatus = CryptoResult.SIGNATURE_KEY_UNKNOWN;
            } else {
                signature.init(new BcPGPContentVerifierBuilderProvider(), signerKey);
                onePassSignature = signature;
                signerIsSender = keyManager.isKeyOfAddress(context, signature.getKeyID(), fromAddress);
            }
            packet = factory.nextObject();
        }
        // Anything else, including null at the end of the packets, becomes a generic RESULT_ERROR.
        if (!(packet instanceof PGPLiteralData)) {
            log("Expected literal data, got %s", packet);
            return DecryptStreamResult.createFailedResult();
        }
        // The stream keeps this factory so that finish() can read the signature packet that
        // follows the literal data; callers must read to the end and call verifyIntegrity() before
        // trusting the signature status.
        return new DecryptStreamResult(new PlaintextStream(((PGPLiteralData) packet).getInputStream(), factory,
                encryptedData, onePassSignature, signatureStatus, signerIsSender, cancelled));
    }

    /**
     * A PGP/MIME message (RFC 3156) carries the encrypted message in its second part; its MIME lines
     * would be taken for the armor's. Any other message is read as it is.
     */
    private static InputStream encryptedPart(final InputStream message) throws IOException, MessagingException {
        // The whole message is held in memory, so it can be parsed once as MIME and then reread
        // from the start.
        final byte[] bytes = Streams.readAll(message);
        final MimeMessage mime = new MimeMessage((Session) null, new ByteArrayInputStream(bytes));
        // A message without a multipart/encrypted Content-Type falls back to its untouched bytes.
        if (!mime.isMimeType("multipart/encrypted")) {
            return new ByteArrayInputStream(bytes);
        }
        // Body parts are zero-based, so index 1 is the second part, the one after the version
        // part.
        return new MimeMultipart(new ByteArrayDataSource(mime.getInputStream(), mime.getContentType())).getBodyPart(1).getInputStream();
    }

    /**
     * Returns null when the packets end without an encrypted data list.
     */
    private static PGPEncryptedDataList findEncryptedData(final PGPObjectFactory factory) throws IOException {
        // Marker packets may come first.
        for (Object packet = factory.nextObject(); packet != null; packet = factory.nextObject()) {
            if (packet instanceof PGPEncryptedDataList) {
                return (PGPEncryptedDataList) packet;
            }
        }
        return null;
    }

    /**
     * A null callback means the decryption is never cancelled.
     */
    private static boolean isCancelled(final CancelledInterface cancelled) {
        return cancelled != null && cancelled.isCancelled();
    }

    /**
     * The format and arguments are only handed to Timber when debug is on.
     */
    private void log(final String format, final Object... arguments) {
        if (debug) {
            Timber.d(format, arguments);
        }
    }
}
