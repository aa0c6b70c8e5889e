/*
 * Wraps the mail headers a search returns; without a mails field the list stays empty.
 */
package com.meltarix.portal.network.responses

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class RestMessagesHeadersListResponse {
    var mails: List<RestMessageHeaderResponse> = emptyList()
}
