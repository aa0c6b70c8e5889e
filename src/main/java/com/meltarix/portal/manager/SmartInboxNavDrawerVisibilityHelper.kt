/*
 * Decides which Smart Inbox entries the navigation drawer shows, and whether a teaser is shown,
 * from feature toggles, the account's per-category flags and a permission flag passed in.
 * getVisibility first picks one of two modes. Without upsell, every category entry is either
 * VISIBLE or GONE. With upsell, a category that is toggled on but not active on the account
 * becomes a TEASER, and the raw states are then reconciled in a fixed order so that orders and
 * newsletter never show a teaser beside a real entry; the general, conversation and social media
 * entries follow from that outcome.
 */
package com.meltarix.portal.manager

import com.meltarix.portal.account.Account
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager

/**
 * A null account counts as having every category inactive, through the ?: false on each account
 * check.
 */
class SmartInboxNavDrawerVisibilityHelper(
    private val featureManager: FeatureManager,
    private val account: Account?,
    private val isWizardAllowedByPermissionState: Boolean
) {

    /**
     * Example in upsell mode: orders toggled on but inactive on the account gives TEASER, and
     * newsletter toggled off gives GONE. isTeaserVisible(TEASER, GONE) is then true, so general
     * and conversation become GONE, and a social media TEASER is dropped because newsletter is not
     * TEASER.
     */
    fun getVisibility(): SmartInboxNavDrawerEntriesVisibility {
        val isTeaserShown: Boolean
        var ordersEntryState: SmartInboxNavDrawerEntryState
        var newsletterEntryState: SmartInboxNavDrawerEntryState
        var conversationEntryState: SmartInboxNavDrawerEntryState
        var socialMediaEntryState: SmartInboxNavDrawerEntryState
        val generalEntryState: SmartInboxNavDrawerEntryState
        // Upsell mode needs both the account-level wizard toggle and the permission flag; if
        // either is false, the plain VISIBLE/GONE states are used.
        val isUpsellShown = featureManager.isFeatureActivatedForAccount(
            account,
            FeatureEnum.SMART_INBOX_WIZARD_DRAWER_ENTRY
        ) && isWizardAllowedByPermissionState
        when (isUpsellShown) {
            // No TEASER state can arise in this branch, so isTeaserShown is always false here.
            false -> {
                ordersEntryState = isCategoryShown(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.TNT_MY_ORDERS),
                    accountHasCategoryEnabled = account?.isOrdersCategoryActive() ?: false
                )
                newsletterEntryState = isCategoryShown(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_CATEGORY),
                    accountHasCategoryEnabled = account?.isSmartInboxNewsletterActive() ?: false
                )
                conversationEntryState = isCategoryShown(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.CONVERSATIONS_CATEGORY),
                    accountHasCategoryEnabled = account?.isConversationCategoryActive() ?: false
                )
                socialMediaEntryState = isCategoryShown(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.SOCIAL_MEDIA_CATEGORY),
                    accountHasCategoryEnabled = account?.isSocialMediaCategoryActive() ?: false
                )

                // General is only offered beside at least one real category; with all four GONE it
                // is GONE even when its own toggle is on.
                generalEntryState = if (featureManager.isFeatureEnabled(FeatureEnum.GENERAL_CATEGORY)
                    && isVisibleAnyOf(ordersEntryState, newsletterEntryState, conversationEntryState, socialMediaEntryState)
                ) {
                    SmartInboxNavDrawerEntryState.VISIBLE
                } else {
                    SmartInboxNavDrawerEntryState.GONE
                }
                isTeaserShown = false
            }
            // States for all four categories are computed first, because the corrections below
            // compare orders and newsletter with each other.
            true -> {
                ordersEntryState = getCategoryState(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.TNT_MY_ORDERS),
                    accountHasCategoryEnabled = account?.isOrdersCategoryActive() ?: false
                )

                newsletterEntryState = getCategoryState(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.NEWSLETTER_CATEGORY),
                    accountHasCategoryEnabled = account?.isSmartInboxNewsletterActive() ?: false
                )

                conversationEntryState = getCategoryState(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.CONVERSATIONS_CATEGORY),
                    accountHasCategoryEnabled = account?.isConversationCategoryActive() ?: false
                )

                socialMediaEntryState = getCategoryState(
                    categoryFeatureEnabled = featureManager.isFeatureEnabled(FeatureEnum.SOCIAL_MEDIA_CATEGORY),
                    accountHasCategoryEnabled = account?.isSocialMediaCategoryActive() ?: false
                )

                // Each correction needs one side VISIBLE and the other TEASER, so at most one of
                // the two fires, and the result does not depend on their order.
                if (ordersEntryState == SmartInboxNavDrawerEntryState.VISIBLE
                    && newsletterEntryState == SmartInboxNavDrawerEntryState.TEASER
                ) {
                    //we don't want a Newsletter teaser, when orders are available
                    newsletterEntryState = SmartInboxNavDrawerEntryState.GONE
                }
                if (ordersEntryState == SmartInboxNavDrawerEntryState.TEASER
                    && newsletterEntryState == SmartInboxNavDrawerEntryState.VISIBLE
                ) {
                    //we don't want an Orders teaser, when newsletters are available
                    ordersEntryState = SmartInboxNavDrawerEntryState.GONE
                }

                // After the two corrections, orders and newsletter can no longer pair VISIBLE with
                // TEASER, so this is true exactly when at least one of them is TEASER and neither
                // is VISIBLE.
                isTeaserShown = isTeaserVisible(ordersEntryState, newsletterEntryState)

                // This runs before conversation and social media are adjusted, so an originally
                // VISIBLE conversation entry still keeps general visible when no teaser is shown;
                // a shown teaser forces general to GONE regardless.
                generalEntryState = if (isTeaserShown
                    || !(featureManager.isFeatureEnabled(FeatureEnum.GENERAL_CATEGORY)
                        && isVisibleAnyOf(ordersEntryState, newsletterEntryState, conversationEntryState, socialMediaEntryState))
                ) {
                    SmartInboxNavDrawerEntryState.GONE
                } else {
                    SmartInboxNavDrawerEntryState.VISIBLE
                }

                conversationEntryState = if (isTeaserShown) {
                    //the conversation entry is hidden while the orders or newsletter teaser is shown
                    SmartInboxNavDrawerEntryState.GONE
                } else {
                    conversationEntryState
                }

                // TEASER never counts in isVisibleAnyOf, so dropping it here cannot change the
                // general entry decided above.
                socialMediaEntryState = if (socialMediaEntryState == SmartInboxNavDrawerEntryState.TEASER
                    && newsletterEntryState != SmartInboxNavDrawerEntryState.TEASER
                ) {
                    //a social media teaser is only shown together with the newsletter teaser
                    SmartInboxNavDrawerEntryState.GONE
                } else {
                    socialMediaEntryState
                }
            }
        }
        // Arguments are positional and all of the same enum type, so their order must match the
        // constructor's parameters; general sits between newsletter and conversation.
        return SmartInboxNavDrawerEntriesVisibility(
            isTeaserShown,
            ordersEntryState,
            newsletterEntryState,
            generalEntryState,
            conversationEntryState,
            socialMediaEntryState
        )
    }

    /**
     * Returns false for an empty argument list; TEASER and GONE both count as not visible.
     */
    private fun isVisibleAnyOf(vararg smartInboxNavDrawerEntryStates: SmartInboxNavDrawerEntryState): Boolean {
        return smartInboxNavDrawerEntryStates.any { it == SmartInboxNavDrawerEntryState.VISIBLE }
    }

    /**
     * Non-upsell mapping: VISIBLE only when both the toggle and the account flag are true,
     * otherwise GONE.
     */
    private fun isCategoryShown(
        categoryFeatureEnabled: Boolean,
        accountHasCategoryEnabled: Boolean
    ) = if (!categoryFeatureEnabled || !accountHasCategoryEnabled) {
        SmartInboxNavDrawerEntryState.GONE
    } else {
        SmartInboxNavDrawerEntryState.VISIBLE
    }

    /**
     * True for teaser/teaser, gone/teaser and teaser/gone; any pair containing VISIBLE, and
     * gone/gone, yield false.
     */
    private fun isTeaserVisible(
        ordersCategoryState: SmartInboxNavDrawerEntryState,
        newsletterCategoryState: SmartInboxNavDrawerEntryState
    ) = (ordersCategoryState == SmartInboxNavDrawerEntryState.TEASER
        && newsletterCategoryState == SmartInboxNavDrawerEntryState.TEASER) ||
        (ordersCategoryState == SmartInboxNavDrawerEntryState.GONE
            && newsletterCategoryState == SmartInboxNavDrawerEntryState.TEASER) ||
        (ordersCategoryState == SmartInboxNavDrawerEntryState.TEASER
            && newsletterCategoryState == SmartInboxNavDrawerEntryState.GONE)

    /**
     * Upsell mapping: toggle and account flag both true give VISIBLE; toggle on with the account
     * flag off gives TEASER; a toggle that is off gives GONE whatever the account says.
     */
    private fun getCategoryState(
        categoryFeatureEnabled: Boolean,
        accountHasCategoryEnabled: Boolean
    ): SmartInboxNavDrawerEntryState {
        return when {
            categoryFeatureEnabled && accountHasCategoryEnabled -> {
                SmartInboxNavDrawerEntryState.VISIBLE
            }
            categoryFeatureEnabled && !accountHasCategoryEnabled -> {
                SmartInboxNavDrawerEntryState.TEASER
            }
            else -> SmartInboxNavDrawerEntryState.GONE
        }
    }

}
