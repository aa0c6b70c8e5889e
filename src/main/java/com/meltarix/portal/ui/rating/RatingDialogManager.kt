/*
 * A config block that marks the rating dialog due whenever a config document is persisted, and
 * shows the dialog when asked. Each button records its own date in the storage before it acts.
 */
package com.meltarix.portal.ui.rating

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.fasterxml.jackson.databind.ObjectMapper
import com.meltarix.portal.android.rating.backend.RatingDialogStorage
import com.meltarix.portal.cocosconfig.ConfigBlock
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.compose.MailFeedbackBuilder
import com.meltarix.portal.ui.compose.MailFeedbackIntentHelper
import de.web.mobile.android.mail.R
import javax.inject.Inject

/**
 * The rating dialog: due once more with each new app config (by the document's hash), shown by
 * the host screen; its showing and buttons are recorded in RatingDialogStorage.
 */
class RatingDialogManager @Inject constructor() : ConfigBlock<ConfigDocument> {

    /**
     * A new storage object is made on each call from the application in the component, so the
     * manager keeps no state of its own.
     */
    private fun storage() = RatingDialogStorage(ComponentProvider.getApplicationComponent().mailApplication)

    override fun persistConfiguration(configDocument: ConfigDocument) {
        // Jackson writes the document as JSON, and String.hashCode reduces that text to a number.
        // An equal serialization gives the same hash, which is passed as a decimal string.
        storage().setShouldShow(true, JSON.writeValueAsString(configDocument).hashCode().toString())
    }

    override fun postConfigHook() {
        // the host screen asks whether the dialog is due when it starts
    }

    fun showRatingDialogIfDue(activity: Activity) {
        val storage = storage()
        if (!storage.shouldShow()) {
            return
        }
        // The date is recorded as soon as the dialog is due, so it counts as shown even when it is
        // left without pressing any button.
        storage.setLastDialogShownDate()
        AlertDialog.Builder(activity)
            .setTitle(R.string.rating_dialog_title)
            .setMessage(R.string.rating_dialog_text)
            .setPositiveButton(R.string.rating_dialog_rate) { _, _ ->
                storage.saveRateNowPressedDate()
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
            }
            .setNeutralButton(R.string.rating_dialog_feedback) { _, _ ->
                storage.saveFeedbackClickedDate()
                activity.startActivity(MailFeedbackIntentHelper().getFeedbackIntent(activity, MailFeedbackBuilder().feedbackText))
            }
            .setNegativeButton(R.string.rating_dialog_dismiss) { _, _ -> storage.saveDismissPressedDate() }
            .show()
    }

    private companion object {
        val JSON = ObjectMapper()
    }
}
