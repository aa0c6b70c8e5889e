package com.meltarix.portal.model

/**
 * The kind of a mail row (column mail_type); text is the stored value.
 */
enum class MessageType(val text: String) {
    EMAIL("email")
}
