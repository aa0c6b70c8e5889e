package com.meltarix.portal.android.onlinestorage.shares.link

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells the shares screens that a share connected to the account, or a shared folder's content,
 * changed elsewhere.
 */
class ExternalShareAlteredEventBus {

    enum class EventType {
        CONNECTED_SHARE_ADDED,
        CONNECTED_SHARE_MODIFIED,
        FILE_UPLOADED
    }

    /**
     * @param dataToPass for FILE_UPLOADED the id of the folder uploaded into
     */
    data class Event(val eventType: EventType, val dataToPass: String? = null)

    private val subject = PublishSubject.create<Event>()

    val events: Observable<Event>
        get() = subject

    fun post(event: Event) {
        subject.onNext(event)
    }
}
