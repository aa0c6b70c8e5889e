/*
 * Creates NewsletterSmartViewFragmentViewModel instances for ViewModelProvider, passing along the
 * tracker, view counter and feature manager that the factory was built with.
 */
package com.meltarix.portal.smartinbox.newsletter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.smartinbox.SmartInboxViewCounter

class NewsletterSmartViewFragmentViewModelFactory(private val tracker: Tracker,
                                                  private val smartInboxViewCounter: SmartInboxViewCounter,
                                                  val featureManager: FeatureManager) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts the view model class itself or any supertype of it. Every other
        // requested class falls through to the exception below.
        if (modelClass.isAssignableFrom(NewsletterSmartViewFragmentViewModel::class.java)) {
            return NewsletterSmartViewFragmentViewModel(tracker, smartInboxViewCounter, featureManager) as T
        }
        throw IllegalArgumentException("Only NewsletterSmartViewFragmentViewModel can be created by this factory")
    }
}
