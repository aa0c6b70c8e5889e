package com.meltarix.portal.util.viewmodel

/**
 * A LiveData value that is acted on once: after a configuration change the LiveData delivers it
 * again, and getContentIfNotHandled() then gives null.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
