package com.meltarix.portal.ui.attachment.preview

import android.net.Uri
import com.meltarix.portal.ui.attachment.Attachment

/**
 * An attachment saved on the device, and the file it was saved to.
 */
data class AttachmentStatusWrapper(val attachment: Attachment, val savedUri: Uri)
