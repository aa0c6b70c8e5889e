package com.meltarix.portal.android.onlinestorage.search

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The module's EventBus events of one type as a Flowable, subscribed for as long as it is.
 */
class EventBusToRxJavaConverter @JvmOverloads constructor(private val eventBus: EventBus = EventBus.getDefault()) {

    fun <T> observeEventBus(eventType: Class<T>): Flowable<T> = Flowable.create({ emitter ->
        // EventBus delivers every event to a subscriber of Any (event inheritance); the type is picked here.
        val subscriber = AnySubscriber { event ->
            if (eventType.isInstance(event)) {
                emitter.onNext(eventType.cast(event)!!)
            }
        }
        eventBus.register(subscriber)
        emitter.setCancellable { eventBus.unregister(subscriber) }
    }, BackpressureStrategy.BUFFER)

    class AnySubscriber(private val onEvent: (Any) -> Unit) {

        @Subscribe
        fun onEvent(event: Any) {
            onEvent.invoke(event)
        }
    }
}
