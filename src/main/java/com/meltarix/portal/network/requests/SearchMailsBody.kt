package com.meltarix.portal.network.requests

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * A server-side mail search: conditions such as "mail.id.in:<uids>" or "mail.attribute.tag:@NEWSLETTER",
 * one page of the result, and the folder types left out. withAttributes asks for the headers'
 * tags and flags, which the smart-inbox folders file mails by.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
data class SearchMailsBody @JvmOverloads constructor(
    val conditions: List<String>,
    val offset: Int? = null,
    val pageSize: Int = 50,
    val orderBy: String = "INTERNALDATE desc",
    val excludedFolders: List<String>? = null,
    val withAttributes: Boolean = false
)
