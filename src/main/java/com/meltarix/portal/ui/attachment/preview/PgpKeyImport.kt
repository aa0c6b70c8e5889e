package com.meltarix.portal.ui.attachment.preview

import android.content.Context
import com.meltarix.android.pgp.controller.key.KeyManager
import com.meltarix.portal.commands.mail.CommandFactory
import com.meltarix.portal.event.PublicKeyAttachmentEvent
import com.meltarix.portal.ui.attachment.Attachment
import io.reactivex.Observable
import java.io.File

/**
 * Imports the public keys of a key attachment (".asc") into the key ring of the attachment's
 * account, downloading it first when it is not on the device.
 */
class PgpKeyImport(private val context: Context, private val commandFactory: CommandFactory) {

    fun triggerPgpKeyImport(attachment: Attachment): Observable<PublicKeyAttachmentEvent> {
        return downloaded(attachment).map {
            val keys = File(it.localPathUri!!.path!!).inputStream().use { keys ->
                KeyManager.fromAccountId(it.accountId).importPublicKeys(context, keys)
            }
            PublicKeyAttachmentEvent(it.id, keys.size)
        }
    }

    private fun downloaded(attachment: Attachment): Observable<Attachment> {
        if (attachment.localPathUri?.path?.let { File(it).isFile } == true) {
            return Observable.just(attachment)
        }
        val download = commandFactory.createDownloadAttachmentCommand(attachment)
            ?: return Observable.error(IllegalStateException("No account ${attachment.accountId}"))
        return download.filter { it.isPresent }.map { it.value }
    }
}
