/*
 * Creates two password-protected RSA key rings in memory and imports them into an account's
 * KeyManager. CryptoManager then decrypts a message encrypted to the account key and signed by the
 * sender key. The test checks the result codes and checks for a correct, wrong and empty password,
 * a flipped bit and removed keys. The message is assembled here with Bouncy Castle, so its packet
 * layout is set by this file: one-pass signature, literal data and signature inside
 * integrity-protected AES-256 encryption.
 */
package com.meltarix.android.pgp.controller.crypto

import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.model.CryptoResult

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date

import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags.AES_256
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator
import org.bouncycastle.openpgp.PGPKeyRingGenerator
import org.bouncycastle.openpgp.PGPLiteralData
import org.bouncycastle.openpgp.PGPLiteralDataGenerator
import org.bouncycastle.openpgp.PGPSecretKeyRing
import org.bouncycastle.openpgp.PGPSignature
import org.bouncycastle.openpgp.PGPSignatureGenerator
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyEncryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CryptoManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun decryptsASignedMailWithTheAccountKeyAndDetectsWrongPasswordsAndTampering() {
        val account = keyRing("Account <me@example.org>", "secret")
        val sender = keyRing("Sender <sender@example.org>", "other")
        val keys = KeyManager.fromAccountId(42)
        // The account ring is imported whole, so its secret key can decrypt. The sender ring goes
        // in only as public keys, which is enough to check its signature.
        keys.importKeyPair(context, ByteArrayInputStream(account.encoded))
        keys.importPublicKeys(context, ByteArrayInputStream(sender.toPublicRing()))
        // 18 characters repeated 100 times gives 1800 bytes of text.
        val text = "Secret mail text. ".repeat(100).toByteArray()
        val message = encryptAndSign(text, account, sender)

        // Closing the armored stream through use writes the armor footer before the bytes are
        // taken. The later calls pass the binary message, so both forms go through decrypt.
        val armored = ByteArrayOutputStream().also { out -> ArmoredOutputStream(out).use { it.write(message) } }
        decrypt(armored.toByteArray(), keys, "secret").use {
            assertEquals(CryptoResult.RESULT_OK, it.resultCode)
            // Integrity and signature are asserted only after the whole text has been read.
            assertArrayEquals(text, it.result.readBytes())
            assertTrue(it.verifyIntegrity())
            assertEquals(CryptoResult.SIGNATURE_VALID, it.signatureStatus)
        }

        assertEquals(CryptoResult.RESULT_WRONG_PASSWORD, decrypt(message, keys, "wrong").resultCode)
        // An empty password yields its own code, distinct from a wrong one.
        assertEquals(CryptoResult.RESULT_PASSWORD_MISSING, decrypt(message, keys, "").resultCode)

        // One flipped bit inside the encrypted literal data: it still decrypts, but neither the
        // modification detection code nor the signature holds.
        val tampered = message.copyOf().also { it[it.size / 2] = (it[it.size / 2].toInt() xor 1).toByte() }
        decrypt(tampered, keys, "secret").use {
            assertEquals(CryptoResult.RESULT_OK, it.resultCode)
            assertFalse(it.verifyIntegrity())
            assertEquals(CryptoResult.SIGNATURE_INVALID, it.signatureStatus)
        }

        // The keys go with the account.
        keys.removeAllKeys(context)
        assertEquals(CryptoResult.RESULT_NO_SECRET_KEY, decrypt(message, keys, "secret").resultCode)
    }

    /**
     * Each call uses a new CryptoManager and a fresh stream; the address given matches the sender
     * ring's user ID.
     */
    private fun decrypt(message: ByteArray, keys: KeyManager, password: String) =
        CryptoManager().decrypt(context, ByteArrayInputStream(message), keys, password.toCharArray(), "sender@example.org") { false }

    private fun keyRing(userId: String, password: String): PGPSecretKeyRing {
        val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 2048, 80)) }
        val sha1 = BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1)
        // Builds one RSA master key with no subkeys and its user ID self-certified with SHA-256.
        // The secret key is encrypted with AES-256 under the password, with SHA-1 as the checksum
        // and S2K digest.
        return PGPKeyRingGenerator(
            PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), userId, sha1,
            null, null, BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256),
            BcPBESecretKeyEncryptorBuilder(AES_256, sha1).build(password.toCharArray())
        ).generateSecretKeyRing()
    }

    /**
     * Concatenates the encoding of each public key of the ring; importPublicKeys reads this form.
     */
    private fun PGPSecretKeyRing.toPublicRing() = ByteArrayOutputStream().also { out -> publicKeys.forEach { it.encode(out) } }.toByteArray()

    private fun encryptAndSign(text: ByteArray, recipient: PGPSecretKeyRing, signer: PGPSecretKeyRing): ByteArray {
        val out = ByteArrayOutputStream()
        val encryption = PGPEncryptedDataGenerator(BcPGPDataEncryptorBuilder(AES_256).setWithIntegrityPacket(true).setSecureRandom(SecureRandom()))
        // The only recipient is the account ring's master public key, whose secret part the
        // account imported.
        encryption.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(recipient.publicKey))
        // A 4096-byte buffer makes the encrypted stream use partial-length packets. Closing it
        // through use finishes them before out is read.
        encryption.open(out, ByteArray(1 shl 12)).use { encrypted ->
            val signature = PGPSignatureGenerator(BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256))
            // The sender's key is unlocked with the same password its ring was generated with.
            signature.init(PGPSignature.BINARY_DOCUMENT, signer.secretKey.extractPrivateKey(KeyManager.decryptor("other".toCharArray())))
            signature.generateOnePassVersion(false).encode(encrypted)
            // Binary literal with an empty file name and the exact length. It is closed before the
            // signature packet follows.
            PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", text.size.toLong(), Date()).use { it.write(text) }
            // The signature covers exactly the bytes written as the literal body.
            signature.update(text)
            signature.generate().encode(encrypted)
        }
        return out.toByteArray()
    }
}
