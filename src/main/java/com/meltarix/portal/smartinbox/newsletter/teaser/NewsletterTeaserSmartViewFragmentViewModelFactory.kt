/*
 * Creates NewsletterTeaserSmartViewFragmentViewModel instances for ViewModelProvider, using the
 * factory's tracker.
 */
package com.meltarix.portal.smartinbox.newsletter.teaser

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.android.mail.tracking.Tracker

class NewsletterTeaserSmartViewFragmentViewModelFactory(private val tracker: Tracker) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Any class not assignable from the teaser view model throws.
        if (modelClass.isAssignableFrom(NewsletterTeaserSmartViewFragmentViewModel::class.java)) {
            return NewsletterTeaserSmartViewFragmentViewModel(tracker) as T
        }
        throw IllegalArgumentException("Only NewsletterTeaserSmartViewFragmentViewModel can be created by this factory")
    }
}
