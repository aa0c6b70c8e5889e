/*
 * Turns share expiration times and permission and status flags into localized text from app string
 * resources. ShareExpirityDecider chooses among the expiration wordings. Dates are formatted as
 * day.month.year in the device's default locale, and that locale is fixed when the provider is
 * built.
 */
package com.meltarix.portal.android.onlinestorage.shares

import android.content.Context
import com.meltarix.portal.android.onlinestorage.module.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareLabelsProvider(
    private val context: Context,
    private val shareExpirity: ShareExpirityDecider
) {
    companion object {
        const val UNKNOWN_EXPIRATION_LABEL = ""
    }

    private val simpleDateFormat = SimpleDateFormat(
        "dd.MM.yyyy",
        Locale.getDefault()
    )

    /**
     * The checks run in order: the exact value 1L returns UNKNOWN_EXPIRATION_LABEL, then an
     * everlasting time gives "never expires", then an expired time gives "expired on" plus the
     * date. Any other time gives "expires on" plus the date.
     */
    fun getShareExpirationFullText(expirationTimeInMillis: Long) = when {
        expirationTimeInMillis == 1L -> UNKNOWN_EXPIRATION_LABEL
        shareExpirity.isEverlasting(expirationTimeInMillis) -> context.getString(R.string.cloud_sharing_never_expires)
        shareExpirity.isExpired(expirationTimeInMillis) -> {
            context.getString(
                R.string.cloud_sharing_expired_on,
                getShareExpirationDateText(expirationTimeInMillis)
            )
        }
        else -> {
            context.getString(
                R.string.cloud_sharing_expires_on,
                getShareExpirationDateText(expirationTimeInMillis)
            )
        }
    }

    /**
     * Treats time as epoch milliseconds and formats it with the shared formatter.
     */
    fun getShareExpirationDateText(time: Long): String {
        return simpleDateFormat.format(Date(time))
    }

    fun getSharePermissionText(isWritable: Boolean) = if (isWritable) {
        context.getString(R.string.cloud_sharing_permission_writable)
    } else {
        context.getString(R.string.cloud_sharing_permission_readonly)
    }

    fun getShareStatusText(isExpired: Boolean) = if (isExpired) {
        context.getString(R.string.cloud_sharing_label_is_expired)
    } else {
        context.getString(R.string.cloud_sharing_label_is_active)
    }

    fun getExternalShareExpirationDateText(time: Long) = context.getString(
        R.string.cloud_external_share_expiration_date,
        getShareExpirationDateText(time)
    )

    /**
     * Writable shares get the external writable string, while read-only shares get no resource
     * string at all, unlike getSharePermissionText.
     */
    fun getExternalSharePermissionText(isWritable: Boolean) = if (isWritable) {
        context.getString(R.string.cloud_external_share_writable)
    } else {
        ""
    }
}
