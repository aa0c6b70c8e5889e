package com.meltarix.android.pgp.controller.key;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

/**
 * The PGP keys of one mail account, kept in the app's files: the account's own key pair
 * (secret key ring, still protected by its password) and the public keys imported for its
 * correspondents.
 */
public final class KeyManager {

    private static final String KEY_DIRECTORY = "pgp";
    private static final String SECRET_KEYS = "secring.pgp";
    private static final String PUBLIC_KEYS = "pubring.pgp";
    // One lock for all accounts: writes replace whole files and are rare.
    private static final Object LOCK = new Object();

    private final long accountId;

    private KeyManager(final long accountId) {
        this.accountId = accountId;
    }

    public static KeyManager fromAccountId(final long accountId) {
        return new KeyManager(accountId);
    }

    /**
     * Stores the account's key pair (armored or binary secret key ring), replacing a stored ring
     * with the same primary key.
     */
    public void importKeyPair(final Context context, final InputStream keyPair) throws IOException, PGPException {
        final PGPSecretKeyRing ring = new PGPSecretKeyRing(PGPUtil.getDecoderStream(keyPair), new BcKeyFingerprintCalculator());
        synchronized (LOCK) {
            PGPSecretKeyRingCollection rings = getSecretKeyRings(context);
            final PGPSecretKeyRing old = rings.getSecretKeyRing(ring.getPublicKey().getKeyID());
            if (old != null) {
                rings = PGPSecretKeyRingCollection.removeSecretKeyRing(rings, old);
            }
            write(context, SECRET_KEYS, PGPSecretKeyRingCollection.addSecretKeyRing(rings, ring).getEncoded());
        }
    }

    /**
     * Imports every public key ring of an armored or binary key file, replacing stored rings with the
     * same primary key, and returns the imported rings.
     */
    public List<PGPPublicKeyRing> importPublicKeys(final Context context, final InputStream keys) throws IOException, PGPException {
        final List<PGPPublicKeyRing> imported = readPublicKeys(keys);
        synchronized (LOCK) {
            PGPPublicKeyRingCollection rings = getPublicKeyRings(context);
            for (PGPPublicKeyRing ring : imported) {
                final PGPPublicKeyRing old = rings.getPublicKeyRing(ring.getPublicKey().getKeyID());
                if (old != null) {
                    rings = PGPPublicKeyRingCollection.removePublicKeyRing(rings, old);
                }
                rings = PGPPublicKeyRingCollection.addPublicKeyRing(rings, ring);
            }
            write(context, PUBLIC_KEYS, rings.getEncoded());
        }
        return imported;
    }

    /**
     * The public key rings of a key file, without storing them; a secret key ring gives its public
     * part.
     */
    public static List<PGPPublicKeyRing> readPublicKeys(final InputStream keys) throws IOException {
        final List<PGPPublicKeyRing> rings = new ArrayList<>();
        final BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(keys));
        for (Object object = factory.nextObject(); object != null; object = factory.nextObject()) {
            if (object instanceof PGPPublicKeyRing) {
                rings.add((PGPPublicKeyRing) object);
            } else if (object instanceof PGPSecretKeyRing) {
                final List<PGPPublicKey> publicKeys = new ArrayList<>();
                ((PGPSecretKeyRing) object).getPublicKeys().forEachRemaining(publicKeys::add);
                rings.add(new PGPPublicKeyRing(publicKeys));
            }
        }
        return rings;
    }

    /**
     * The account's secret key with this id (primary or sub key), or null.
     */
    public PGPSecretKey getSecretKey(final Context context, final long keyId) throws IOException, PGPException {
        return getSecretKeyRings(context).getSecretKey(keyId);
    }

    /**
     * The public key with this id among the account's own and imported keys, or null.
     */
    public PGPPublicKey getPublicKey(final Context context, final long keyId) throws IOException, PGPException {
        final PGPSecretKey secretKey = getSecretKey(context, keyId);
        return secretKey != null ? secretKey.getPublicKey() : getPublicKeyRings(context).getPublicKey(keyId);
    }

    /**
     * Whether the key ring holding this key names the address in one of its user ids.
     */
    public boolean isKeyOfAddress(final Context context, final long keyId, final String address) throws IOException, PGPException {
        if (address == null || address.isEmpty()) {
            return false;
        }
        final PGPSecretKeyRing secretRing = getSecretKeyRings(context).getSecretKeyRing(keyId);
        final PGPPublicKey primaryKey = secretRing != null
                ? secretRing.getPublicKey()
                : primaryKeyOf(getPublicKeyRings(context).getPublicKeyRing(keyId));
        if (primaryKey == null) {
            return false;
        }
        final String wanted = address.trim().toLowerCase(Locale.ROOT);
        for (Iterator<String> userIds = primaryKey.getUserIDs(); userIds.hasNext(); ) {
            final String userId = userIds.next().toLowerCase(Locale.ROOT);
            if (userId.equals(wanted) || userId.contains("<" + wanted + ">")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the password unlocks the account's primary secret key. False when no key is stored.
     */
    public boolean isPasswordValid(final Context context, final char[] password) throws IOException, PGPException {
        final Iterator<PGPSecretKeyRing> rings = getSecretKeyRings(context).getKeyRings();
        if (!rings.hasNext()) {
            return false;
        }
        try {
            rings.next().getSecretKey().extractPrivateKey(decryptor(password));
            return true;
        } catch (final PGPException wrongPassword) {
            return false;
        }
    }

    public static PBESecretKeyDecryptor decryptor(final char[] password) throws PGPException {
        return new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider()).build(password);
    }

    public void removeAllKeys(final Context context) {
        synchronized (LOCK) {
            final File directory = directory(context);
            final File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            directory.delete();
        }
    }

    private PGPSecretKeyRingCollection getSecretKeyRings(final Context context) throws IOException, PGPException {
        return new PGPSecretKeyRingCollection(read(context, SECRET_KEYS), new BcKeyFingerprintCalculator());
    }

    private PGPPublicKeyRingCollection getPublicKeyRings(final Context context) throws IOException, PGPException {
        return new PGPPublicKeyRingCollection(read(context, PUBLIC_KEYS), new BcKeyFingerprintCalculator());
    }

    private static PGPPublicKey primaryKeyOf(final PGPPublicKeyRing ring) {
        return ring != null ? ring.getPublicKey() : null;
    }

    private File directory(final Context context) {
        return new File(new File(context.getFilesDir(), KEY_DIRECTORY), String.valueOf(accountId));
    }

    private InputStream read(final Context context, final String name) throws IOException {
        synchronized (LOCK) {
            final File file = new File(directory(context), name);
            if (!file.exists()) {
                return new ByteArrayInputStream(new byte[0]);
            }
            try (InputStream in = new FileInputStream(file)) {
                return new ByteArrayInputStream(in.readAllBytes());
            }
        }
    }

    private void write(final Context context, final String name, final byte[] content) throws IOException {
        final File directory = directory(context);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        // Written beside the old file and renamed, so a crash leaves either the old or the new keys.
        final File temporary = new File(directory, name + ".new");
        try (FileOutputStream out = new FileOutputStream(temporary)) {
            out.write(content);
            out.getFD().sync();
        }
        if (!temporary.renameTo(new File(directory, name))) {
            throw new IOException("Cannot store " + name);
        }
    }
}
