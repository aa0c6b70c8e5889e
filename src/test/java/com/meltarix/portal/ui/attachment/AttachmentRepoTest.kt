package com.meltarix.portal.ui.attachment

import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.database.MailProvider
import com.meltarix.portal.android.database.dao.AttachmentDao
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.network.SignedInAccount
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile
import org.bouncycastle.bcpg.ArmoredOutputStream
import org.bouncycastle.bcpg.HashAlgorithmTags
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags.RSA_GENERAL
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters
import org.bouncycastle.openpgp.PGPKeyRingGenerator
import org.bouncycastle.openpgp.PGPSignature
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider
import org.bouncycastle.openpgp.operator.bc.BcPGPKeyPair
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.servers.StandInServers
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.SecureRandom
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AttachmentRepoTest {

    private val servers = StandInServers.start(0)
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = servers.stop()

    @Test
    fun aMailsAttachmentsAreListedSavedOnTheDeviceOfferedToTheCloudAndTheirKeysImported() {
        val account = SignedInAccount.create(servers, "rue@example.com")
        val key = publicKey()
        // cat.png is attached with a generic type, so the listing must derive image/png from the
        // file extension, as checked further down.
        servers.mail.mailbox("rue@example.com").addMail(1, "m1", "a@example.com", "files", 1000, "see")
            .attach("cat.png", "application/octet-stream", byteArrayOf(1, 2, 3)).attach("key.asc", "application/pgp-keys", key.second)
        // Maps server folder id 1 to the local folder id that the sync results are inserted into.
        val inbox = FolderProviderClient(context).getFolderIdByServerId(account.id, 1)
        val commandFactory = CommandFactory()
        RestUiController().insertMailsFromSearchIntoFolder(account.id, inbox,
            commandFactory.getDownloadMessagesSyncCommand(account.uuid, "1", null).doCommand(), 0)
        // Only one mail exists, so the first row's _id is that mail's id.
        val mailId = context.contentResolver.query(MailProvider.getMailUri(context), arrayOf("_id"), null, null, null)!!
            .use { it.moveToFirst(); it.getLong(0) }
        val repo = AttachmentRepo(AttachmentDao(context), commandFactory, SaveAttachmentToFile(), MailViewAttachmentNetworkExecutor(),
            PgpKeyImport(context, commandFactory))

        // the sync stored the header's attachments
        val (image, keyFile) = repo.getAttachments(mailId, account.id)
        // The key is the second attachment, so with indexes from 0 its URI ends in attachments/1
        // and its id is 1. Its size equals the byte length of the armored key ring.
        assertEquals("key.asc application/pgp-keys ${key.second.size} m1/attachments/1 1",
            keyFile.run { "$name $contentType $size $attachmentUri $attachmentId" })
        assertEquals("refined by the extension", "image/png", image.contentType)
        // The object that AttachmentConverter builds from the stored row differs from the listed
        // one only in accountId and localPathUri, so those two fields are replaced in a copy
        // before the comparison.
        context.contentResolver.query(MailProvider.getAttachmentUri(context), null, "_id = ?", arrayOf(image.id.toString()), null)!!
            .use { it.moveToFirst(); assertEquals(image.copy(accountId = -333L, localPathUri = null), AttachmentConverter.createFromCursor(it)) }

        // blockingFirst waits for the first emission. The saved file must hold exactly the bytes
        // 1, 2 and 3 from the server.
        val saved = repo.getSaveAttachmentOnDeviceObservable(image.id, account.id).blockingFirst().savedUri
        assertEquals(listOf<Byte>(1, 2, 3), File(saved.path!!).readBytes().toList())
        // The cloud observable yields a URL that contains the account's restfs download path.
        assertTrue(repo.getSaveToCloudObservable(mailId, image.attachmentUri!!, account.id).blockingFirst().contains("/restfs/rue@example.com/download/"))

        // Detection looks at both the content type and the name: with the image's type, the same
        // name key.asc is not treated as a key file.
        assertTrue(repo.isAttachmentPublicKeyFile(keyFile.contentType, keyFile.name))
        assertFalse(repo.isAttachmentPublicKeyFile(image.contentType, "key.asc"))
        // Exactly one key is imported, and the key manager then finds it under the key id that
        // publicKey returned.
        assertEquals(1, repo.triggerPgpKeyImport(keyFile).blockingFirst().importedKeyCount)
        assertNotNull(KeyManager.fromAccountId(account.id).getPublicKey(context, key.first))
    }

    /** A public key's id and its armored key ring. */
    private fun publicKey(): Pair<Long, ByteArray> {
        // A 1024-bit RSA generator with public exponent 0x10001 and prime certainty 80, using the
        // parameter order of BouncyCastle's RSAKeyGenerationParameters.
        val rsa = RSAKeyPairGenerator().apply { init(RSAKeyGenerationParameters(BigInteger.valueOf(0x10001), SecureRandom(), 1024, 80)) }
        // A self-signed ring for one user id, with no extra subpackets and no secret-key
        // encryptor; only its public ring is kept.
        val ring = PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, BcPGPKeyPair(RSA_GENERAL, rsa.generateKeyPair(), Date()),
            "Friend <friend@example.org>", BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), null, null,
            BcPGPContentSignerBuilder(RSA_GENERAL, HashAlgorithmTags.SHA256), null).generatePublicKeyRing()
        val out = ByteArrayOutputStream()
        // Closing the ArmoredOutputStream through use writes the armor footer before the bytes are
        // read.
        ArmoredOutputStream(out).use { ring.encode(it) }
        // The key id is used to look the key up after import; the armored bytes are attached to
        // the mail and their length is checked.
        return ring.publicKey.keyID to out.toByteArray()
    }
}
