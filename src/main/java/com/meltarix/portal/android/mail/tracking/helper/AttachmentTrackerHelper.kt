package com.meltarix.portal.android.mail.tracking.helper

object AttachmentTrackerHelper {

    private val TRACKED_ATTACHMENT_SIZES = sortedSetOf<Long>(
        0, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000
    )

    const val MEBIBYTE = 1024 * 1024

    /**
     * Returns a string indicating the amount of megabytes an attachment uses (e.g. val="attachmentsize=2" for 2.5 Mb).
     *
     * @param bytes
     * The size of the attachment in bytes.
     * @return A string indicating the amount of megabytes an attachment uses (e.g. val="attachmentsize=2" for 2.5 Mb).
     */
    @JvmStatic
    fun clusterAttachmentSize(bytes: Number): String {
        // Integer division truncates toward zero, so 2621440 bytes (2.5 MiB) gives 2.
        val attachmentSize = (bytes.toLong()).div(MEBIBYTE)
        // Picks the largest bucket not above the size, e.g. 3 becomes 2 and 700 becomes 500; a
        // negative size has no floor and reports 0.
        val trackedSize = TRACKED_ATTACHMENT_SIZES.floor(attachmentSize) ?: 0

        return "attachmentsize=$trackedSize"
    }
}
