package com.meltarix.portal.cocosconfig.faq

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The FAQ's COCOS document: its topics, each a title and the page that answers it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class FAQConfigDocument(
    @param:JsonProperty("topics") val topics: List<FAQTopicJson>?
)

@JsonIgnoreProperties(ignoreUnknown = true)
data class FAQTopicJson(
    @param:JsonProperty("title") val title: String?,
    @param:JsonProperty("url") val url: String?
)
