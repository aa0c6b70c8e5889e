package com.meltarix.android.pcl.persistance

import android.content.Context
import com.meltarix.android.pcl.model.PCLMessage
import com.meltarix.portal.android.lib.util.Optional
import org.json.JSONObject

/**
 * The campaign messages kept on the device (SharedPreferences "pcl_messages", one JSON object per
 * message id); gives the first one a screen may show.
 */
class PCLProvider(context: Context) {

    fun interface DisplayFilter {
        fun isDisplayable(message: PCLMessage): Boolean
    }

    private val storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE)

    fun getMessageToDisplay(filter: DisplayFilter): Optional<PCLMessage> {
        val message = storage.all.entries.sortedBy { it.key }.asSequence()
            .mapNotNull { (id, value) -> (value as? String)?.let { toMessage(id, JSONObject(it)) } }
            .firstOrNull { filter.isDisplayable(it) }
        return if (message == null) Optional.empty() else Optional.of(message)
    }

    private fun toMessage(id: String, json: JSONObject) =
        PCLMessage(id, json.getString("location"), json.getString("text"), json.optString("actionUrl").takeIf { it.isNotEmpty() })

    companion object {
        const val STORAGE_NAME = "pcl_messages"
    }
}
