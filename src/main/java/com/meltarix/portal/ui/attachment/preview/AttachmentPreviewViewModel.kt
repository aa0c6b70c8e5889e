/*
 * Resolves an attachment to a file on the device for the preview. It uses the attachment repo, the
 * connectivity check and the download command from CommandFactory.
 */
package com.meltarix.portal.ui.attachment.preview

import androidx.lifecycle.ViewModel
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.helper.ConnectivityManagerWrapper
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.AttachmentRepo
import com.meltarix.portal.ui.attachment.TokenizedAttachmentUriCreator
import io.reactivex.Observable
import java.io.File
import java.io.IOException

class AttachmentPreviewViewModel(private val commandFactory: CommandFactory,
                                 private val tokenizedAttachmentUriCreator: TokenizedAttachmentUriCreator,
                                 private val connectivityManagerWrapper: ConnectivityManagerWrapper,
                                 private val attachmentRepo: AttachmentRepo) : ViewModel() {

    /**
     * Emits the attachment once its file is on the device, downloading it first when it is not;
     * without a connection only an attachment already on the device is shown.
     */
    fun getAttachmentFile(attachmentId: Long, accountId: Long): Observable<Attachment> {
        // defer makes the repo read and the file check run on each subscription, not when the
        // Observable is built. A missing attachment fails with IllegalArgumentException.
        return Observable.defer {
            val attachment = attachmentRepo.getAttachment(attachmentId, accountId)
                    ?: return@defer Observable.error<Attachment>(IllegalArgumentException("No attachment $attachmentId"))
            // The order matters. A file already on the device wins even offline, and only then is
            // a connection required before downloading. Download emissions whose isPresent is
            // false are dropped, so subscribers get only ones carrying an attachment.
            when {
                // A null URI, a null path or a deleted file makes this not true, so the branch
                // falls through.
                attachment.localPathUri?.path?.let { File(it).isFile } == true -> Observable.just(attachment)
                !connectivityManagerWrapper.isConnectedToInternet() -> Observable.error(IOException("No connection to download attachment $attachmentId"))
                else -> (commandFactory.createDownloadAttachmentCommand(attachment)
                        ?: Observable.error(IllegalStateException("No account $accountId")))
                        .filter { it.isPresent }.map { it.value }
            }
        }
    }
}
