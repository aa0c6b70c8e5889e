/*
 * Stores AppMon events as JSON rows keyed by event id and reads them back in creation order.
 * saveEvent records the event's simple class name as the row type, and getEvents maps that name
 * back to one of three event classes to deserialize into.
 */
package com.meltarix.portal.android.lib.appmon.persistence

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.meltarix.portal.android.lib.appmon.events.AppMonEvent

/**
 * Keeps the events that are not yet delivered, by their id. Call it off the main thread.
 */
class AppMonStorage(private val dao: AppMonEntityDao) {

    private val mapper = ObjectMapper()
        .registerKotlinModule()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    fun saveEvent(event: AppMonEvent) {
        // Saving an id that is already stored replaces that row, including its createdAt.
        dao.insert(AppMonEntity(event.id, event.javaClass.simpleName, mapper.writeValueAsString(event), System.currentTimeMillis()))
    }

    fun deleteEvent(event: AppMonEvent) {
        dao.delete(event.id)
    }

    /**
     * Each read event gets the row's id, so it matches the key that deleteEvent removes.
     */
    fun getEvents(): List<AppMonEvent> = dao.getAll().map { entity ->
        mapper.readValue(entity.payload, typeOf(entity.type)).also { it.id = entity.id }
    }

    /**
     * Any other stored type name throws, which fails the whole getEvents call.
     */
    private fun typeOf(type: String): Class<out AppMonEvent> = when (type) {
        AppMonEvent.Monitoring::class.java.simpleName -> AppMonEvent.Monitoring::class.java
        AppMonEvent.Error::class.java.simpleName -> AppMonEvent.Error::class.java
        AppMonEvent.Measurement::class.java.simpleName -> AppMonEvent.Measurement::class.java
        else -> throw IllegalStateException("Unknown stored AppMon event type $type")
    }
}
