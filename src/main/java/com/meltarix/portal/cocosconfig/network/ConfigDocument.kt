/*
 * Maps the top-level configuration JSON object onto one data class. Jackson reads each named key
 * into the matching constructor parameter, and a separate type parses each section. Every section
 * is optional, so callers must handle null for any block the JSON omits.
 */
package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The annotated strings, not the Kotlin property names, decide which keys are read. Renaming a
 * property leaves parsing unchanged, but editing a string stops that section from loading. The key
 * newDraftSync is read here as its own section and again as a flag inside features.
 */
data class ConfigDocument(
    @param:JsonProperty("crashTracking") val crashTracking: CrashTrackingJson? = null,
    @param:JsonProperty("modules") val modules: ModulesJson? = null,
    @param:JsonProperty("advertisement") val advertisement: AdvertisementJson? = null,
    @param:JsonProperty("smartInbox") val smartInbox: SmartInboxJson? = null,
    @param:JsonProperty("interceptions") val interceptions: InterceptionJson? = null,
    @param:JsonProperty("agof") val agof: AgofJson? = null,
    @param:JsonProperty("cardDav") val cardDav: CardDavJson? = null,
    @param:JsonProperty("registration") val registration: RegistrationJson? = null,
    @param:JsonProperty("spamSettings") val spamSettings: SpamSettingsJson? = null,
    @param:JsonProperty("features") val features: FeaturesJson? = null,
    @param:JsonProperty("upselling") val upselling: UpsellingJson? = null,
    @param:JsonProperty("newsletterOptIn") val newsletterOptIn: NewsletterOptInJson? = null,
    @param:JsonProperty("swipe2Upsell") val swipe2Upsell: Swipe2UpsellJson? = null,
    @param:JsonProperty("appMon") val appMon: AppMonJson? = null,
    @param:JsonProperty("permissionPlayOut") val permissionPlayOut: PermissionPlayOutJson? = null,
    @param:JsonProperty("adFreeIAP") val adFreeIAP: AdFreeIAPJson? = null,
    @param:JsonProperty("newDraftSync") val newDraftSync: NewDraftSyncJson? = null,
    @param:JsonProperty("timeouts") val timeouts: TimeoutJson? = null
)
