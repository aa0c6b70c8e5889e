package com.meltarix.portal.network.responses

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One mail's header as the mail REST server lists it. The URIs are relative to the server's mail
 * resource; SearchRequestExecutor rewrites them relative to the folder list they are stored with.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class RestMessageHeaderResponse {
    var attribute: Attribute = Attribute()
    var mailURI: String = ""
    var mailBodyURI: String = ""
    var subject: String? = null
    var from: String? = null
    var to: String? = null
    var internalDate: Long = 0
    var size: Long = 0
    var attachments: Attachments = Attachments()

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Attribute {
        var folderIdentifier: String = ""
        var seen: Boolean = false
        var flagged: Boolean = false
        var tags: List<String> = emptyList()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Attachments {
        var attachment: List<Attachment> = emptyList()
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class Attachment {
        var attachmentURI: String = ""
        var temporaryURIfactoryURI: String = ""
        var name: String? = null
        var contentType: String? = null
        var size: Long = 0
    }
}
