/*
 * Copies an already downloaded attachment file into the public Downloads folder under a free name.
 * It returns the attachment with the new file's URI.
 */
package com.meltarix.portal.ui.attachment.preview

import android.net.Uri
import android.os.Environment
import com.meltarix.portal.ui.attachment.Attachment
import java.io.File

/**
 * Copies downloaded attachments into the device's Downloads folder.
 */
class SaveAttachmentToFile {

    /**
     * A name already taken in Downloads gets a number: "a.pdf", "a-1.pdf", ...
     */
    fun storeAttachmentInDownloadFolder(attachment: Attachment): AttachmentStatusWrapper {
        // Throws IllegalArgumentException when the attachment has no local path yet.
        val source = File(requireNotNull(attachment.localPathUri?.path) { "attachment ${attachment.id} not downloaded" })
        // mkdirs creates Downloads when it is missing; its result is not checked.
        @Suppress("DEPRECATION")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // Keeps only the last path segment of the attachment's name, so "dir/a.pdf" is stored as
        // "a.pdf".
        val name = File(attachment.name).name
        var target = File(downloads, name)
        var number = 1
        while (target.exists()) {
            // The suffix goes before the last dot: "report.tar.gz" becomes "report.tar-1.gz". A
            // name without a dot just gets it appended: "README" becomes "README-1".
            target = File(downloads, "${name.substringBeforeLast('.')}-${number++}" + if (name.contains('.')) ".${name.substringAfterLast('.')}" else "")
        }
        // copyTo does not overwrite, so a file created at the target after the exists() check
        // makes it throw.
        source.copyTo(target)
        return AttachmentStatusWrapper(attachment, Uri.fromFile(target))
    }
}
