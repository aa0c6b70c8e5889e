/*
 * Sends tracker events for the newsletter teaser header. Category clicks, link clicks and header
 * displays each go to their own section, all tagged newsletter_teaser.
 */
package com.meltarix.portal.smartinbox.newsletter.teaser

import androidx.lifecycle.ViewModel

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.tracking.MailTrackerSections

class NewsletterTeaserSmartViewFragmentViewModel(private val tracker: Tracker) : ViewModel() {
    var accountId = -42L

    fun sendTrackingForSmartCategoryClick() {
        tracker.callTracker(MailTrackerSections.SMART_SERVICE_CATEGORY_CLICK, "smartcategory=newsletter_teaser")
    }

    fun sendTrackingForLinkClick() {
        tracker.callTracker(MailTrackerSections.SMART_SERVICE_LINK_CLICK, "smartcategory=newsletter_teaser")
    }

    fun sendTrackingForShowingSmartHeader() {
        // The display type is always category_link, since the teaser header always shows a link.
        tracker.callTracker(
                MailTrackerSections.SMART_SERVICE_SHOWN,
                "smartcategory=newsletter_teaser&smartdisplaytype=category_link&smartlogo=0"
        )
    }
}
