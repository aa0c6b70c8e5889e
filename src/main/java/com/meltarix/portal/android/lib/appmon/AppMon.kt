package com.meltarix.portal.android.lib.appmon

import android.annotation.SuppressLint
import android.content.Context

import androidx.room.Room

import com.meltarix.portal.android.lib.appmon.backend.AppMonBackend
import com.meltarix.portal.android.lib.appmon.backend.AppMonRestInterface
import com.meltarix.portal.android.lib.appmon.backend.EventSendException
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent
import com.meltarix.portal.android.lib.appmon.events.ErrorEventName
import com.meltarix.portal.android.lib.appmon.events.MonitoringEventName
import com.meltarix.portal.android.lib.appmon.events.SingleDurationEvent
import com.meltarix.portal.android.lib.appmon.persistence.AppMonRoomDatabase
import com.meltarix.portal.android.lib.appmon.persistence.AppMonStorage
import com.meltarix.portal.android.lib.appmon.serialization.JacksonConverterFactory

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

import java.util.UUID

import okhttp3.OkHttpClient

import retrofit2.Retrofit

import timber.log.Timber

/**
 * The main app monitoring class created via [Builder].
 * This class acts as the Middle man between the client requesting an
 * event and the actual backend sending the event. It is responsible for storing
 * events if they could not be send.
 *
 * @param appMonStorage The storage where events are saved.
 * @param appMonBackend The actual backend that will send events.
 * @param backgroundScheduler THe scheduler used for executing tasks.
 */
class AppMon constructor(
    private val appMonStorage: AppMonStorage,
    private val appMonBackend: AppMonBackend,
    private val backgroundScheduler: Scheduler = Schedulers.io()
) {
    /**
     * Guards forceSend and the store, send and delete steps of sendEvent, so concurrent flushes
     * never read and send the same stored events in parallel, nor an event still being sent.
     */
    private val lock = Any()

    /**
     * Sends an event of the type [MonitoringEventName] to the backend.
     * the method does not throw any exceptions. Instead the event will
     * be saved and sent later.
     *
     * @param eventName The name of the event to send.
     */
    fun sendEvent(eventName: MonitoringEventName) {
        sendEvent(AppMonEvent.Monitoring(eventName))
    }

    /**
     * Sends an event of the type [ErrorEventName] to the backend.
     *
     * @param eventName The name of the event to send.
     */
    fun sendEvent(eventName: ErrorEventName) {
        sendEvent(AppMonEvent.Error(eventName))
    }

    /**
     * Sends the event of type [SingleDurationEvent] to the backend.
     * The event will be sent as an event of type [AppMonEvent.Measurement]
     * and the properties will be a map containing the values of [SingleDurationEvent.name]
     * and [SingleDurationEvent.value].
     *
     * @param duration The values of the duration event.
     */
    fun sendEvent(duration: SingleDurationEvent) {
        sendEvent(AppMonEvent.Measurement(mapOf(duration.name to duration.value)))
    }

    /**
     * Sends an event of type [AppMonEvent] to the backend.
     * An event has a unique ID. If the event could not be send it will be
     * stored and an attempt to send it later will be done.
     *
     * @param  event to send.
     */
    @SuppressLint("CheckResult")
    fun sendEvent(event: AppMonEvent) {
        // The work runs on backgroundScheduler. The returned disposable is discarded, so the work
        // cannot be cancelled.
        Completable.fromCallable {
            try {
                synchronized(lock) {
                    // A fresh id is assigned on every call, overwriting any id the caller set.
                    event.id = UUID.randomUUID().toString()
                    // The event is stored before sending so it survives a failed send and can be
                    // retried by forceSend.
                    appMonStorage.saveEvent(event)
                    appMonBackend.sendEvent(event)
                    // Reached only when the backend call did not throw. On EventSendException the
                    // event stays stored.
                    appMonStorage.deleteEvent(event)
                }
                Timber.d("Event sent: $event")
                // A successful send triggers a flush of previously stored events. forceSend
                // schedules its own Completable and returns immediately.
                forceSend()
            } catch (e: EventSendException) {
                // Only EventSendException is swallowed here. Any other failure, such as a storage
                // error, reaches the subscribe error handler and is only logged.
                Timber.d(e, "Could not send event $event")
                //ignore to send later.
            }
        }
            .subscribeOn(backgroundScheduler)
            .subscribe({ }, { throwable -> Timber.e(throwable, "Could not send event $event") })
    }

    /**
     * Attempts to send cached events that were not sent previously.
     */
    @SuppressLint("CheckResult")
    fun forceSend() {
        Completable.fromCallable {
            synchronized(lock) {
                // The first exception aborts the loop and is only logged. Events already sent have
                // been deleted, and the rest stay stored for the next flush.
                val events = appMonStorage.getEvents()
                events.forEach { event ->
                    Timber.i("Will send cached event $event")
                    appMonBackend.sendEvent(event)
                    // If deletion fails after a successful send, the event is sent again on the
                    // next flush.
                    appMonStorage.deleteEvent(event)
                }
            }
        }
            .subscribeOn(backgroundScheduler)
            .subscribe({ }, { throwable -> Timber.e(throwable, "Could not send cached events") })
    }

    /**
     * A builder class that creates an instance of [AppMon]
     * with the given [AppMonConfiguration]
     */
    class Builder {

        /**
         * Creates an instance of a [AppMon] class.
         * @param context The android context. Not null
         * @param okHttpClient The client that will be user for backend configuration. Not null.
         * @param appMonConfiguration The configuration file needed for room and backend configuration.
         * Not null
         *
         * @return The [AppMon] instance.
         */
        fun build(
            context: Context,
            appMonConfiguration: AppMonConfiguration,
            okHttpClient: OkHttpClient
        ): AppMon {

            // Room rejects main-thread queries by default. Storage calls in this class run only
            // inside Completables on backgroundScheduler.
            val database =
                Room.databaseBuilder(
                    context,
                    AppMonRoomDatabase::class.java,
                    appMonConfiguration.appMonDatabaseName
                )
                    .build()
            val appMonStorage =
                AppMonStorage(
                    database.appMonEntityDao()
                )
            // appMonUrl must already end in "/", because no slash is appended here and Retrofit
            // rejects other base URLs.
            val appMonRestInterface =
                Retrofit.Builder()
                    .addConverterFactory(
                        JacksonConverterFactory.create()
                    )
                    .client(okHttpClient)
                    .baseUrl(appMonConfiguration.appMonUrl.toString())
                    .build()
                    .create(AppMonRestInterface::class.java)
            val appMonBackend =
                AppMonBackend(
                    appMonRestInterface,
                    appMonConfiguration
                )
            // The built instance uses the default Schedulers.io() background scheduler.
            return AppMon(appMonStorage, appMonBackend)
        }
    }
}
