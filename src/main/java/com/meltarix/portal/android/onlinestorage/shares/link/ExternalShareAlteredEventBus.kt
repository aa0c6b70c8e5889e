package com.meltarix.portal.android.onlinestorage.shares.link

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells the share screens that a share's content or the connected shares changed, so they reload.
 */
class ExternalShareAlteredEventBus {

    enum class EventType { FILE_UPLOADED, CONNECTED_SHARE_ADDED, CONNECTED_SHARE_MODIFIED }

    data class Event(val eventType: EventType, val dataToPass: String? = null)

    private val subject = PublishSubject.create<Event>().toSerialized()

    val events: Observable<Event> = subject

    fun post(event: Event) = subject.onNext(event)
}
