/*
 * Tests DecryptMailCommand against mails whose bodies are real OpenPGP messages built with
 * BouncyCastle. Each test signs in an account, creates RSA key rings and imports them through
 * KeyManager. It encrypts a body with encrypt and stores a mail through storeMail, whose body
 * column points at the file holding the message. The command is then run with right and wrong
 * passwords, on a tampered message and on an unknown mail id. The checks cover the crypto result
 * codes, the sanitized body, and the attachment rows and files the command stores.
 */
package com.meltarix.portal.ui.pgp

import android.content.ContentValues
import android.net.Uri
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.android.pgp.model.CryptoResult
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.network.SignedInAccount
import org.bouncycastle.bcpg.ArmoredInputStream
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.StandInServers
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DecryptMailCommandTest {

    private val servers = StandInServers.start(0)
    /**
     * The Robolectric application serves key import, file storage and content-resolver queries.
     */
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = servers.stop()

    @Test
    fun aPgpMimeMailIsDecryptedSanitizedAndItsAttachmentsStored() {
        val account = SignedInAccount.create(servers, "me@example.org")
        val own = keyRing("Me <me@example.org>", "secret")
        val sender = keyRing("Sender <sender@example.org>", "other")
        // In this test the account holds its own key pair and the sender's public keys, so the
        // sender's signature can be checked.
        KeyManager.fromAccountId(account.id).apply {
            importKeyPair(context, ByteArrayInputStream(own.encoded))
            importPublicKeys(context, ByteArrayInputStream(sender.publicRing()))
        }
        // A two-part MIME body with CRLF lines and boundary b. The text/plain part contains a
        // script tag, and the PDF attachment's content is the three bytes PDF.
        val mime = "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nHi <script>x</script>\r\n" +
            "--b\r\nContent-Type: application/pdf\r\nContent-Disposition: attachment; filename=\"doc.pdf\"\r\n\r\nPDF\r\n--b--\r\n"
        // The message is encrypted to the own key and signed with the sender's key.
        val mailId = storeMail(account.id, "pgp/mime", encrypt(mime.toByteArray(), own, sender))

        // The password unlocks the own secret key, which keyRing encrypted under "secret".
        val result = CommandFactory().createDecryptMailCommand(mailId, "secret").doCommand()

        assertEquals(CryptoResult.RESULT_OK, result.cryptoResult.resultCode)
        assertEquals(CryptoResult.SIGNATURE_VALID, result.cryptoResult.signatureStatus)
        // The script tag comes back escaped as text, not removed.
        assertEquals("Hi &lt;script&gt;x&lt;/script&gt;", result.sanitizedBodyString)
        // Selects name, attachment_id, status and local_path_uri for the mail's attachment. The
        // first three are joined with spaces and compared in one assertion, and the file behind
        // the local URI must hold the attachment content.
        context.contentResolver.query(MailProvider.getAttachmentUri(context), arrayOf("name", "attachment_id", "status", "local_path_uri"),
            "mail_id = ?", arrayOf(mailId.toString()), null)!!.use {
            it.moveToFirst()
            assertEquals("doc.pdf -1 2", "${it.getString(0)} ${it.getLong(1)} ${it.getInt(2)}")
            assertEquals("PDF", File(Uri.parse(it.getString(3)).path!!).readText())
        }

        // The same mail with a wrong password gets the wrong-password code and no sanitized body.
        val wrong = DecryptMailCommand(mailId, "wrong").doCommand()
        assertEquals(CryptoResult.RESULT_WRONG_PASSWORD, wrong.cryptoResult.resultCode)
        assertNull(wrong.sanitizedBodyString)

        // one changed byte in the attachment: the check fails, the body stays encrypted and nothing is stored
        val tamperedId = storeMail(account.id, "pgp/mime", tamper(encrypt(mime.replace("PDF", "PDF".repeat(1000)).toByteArray(), own, sender)), "enc-tampered")
        val tampered = DecryptMailCommand(tamperedId, "secret").doCommand()
        assertEquals(CryptoResult.RESULT_INTEGRITY_FAILED, tampered.cryptoResult.resultCode)
        // On integrity failure the returned body is still the armored message, so it contains its
        // BEGIN PGP MESSAGE header. The body doubles as the assertion message.
        assertTrue(tampered.sanitizedBodyString, tampered.sanitizedBodyString.contains("BEGIN PGP MESSAGE"))
        // A null projection selects all columns; only the row count matters here.
        context.contentResolver.query(MailProvider.getAttachmentUri(context), null, "mail_id = ?", arrayOf(tamperedId.toString()), null)!!
            .use { assertEquals(0, it.count) }
    }

    @Test
    fun anInlineMailLosesItsActiveContentAndAMissingBodyGivesNoResult() {
        val account = SignedInAccount.create(servers, "me@example.org")
        val own = keyRing("Me <me@example.org>", "secret")
        val sender = keyRing("Sender <sender@example.org>", "other")
        // Only the own key pair is imported, so no known key is there to check the sender's
        // signature.
        KeyManager.fromAccountId(account.id).importKeyPair(context, ByteArrayInputStream(own.encoded))
        val html = "<p onclick=\"steal()\">Hello</p><script>steal()</script>"
        val mailId = storeMail(account.id, "pgp/inline", encrypt(html.toByteArray(), own, sender))

        val result = DecryptMailCommand(mailId, "secret").doCommand()
        // Both the onclick attribute and the script element are gone, leaving the bare paragraph.
        assertEquals("<p>Hello</p>", result.sanitizedBodyString)
        assertFalse("the sender's key is unknown", result.cryptoResult.signatureStatus == CryptoResult.SIGNATURE_VALID)

        // The id 4711 is expected to find no stored mail body, and the command then returns a
        // result whose crypto result is null.
        assertNull(DecryptMailCommand(4711, "secret").doCommand().cryptoResult)
    }

    /**
     * Writes the body to a file named after the server id, with slashes turned into dashes. It
     * then stores a mail row in the folder looked up by server id 1, whose body column holds the
     * file URI, and returns the id that storeMail gives back.
     */
    private fun storeMail(accountId: Long, pgpType: String, body: ByteArray, serverId: String = "enc-$pgpType"): Long {
        val file = File(context.filesDir, "body-$serverId".replace('/', '-')).apply { writeBytes(body) }
        val inbox = FolderProviderClient(context).getFolderIdByServerId(accountId, 1)
        return MailProviderClient(context).storeMail(inbox, serverId, ContentValues().apply {
            put("account_id", accountId)
            put("from_column", "Sender <sender@example.org>")
            put("pgpType", pgpType)
            put("body", Uri.fromFile(file).toString())
        })
    }

    companion object {
        /**
         * Builds a ring with one RSA key: 2048 bits, public exponent 0x10001 and prime certainty
         * 80. The user id is self-certified with a SHA-256 signature, and the two nulls leave out
         * extra hashed and unhashed subpackets. The secret key is encrypted with AES-256 under the
         * password, using the same SHA-1 calculator given to the ring generator.
         */
        fun keyRing(userId: String, password: String): PGPSecretKeyRing {
            val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 2048, 80)) }
            val sha1 = BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1)
            return PGPKeyRingGenerator(
                PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()), userId, sha1,
                null, null, BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256),
                BcPBESecretKeyEncryptorBuilder(AES_256, sha1).build(password.toCharArray())
            ).generateSecretKeyRing()
        }

        /**
         * De-armors the message, flips the lowest bit of the byte at half its length and armors it
         * again. The result still reads as an armored message, but one content byte differs; for a
         * 3000-byte raw message, byte 1500 changes.
         */
        fun tamper(armored: ByteArray): ByteArray {
            val raw = ArmoredInputStream(ByteArrayInputStream(armored)).readBytes()
            raw[raw.size / 2] = (raw[raw.size / 2].toInt() xor 1).toByte()
            return ByteArrayOutputStream().also { out -> ArmoredOutputStream(out).use { it.write(raw) } }.toByteArray()
        }

        /**
         * Encodes each public key of the ring one after another, giving the public half without
         * secret key material.
         */
        fun PGPSecretKeyRing.publicRing() = ByteArrayOutputStream().also { out -> publicKeys.forEach { it.encode(out) } }.toByteArray()

        /** Encrypted to the recipient, signed by the signer (password "other"), ASCII-armored. */
        fun encrypt(text: ByteArray, recipient: PGPSecretKeyRing, signer: PGPSecretKeyRing): ByteArray {
            // Nests the OpenPGP layers in order: armor, then encrypted data, then a one-pass
            // signature header, the literal data and the signature itself. Each use block closes
            // its layer, writing its trailer, before the outer one does, so out is complete only
            // after the outer block ends.
            val out = ByteArrayOutputStream()
            ArmoredOutputStream(out).use { armored ->
                val encryption = PGPEncryptedDataGenerator(BcPGPDataEncryptorBuilder(AES_256).setWithIntegrityPacket(true).setSecureRandom(SecureRandom()))
                // The session key is encrypted to the recipient's master public key. The data
                // encryptor above has its integrity packet switched on, which is what lets a
                // changed byte be detected.
                encryption.addMethod(BcPublicKeyKeyEncryptionMethodGenerator(recipient.publicKey))
                // Passing a 4096-byte buffer (1 shl 12) makes the encrypted stream write partial
                // packets of that size instead of needing the length up front.
                encryption.open(armored, ByteArray(1 shl 12)).use { encrypted ->
                    val signature = PGPSignatureGenerator(BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256))
                    // The signer's secret key is unlocked with the fixed password "other", so a
                    // ring made with any other password cannot sign here.
                    signature.init(PGPSignature.BINARY_DOCUMENT, signer.secretKey.extractPrivateKey(KeyManager.decryptor("other".toCharArray())))
                    // The one-pass header goes before the literal data and the full signature
                    // after it. The signature is updated with the same bytes written into the
                    // literal packet, which has an empty file name and the text's length.
                    signature.generateOnePassVersion(false).encode(encrypted)
                    PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", text.size.toLong(), Date()).use { it.write(text) }
                    signature.update(text)
                    signature.generate().encode(encrypted)
                }
            }
            return out.toByteArray()
        }
    }
}
