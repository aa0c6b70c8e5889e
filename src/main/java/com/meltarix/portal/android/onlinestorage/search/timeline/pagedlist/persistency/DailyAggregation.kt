package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.persistency

import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.TreeMap

/**
 * Midnight GMT of the given time's day: the server counts the days of the timeline in GMT.
 */
fun setToDayPrecisionDateAndReturnValue(calendar: Calendar, date: Long): Date {
    calendar.timeZone = TimeZone.getTimeZone("GMT")
    calendar.timeInMillis = date
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.time
}

/**
 * The number of stored items per day, newest day first.
 */
fun getDailyAggregation(items: List<TimelineStoreItem>): Map<Date, Int> {
    val calendar = GregorianCalendar()
    val aggregation = TreeMap<Date, Int>(Collections.reverseOrder())
    items.forEach { aggregation.merge(setToDayPrecisionDateAndReturnValue(calendar, it.date), 1, Int::plus) }
    return aggregation
}
