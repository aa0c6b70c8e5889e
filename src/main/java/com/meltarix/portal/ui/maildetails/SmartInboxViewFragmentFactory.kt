/*
 * Picks the smart-view fragment, if any, to show beside an opened mail, based on the mail's
 * smart-inbox type and per-account feature flags from FeatureManager. The public method tests the
 * candidates in a fixed order (track-and-trace, energy, newsletter, newsletter teaser) and builds
 * the first match from the mail's account and item data. It returns null when nothing applies.
 * Each private predicate pairs one type check with one feature lookup for the mail's account.
 */
package com.meltarix.portal.ui.maildetails

import androidx.fragment.app.Fragment

import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.smartinbox.energy.EnergySmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.NewsletterSmartViewFragment
import com.meltarix.portal.smartinbox.newsletter.teaser.NewsletterTeaserSmartViewFragment
import com.meltarix.portal.trackandtrace.ui.TnTSmartViewFragment
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem
import com.meltarix.portal.ui.maildetails.viewitem.SmartInboxMailType

class SmartInboxViewFragmentFactory(private val featureManager: FeatureManager) {

    fun getSmartViewFragment(
        mailViewItem: MailViewItem,
        isMailVisible: Boolean,
        canShowSmartInboxOnBoardingWizard: Boolean = false
    ) : Fragment? {

        // Branch order decides overlaps: a NEWSLETTER mail with both NEWSLETTER_SMART_VIEW and the
        // teaser flag active gets the full newsletter view, so the teaser only appears when the
        // full view is off for that account.
        return when {
            shouldDisplayTnt(mailViewItem) -> {
                // This flag is separate from TNT_SMART_VIEW, so the TnT view is still created when
                // parcel tracking is off for the account, and the fragment is told which state
                // applies.
                val isTrackingActivatedForAccount = featureManager.isFeatureActivatedForAccount(
                    mailViewItem.accountId,
                    FeatureEnum.TNT_PARCEL_TRACKING
                )
                TnTSmartViewFragment.newInstance(
                    mailViewItem.accountId,
                    mailViewItem.mailUid,
                    isMailVisible,
                    isTrackingActivatedForAccount
                )
            }
            shouldDisplayEnergy(mailViewItem) -> EnergySmartViewFragment.newInstance(
                mailViewItem.accountId,
                mailViewItem.energyProviderClass
            )
            shouldDisplayNewsletter(mailViewItem) -> NewsletterSmartViewFragment.newInstance(
                mailViewItem.accountId,
                mailViewItem.newsletterUnsubscribeUri
            )
            shouldDisplayNewsletterTeaser(
                mailViewItem, canShowSmartInboxOnBoardingWizard
            ) -> NewsletterTeaserSmartViewFragment.newInstance(mailViewItem.accountId)
            else -> null
        }
    }

    private fun shouldDisplayNewsletterTeaser(
        mailViewItem: MailViewItem,
        canShowSmartInboxOnBoardingWizard: Boolean
    ): Boolean {
        // The caller must opt in: with the default false from getSmartViewFragment, this is false
        // even when the teaser feature is on.
        return mailViewItem.smartInboxMailType == SmartInboxMailType.NEWSLETTER &&
            featureManager.isFeatureActivatedForAccount(
                mailViewItem.accountId,
                FeatureEnum.NEWSLETTER_SMART_VIEW_TEASER
            ) && canShowSmartInboxOnBoardingWizard
    }

    private fun shouldDisplayNewsletter(mailViewItem: MailViewItem): Boolean {
        return mailViewItem.smartInboxMailType == SmartInboxMailType.NEWSLETTER &&
            featureManager.isFeatureActivatedForAccount(mailViewItem.accountId, FeatureEnum.NEWSLETTER_SMART_VIEW)
    }

    private fun shouldDisplayEnergy(mailViewItem: MailViewItem): Boolean {
        return mailViewItem.smartInboxMailType == SmartInboxMailType.ENERGY &&
            featureManager.isFeatureActivatedForAccount(mailViewItem.accountId, FeatureEnum.ENERGY_SMART_VIEW)
    }

    private fun shouldDisplayTnt(mailViewItem: MailViewItem): Boolean {
        return mailViewItem.smartInboxMailType == SmartInboxMailType.TNT &&
            featureManager.isFeatureActivatedForAccount(mailViewItem.accountId, FeatureEnum.TNT_SMART_VIEW)
    }
}
