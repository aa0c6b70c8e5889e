package com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist

import com.meltarix.portal.android.onlinestorage.search.timeline.pagedlist.scrollbar.LegendState
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Turns the number of items per day (newest day first) into the day headers of a page and the
 * years of the fast-scroll legend.
 */
class DailyAggregationConverter {

    /**
     * startPosition is the page's first item counted without headers; a header goes before every
     * item that starts a day, so a page gets the same headers whichever page was loaded before.
     */
    fun addSectionsToCurrentPageWithTimelineItems(
        dailyAggregation: Map<Date, Int>,
        currentPage: List<TimelineItem>,
        startPosition: Int
    ): List<TimelineItem> {
        val dayStarts = HashMap<Int, Long>()
        var position = 0
        newestFirst(dailyAggregation).forEach { (day, count) ->
            dayStarts[position] = day.time
            position += count
        }
        val pageWithSections = ArrayList<TimelineItem>(currentPage.size + dayStarts.size)
        currentPage.forEachIndexed { index, item ->
            dayStarts[startPosition + index]?.let { pageWithSections.add(TimelineItem.Section(it)) }
            pageWithSections.add(item)
        }
        return pageWithSections
    }

    fun transformToLegendState(dailyAggregation: Map<Date, Int>): LegendState {
        val total = dailyAggregation.values.sum()
        val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        val years = ArrayList<LegendState.Label>()
        var position = 0
        newestFirst(dailyAggregation).forEach { (day, count) ->
            calendar.time = day
            val year = calendar.get(Calendar.YEAR).toString()
            if (years.lastOrNull()?.text != year) {
                years.add(LegendState.Label(year, position.toFloat() / total))
            }
            position += count
        }
        return LegendState(years)
    }

    private fun newestFirst(dailyAggregation: Map<Date, Int>) =
        dailyAggregation.entries.filter { it.value > 0 }.sortedByDescending { it.key }.map { it.key to it.value }
}
