package com.meltarix.portal.android.onlinestorage.search

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tells the photo timelines that their resources changed elsewhere (renamed, moved, trashed).
 */
class TimelineAlteredEventBus {

    private val events = PublishSubject.create<Any>()

    fun post() {
        events.onNext(Unit)
    }

    fun getEvents(): Observable<Any> = events
}
