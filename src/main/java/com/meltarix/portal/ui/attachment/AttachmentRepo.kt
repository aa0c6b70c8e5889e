/*
 * Gives the attachment UI access to stored attachments for one account. Rows come from
 * `AttachmentDao` and are turned into `Attachment` objects by `AttachmentConverter`, using the
 * caller's account id. Download, cloud-upload-URL and PGP key import work is wrapped in RxJava
 * `Observable`s, which do nothing until subscribed. Saving to the device chains a database read, a
 * download command and a write to the download folder.
 */
package com.meltarix.portal.ui.attachment

import com.meltarix.portal.android.database.dao.AttachmentDao
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.commands.mail.rest.MailViewAttachmentNetworkExecutor
import com.meltarix.portal.event.PublicKeyAttachmentEvent
import com.meltarix.portal.ui.attachment.preview.AttachmentStatusWrapper
import com.meltarix.portal.ui.attachment.preview.PgpKeyImport
import com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile
import dagger.Reusable
import io.reactivex.Observable
import java.util.Locale

@Reusable
class AttachmentRepo(private val attachmentDao: AttachmentDao,
                     private val commandFactory: CommandFactory,
                     private val saveAttachmentToFile: SaveAttachmentToFile,
                     private val attachmentNetworkExecutor: MailViewAttachmentNetworkExecutor,
                     private val pgpKeyImport: PgpKeyImport) {

    /**
     * `fromCallable` runs the DAO query on subscription, and a null row ends the stream with an
     * error. An empty `Optional` from the download command is filtered out, so the stream then
     * completes without emitting any status.
     */
    fun getSaveAttachmentOnDeviceObservable(attachmentId: Long, accountId: Long): Observable<AttachmentStatusWrapper> {
        return Observable.fromCallable { attachmentDao.getAttachment(attachmentId) }
                .flatMap { commandFactory.createDownloadAttachmentCommand(AttachmentConverter.fromAttachmentEntity(it, accountId)) }
                .filter { obj: Optional<Attachment> -> obj.isPresent }
                .map { maybePresentAttachment: Optional<Attachment> -> saveAttachmentToFile.storeAttachmentInDownloadFolder(maybePresentAttachment.value) }
    }

    /**
     * The network request runs only when subscribed, and its returned URL is emitted once.
     */
    fun getSaveToCloudObservable(mailId: Long, attachmentUri: String, accountId: Long): Observable<String> {
        return Observable.fromCallable { attachmentNetworkExecutor.getCloudUploadUrlForAttachment(mailId, attachmentUri, accountId) }
    }

    fun getAttachments(mailId: Long, accountId: Long): List<Attachment> {
        val attachments = attachmentDao.getAttachments(mailId)
        // Entities without an id are dropped because `fromAttachmentEntity` requires a non-null
        // id.
        return attachments
                .filter { it.id != null }
                .map { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    fun getAttachment(attachmentId: Long, accountId: Long): Attachment? {
        val attachmentEntity = attachmentDao.getAttachment(attachmentId)
        return attachmentEntity?.let { AttachmentConverter.fromAttachmentEntity(it, accountId) }
    }

    /**
     * Both conditions must hold. For example, "TEXT/PLAIN" with "Key.ASC" gives true, while
     * "application/pgp-keys" with "key.txt" gives false.
     */
    fun isAttachmentPublicKeyFile(contentType: String, fileName: String): Boolean {
        return (contentType.equals("text/plain", true)
                || contentType.equals("application/pgp-keys", true))
                && fileName.toLowerCase(Locale.getDefault()).endsWith(".asc")
    }

    fun triggerPgpKeyImport(attachment: Attachment): Observable<PublicKeyAttachmentEvent> {
        return pgpKeyImport.triggerPgpKeyImport(attachment)
    }

}
