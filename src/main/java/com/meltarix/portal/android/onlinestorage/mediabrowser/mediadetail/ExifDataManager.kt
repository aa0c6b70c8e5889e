/*
 * Gathers the details of one resource for display. init looks the resource up for the selected
 * account and opens the EXIF header of its cached file, and every property then reads from those
 * two fields. init must run before the getters, and calling it again replaces both fields.
 * Properties give null where neither source has a value.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import androidx.exifinterface.media.ExifInterface

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper
import com.meltarix.portal.android.onlinestorage.utils.FileUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

/**
 * The details of one resource: name, size and creation time from the local store, the rest from
 * the EXIF header of its cached file, when it has been downloaded.
 */
class ExifDataManager(
        private val onlineStorageAccountManager: OnlineStorageAccountManager,
        private val resourceHelper: ResourceHelper
) {

    private var resource: Resource? = null
    private var exif: ExifInterface? = null

    /**
     * When the resource is missing or its file is not cached, exif stays null and every EXIF-based
     * property yields null.
     */
    fun init(resourceId: String) {
        val accountId = onlineStorageAccountManager.selectedAccountId
        resource = resourceHelper.getResourceById(resourceId, accountId)
        exif = resource?.let { FileUtils.getCacheFile(accountId, it) }
                ?.takeIf { it.isFile }
                ?.let {
                    // An unreadable file only loses its EXIF data; name, size and stored creation
                    // time still work.
                    try {
                        ExifInterface(it.path)
                    } catch (e: Exception) {
                        Timber.e(e, "Could not read EXIF of %s", resourceId)
                        null
                    }
                }
    }

    val createdTimeMilli: Long?
        get() = exif?.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                ?.let {
                    try {
                        // The pattern has no zone, so the device's default zone is assumed; an
                        // unparsable date also falls back to the stored creation time.
                        EXIF_DATE_FORMAT.get()!!.parse(it)?.time
                    } catch (e: ParseException) {
                        null
                    }
                }
                ?: resource?.creationMillis

    /**
     * A missing or zero tag gives null rather than 0.
     */
    val documentedWidth: Int?
        get() = exif?.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)?.takeIf { it > 0 }

    val documentedHeight: Int?
        get() = exif?.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)?.takeIf { it > 0 }

    /**
     * Widened to Long before multiplying, so 4000 x 3000 gives 12000000; null unless both
     * dimensions are known.
     */
    val calculatedPixelSize: Long?
        get() = documentedWidth?.let { width -> documentedHeight?.let { width.toLong() * it } }

    val fileSize: Long?
        get() = resource?.size

    val fileName: String?
        get() = resource?.name

    val model: String?
        get() = exif?.getAttribute(ExifInterface.TAG_MODEL)

    val exposureTime: String?
        get() = exif?.getAttribute(ExifInterface.TAG_EXPOSURE_TIME)

    val fNumber: String?
        get() = exif?.getAttribute(ExifInterface.TAG_F_NUMBER)

    val lensLength: String?
        get() = exif?.getAttribute(ExifInterface.TAG_FOCAL_LENGTH)

    val ISOValue: String?
        get() = exif?.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)

    val documentedLatLng: Pair<Double?, Double?>?
        get() {
            val latLng = FloatArray(2)
            // getLatLong fills latitude then longitude and returns false without GPS tags, which
            // gives null.
            return if (exif?.getLatLong(latLng) == true) Pair(latLng[0].toDouble(), latLng[1].toDouble()) else null
        }

    companion object {
        /**
         * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
         */
        private val EXIF_DATE_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue() = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
        }
    }
}
