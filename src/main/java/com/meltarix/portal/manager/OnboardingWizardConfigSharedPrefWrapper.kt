/*
 * Stores an onboarding wizard configuration in SharedPreferences and rebuilds it on demand.
 * persistConfiguration wipes the store but keeps the shown count, then writes the reference name,
 * then each screen's fields under keys built from its lowercased permission name, and last the set
 * of permission names. That set is the index for reading: getSortedConfigs loads one screen per
 * stored name, filling absent fields with defaults, and orders them by position. The nav drawer
 * campaign skips stored data and gets a built-in three-screen config made from string resources.
 */
package com.meltarix.portal.manager

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.core.content.edit
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingScreenJson
import com.meltarix.portal.cocosconfig.onboardingconfig.OnboardingWizardConfigDocument
import com.meltarix.portal.ui.smartinbox.PermissionType
import dagger.Reusable
import de.web.mobile.android.mail.R
import java.util.Locale

@Reusable
class OnboardingWizardConfigSharedPrefWrapper(
    private val preferences: SharedPreferences,
    context: Context
) {
    /**
     * These strings are resolved once, when the object is built, so the built-in config reflects
     * the context's resources at that moment.
     */
    private val onBoardingSmartInboxHeadline =
        context.getString(R.string.smart_inbox_onboarding_smart_inbox_headline)
    private val onBoardingSmartInboxTitle =
        context.getString(R.string.smart_inbox_onboarding_smart_inbox_title)

    private val onBoardingTrackingHeadline =
        context.getString(R.string.smart_inbox_onboarding_tracking_headline)
    private val onBoardingTrackingTitle =
        context.getString(R.string.smart_inbox_onboarding_tracking_title)

    private val onBoardingSmartAdsHeadline =
        context.getString(R.string.smart_inbox_onboarding_smart_ads_headline)
    private val onBoardingSmartAdsTitle =
        context.getString(R.string.smart_inbox_onboarding_smart_ads_title)

    /**
     * Built on the first nav drawer request. The headlines go into the description slot, positions
     * are 0, 1 and 2, only the ads screen is skippable, and the reference name is empty.
     */
    private val defaultConfig by lazy {
        OnboardingWizardConfigDocument(
            listOf(
                OnboardingScreenJson(
                    onBoardingSmartInboxHeadline, onBoardingSmartInboxTitle,
                    true, false, true,
                    PermissionType.SI_SMART_INBOX.toJsonRepresentation(),
                    0,
                    DEFAULT_TYPE
                ),
                OnboardingScreenJson(
                    onBoardingTrackingHeadline, onBoardingTrackingTitle,
                    true, false, true,
                    PermissionType.SI_TRACK_AND_TRACE.toJsonRepresentation(),
                    1,
                    DEFAULT_TYPE
                ),
                OnboardingScreenJson(
                    onBoardingSmartAdsHeadline, onBoardingSmartAdsTitle,
                    true, true, true,
                    PermissionType.SI_INTEREST_BASED_ADS.toJsonRepresentation(),
                    2,
                    DEFAULT_TYPE
                )

            ), ""
        )
    }

    /**
     * Written with a synchronous commit. This set is the only way readers find screen keys, so a
     * screen whose name is missing here is never read back.
     */
    private fun persistAvailablePermissionsFromConfig(permissions: Set<String>) {
        preferences.edit(commit = true) {
            putStringSet(
                ONBOARDING_WIZARD_AVAILABLE_PERMISSIONS,
                permissions
            )
        }
    }

    /**
     * A screen named "Tracking" is stored under keys such as
     * "feature.onboarding.wizard.screen.tracking.title". A screen with a null or empty name writes
     * nothing. Two names that differ only in case share the same keys, so the later screen
     * overwrites the earlier one.
     */
    private fun saveScreenConfiguration(screen: OnboardingScreenJson) {
        preferences.edit(commit = true) {
            // screen keys are built from the lowercased permission name
            val name = screen.permissionName?.toLowerCase(Locale.ROOT)
            if (!TextUtils.isEmpty(name)) {
                putString(ONBOARDING_WIZARD_SCREEN_DESCRIPTION.format(name),
                    screen.description ?: ""
                )
                putString(ONBOARDING_WIZARD_SCREEN_TITLE.format(name),
                    screen.title ?: ""
                )
                putBoolean(ONBOARDING_WIZARD_SCREEN_SHOW_TESTIMONIALS.format(name),
                    screen.showTestimonials
                )
                putBoolean(ONBOARDING_WIZARD_SCREEN_SKIPPABLE.format(name),
                    screen.skippable
                )
                putBoolean(ONBOARDING_WIZARD_SCREEN_SHOW_NEW_BADGE.format(name),
                    screen.showNewBadge
                )
                putString(ONBOARDING_WIZARD_SCREEN_PERMISSION_NAME.format(name),
                    screen.permissionName ?: ""
                )
                putString(ONBOARDING_WIZARD_SCREEN_TYPE.format(name),
                    screen.type ?: ""
                )
                putInt(ONBOARDING_WIZARD_SCREEN_POSITION.format(name),
                    screen.position
                )
            }
        }
    }

    /**
     * This reads the count and writes count + 1 through an asynchronous apply.
     */
    fun incrementShownCount(){
        preferences.edit {
            putInt(ONBOARDING_WIZARD_SHOWN_COUNT, getShownCount()+1)
        }
    }

    /**
     * After the clear, every screen is written, and only then the permission index. Stored screens
     * from an earlier config do not survive, because the clear removes their keys.
     */
    @SuppressLint("ApplySharedPref")
    fun persistConfiguration(configDocument: OnboardingWizardConfigDocument) {
        // The count is read before the clear so that it survives. Without this step, every new
        // config would reset it to 0.
        val count = getShownCount()
        preferences.edit {
            clear()
            putInt(ONBOARDING_WIZARD_SHOWN_COUNT, count)
            putString(ONBOARDING_WIZARD_REFERENCE_NAME, configDocument.configRefName ?: "")
        }

        val availablePermissions = mutableSetOf<String>()
        // If screens is null, no index is written after the clear. Readers then get an empty
        // screen list.
        configDocument.screens?.let { screens ->
            screens.forEach { screen ->
                saveScreenConfiguration(screen)
                // Only non-null names are indexed. The set drops duplicates.
                screen.permissionName?.let { availablePermissions.add(it) }
            }

            persistAvailablePermissionsFromConfig(availablePermissions)
        }
    }

    fun resetShownCount() {
        preferences.edit {
            putInt(ONBOARDING_WIZARD_SHOWN_COUNT, 0)
        }
    }

    /**
     * Returns an empty set when no config has been persisted or the last config had no screen
     * list.
     */
    private fun getAllAvailablePermissions(): Set<String> = preferences.getStringSet(ONBOARDING_WIZARD_AVAILABLE_PERMISSIONS, null) ?: emptySet()

    /**
     * A null or any other campaign value returns the stored config. Only the exact nav drawer
     * string returns defaultConfig.
     */
    fun getOnBoardingWizardConfigDocument(campaign: String? = null): OnboardingWizardConfigDocument {
        return when(campaign){
            ONBOARDING_WIZARD_CAMPAIGN_NAV_DRAWER -> defaultConfig
            else -> OnboardingWizardConfigDocument(getSortedConfigs(), getConfigReferenceName())
        }
    }

    /**
     * The sort is stable, so screens with equal positions keep the index's iteration order. A
     * screen with no stored position gets -1 and sorts first.
     */
    fun getSortedConfigs() = getAllAvailablePermissions().map { convertToOnBoardingScreenJson(it) }.sortedBy { it.position }

    /**
     * Returns "" when no reference name was stored.
     */
    fun getConfigReferenceName(): String? = preferences.getString(ONBOARDING_WIZARD_REFERENCE_NAME, "")

    /**
     * A null name maps to "", which gives keys such as "feature.onboarding.wizard.screen..title".
     * Missing keys fall back to these values: empty strings, testimonials shown, not skippable,
     * new badge shown, and position -1.
     */
    private fun convertToOnBoardingScreenJson(permissionName: String?): OnboardingScreenJson {
        val name = permissionName?.toLowerCase(Locale.ROOT) ?: ""
        val description = preferences.getString(ONBOARDING_WIZARD_SCREEN_DESCRIPTION.format(name), "")
        val title = preferences.getString(ONBOARDING_WIZARD_SCREEN_TITLE.format(name), "")
        val showTestimonials = preferences.getBoolean(ONBOARDING_WIZARD_SCREEN_SHOW_TESTIMONIALS.format(name), true)
        val skippable = preferences.getBoolean(ONBOARDING_WIZARD_SCREEN_SKIPPABLE.format(name), false)
        val showNewBadge = preferences.getBoolean(ONBOARDING_WIZARD_SCREEN_SHOW_NEW_BADGE.format(name), true)
        val storedPermissionName = preferences.getString(ONBOARDING_WIZARD_SCREEN_PERMISSION_NAME.format(name), "")
        val position = preferences.getInt(ONBOARDING_WIZARD_SCREEN_POSITION.format(name), -1)
        val type = preferences.getString(ONBOARDING_WIZARD_SCREEN_TYPE.format(name), "")
        return OnboardingScreenJson(description,title,showTestimonials,skippable,showNewBadge,
            storedPermissionName,
            position,
            type)
    }

    /**
     * Returns 0 if the count was never written or was reset.
     */
    fun getShownCount(): Int = preferences.getInt(ONBOARDING_WIZARD_SHOWN_COUNT, 0)

    companion object {
        // Also used as the type for every screen in defaultConfig.
        const val DEFAULT_TYPE = "video"

        private const val ONBOARDING_WIZARD_SHOWN_COUNT = "feature.onboarding.wizard.shown.count"
        private const val ONBOARDING_WIZARD_REFERENCE_NAME = "feature.onboarding.wizard.configRefName"
        private const val ONBOARDING_WIZARD_AVAILABLE_PERMISSIONS = "feature.onboarding.wizard.permissions"
        // Compared against the campaign argument of getOnBoardingWizardConfigDocument. It is never
        // stored.
        private const val ONBOARDING_WIZARD_CAMPAIGN_NAV_DRAWER = "onboarding_navdrawer"

        // Each %s is filled with the screen's permission name lowercased under Locale.ROOT.
        private const val ONBOARDING_WIZARD_SCREEN_DESCRIPTION = "feature.onboarding.wizard.screen.%s.description"
        private const val ONBOARDING_WIZARD_SCREEN_TITLE = "feature.onboarding.wizard.screen.%s.title"
        private const val ONBOARDING_WIZARD_SCREEN_SHOW_TESTIMONIALS = "feature.onboarding.wizard.screen.%s.show.testimonials"
        private const val ONBOARDING_WIZARD_SCREEN_SKIPPABLE = "feature.onboarding.wizard.screen.%s.skippable"
        private const val ONBOARDING_WIZARD_SCREEN_SHOW_NEW_BADGE = "feature.onboarding.wizard.screen.%s.config.show.new"
        private const val ONBOARDING_WIZARD_SCREEN_PERMISSION_NAME = "feature.onboarding.wizard.screen.%s.permission.name"
        private const val ONBOARDING_WIZARD_SCREEN_TYPE = "feature.onboarding.wizard.screen.%s.type"
        private const val ONBOARDING_WIZARD_SCREEN_POSITION = "feature.onboarding.wizard.screen.%s.config.position"
    }
}
