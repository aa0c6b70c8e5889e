package com.meltarix.portal.cocosconfig.network

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The Smart Inbox section: one switch per Smart Inbox view, category and wizard entry point, and
 * the account brands the Smart Inbox is offered to (AccountHelper's brand ids).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class SmartInboxJson(
    @param:JsonProperty("tntSmartView") val tntSmartView: Boolean = false,
    @param:JsonProperty("tntMyOrders") val tntMyOrders: Boolean = false,
    @param:JsonProperty("energySmartView") val energySmartView: Boolean = false,
    @param:JsonProperty("energySmartViewLink") val energySmartViewLink: Boolean = false,
    @param:JsonProperty("newsletterSmartView") val newsletterSmartView: Boolean = false,
    @param:JsonProperty("newsletterSmartViewTeaser") val newsletterSmartViewTeaser: Boolean = false,
    @param:JsonProperty("newsletterCategory") val newsletterCategory: Boolean = false,
    @param:JsonProperty("generalCategory") val generalCategory: Boolean = false,
    @param:JsonProperty("conversationsCategory") val conversationsCategory: Boolean = false,
    @param:JsonProperty("socialMediaCategory") val socialMediaCategory: Boolean = false,
    @param:JsonProperty("setup") val setup: Boolean = false,
    @param:JsonProperty("wizard") val wizard: Boolean = false,
    @param:JsonProperty("wizardDrawerEntry") val wizardDrawerEntry: Boolean = false,
    @param:JsonProperty("wizardOnAppStart") val wizardOnAppStart: Boolean = false,
    @param:JsonProperty("wizardOnAppStartMaxShows") val wizardOnAppStartMaxShows: Int = 1,
    @param:JsonProperty("brands") val brands: List<Int>? = null
)
