package com.meltarix.portal.injection

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragmentViewModelFactory

/**
 * Writes the module-internal @Inject fields of the Kotlin screens that have no given
 * members injector, which Java cannot reach.
 */
internal object KotlinScreenInjections {

    @JvmStatic
    fun inject(fragment: NewsletterTeaserSmartViewFragment, featureManager: FeatureManager, preferences: Preferences) {
        fragment.featureManager = featureManager
        fragment.preferences = preferences
        fragment.viewModelFactory = NewsletterTeaserSmartViewFragmentViewModelFactory(Tracker())
    }
}
