/*
 * Reads a mail's stored attachments from the attachment provider into one LiveData.
 */
package com.meltarix.portal.ui.attachment.preview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meltarix.portal.database.providers.clients.AttachmentProviderClient
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.AttachmentConverter

/**
 * The attachments of one mail, as stored on the device.
 */
class AttachmentGalleryViewModel(private val attachmentProviderClient: AttachmentProviderClient) : ViewModel() {

    /**
     * The same LiveData is returned by every call; each call replaces its value.
     */
    private val attachments = MutableLiveData<List<Attachment>>()

    fun getAttachments(mailId: Long): LiveData<List<Attachment>> {
        // Runs the query on the caller's thread, which must be the main thread for setting value.
        // It converts rows until moveToNext returns false and closes the cursor through use. A
        // null cursor gives an empty list.
        attachments.value = attachmentProviderClient.getAttachmentsCursor(mailId)?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) AttachmentConverter.createFromCursor(cursor) else null }.toList()
        } ?: emptyList()
        return attachments
    }
}
