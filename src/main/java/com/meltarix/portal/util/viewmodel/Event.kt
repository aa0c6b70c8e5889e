package com.meltarix.portal.util.viewmodel

/**
 * A LiveData value that is acted on once: after a configuration change the LiveData delivers it
 * again, and getContentIfNotHandled() then gives null.
 */
class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
