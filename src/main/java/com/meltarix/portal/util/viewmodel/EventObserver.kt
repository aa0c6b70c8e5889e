package com.meltarix.portal.util.viewmodel

import androidx.lifecycle.Observer

/**
 * Hands an Event's content to the callback once; a redelivered Event is skipped.
 */
class EventObserver<T>(private val onEventUnhandledContent: Callback<T>) : Observer<Event<T>> {

    fun interface Callback<T> {
        fun onEvent(content: T)
    }

    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let { onEventUnhandledContent.onEvent(it) }
    }
}
