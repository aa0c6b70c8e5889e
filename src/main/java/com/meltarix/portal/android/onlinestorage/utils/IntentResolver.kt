package com.meltarix.portal.android.onlinestorage.utils

import android.content.Intent
import android.net.Uri

/**
 * The files a picker answered with: one in the data, several in the clip data.
 */
object IntentResolver {

    @JvmStatic
    fun getUris(intent: Intent?): List<Uri> {
        val clipData = intent?.clipData
        return when {
            clipData != null -> (0 until clipData.itemCount).mapNotNull { clipData.getItemAt(it).uri }
            intent?.data != null -> listOf(intent.data!!)
            else -> emptyList()
        }
    }
}
