/*
 * Holds the newsletter smart-view header's state and its tracking calls. Callers set accountId and
 * unsubscribeUrl, and getHeaderState then chooses between a link header and an empty one. The send
 * methods report clicks and displays to the tracker with the newsletter category.
 */
package com.meltarix.portal.smartinbox.newsletter

import android.view.View

import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.smartinbox.SmartInboxViewCounter
import com.meltarix.portal.smartinbox.ui.HeaderState
import com.meltarix.portal.tracking.MailTrackerSections

import de.web.mobile.android.mail.R

class NewsletterSmartViewFragmentViewModel(
        private val tracker: Tracker,
        private val smartInboxViewCounter: SmartInboxViewCounter,
        private val featureManager: FeatureManager) : ViewModel() {
    /**
     * Starts at -42, which getHeaderState treats as unset, so the header stays empty until a
     * caller assigns a real id.
     */
    var accountId = -42L
    var unsubscribeUrl: String? = null


    fun sendTrackingForSmartCategoryClick() {
        tracker.callTracker(MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK, "smartcategory=newsletter")
    }

    fun sendTrackingForLinkClick() {
        tracker.callTracker(MailTrackerSections.SMART_SERVICE_LINK_CLICK, "smartcategory=newsletter")
    }

    /**
     * The display type is category_link when a link is shown and category otherwise. Every call
     * also raises the newsletter-header counter, so repeated calls count repeated displays.
     */
    fun sendTrackingForShowingSmartHeader(isDisplayingLink: Boolean) {
        tracker.callTracker(
                MailTrackerSections.SMART_SERVICE_SHOWN,
                "smartcategory=newsletter&smartdisplaytype=${if (isDisplayingLink) "category_link" else "category"}&smartlogo=0"
        )
        smartInboxViewCounter.incrementNewsletterHeaderShown()
    }

    /**
     * Returns Link only when all three checks pass; for example, id 7 with an empty URL gives
     * Empty. Because && short-circuits, the feature manager is not queried while the id is -42.
     */
    fun getHeaderState(clickListener: View.OnClickListener): HeaderState {
        return if (accountId != -42L &&
                featureManager.isFeatureActivatedForAccount(accountId, FeatureEnum.NEWSLETTER_SMART_VIEW) &&
                !unsubscribeUrl.isNullOrEmpty()) {
            HeaderState.Link(clickListener, R.string.mail_view_unsubscribe_dialog_title)
        } else {
            HeaderState.Empty
        }
    }
}
