/*
 * Turns a daily-aggregation response into a map from day to count, ordered newest day first.
 * Counts are read from the "createdate" property under the "ui:meta:user" namespace. Keys in
 * "yyyy-MM-dd" form are parsed as GMT dates. A missing response or missing property yields an
 * empty map.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseCount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.ResponseDailyAggregation

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.TreeMap

class DailyAggregationResponseConverter {

    @Throws(ParseException::class)
    fun convertResponseToDailyAggregation(response: ResponseDailyAggregation?): Map<Date, Int> {
        // Collections.reverseOrder makes the TreeMap iterate from the latest Date to the earliest,
        // and this ordering holds for the empty result too.
        val aggregationMap: MutableMap<Date, Int> = TreeMap(Collections.reverseOrder())
        // The createdDates lookup runs here and again below; both calls read the same response.
        if (response == null || createdDates(response).isEmpty()) {
            return aggregationMap
        }

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // With GMT, each key parses to midnight UTC whatever the device's time zone is, so the
        // same response always gives the same Date keys.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
        val createdDates = createdDates(response)
        for ((key, value) in createdDates) {
            // A key that doesn't match the pattern throws ParseException, and the days already
            // parsed are lost; two keys that parse to the same Date keep the later count.
            val parsedDate = simpleDateFormat.parse(key)
            aggregationMap[parsedDate] = value.getCount()
        }
        return aggregationMap
    }

    // Per-day counts stored under the "createdate" property of the "ui:meta:user" namespace
    private fun createdDates(response: ResponseDailyAggregation): Map<String, ResponseCount> = if (
        response.getNamespacesToProperties().containsKey(
            "ui:meta:user"
        ) &&
        response.getNamespacesToProperties().getValue("ui:meta:user")
            .containsKey("createdate")
    ) {
        response.getNamespacesToProperties().getValue("ui:meta:user")
            .getValue("createdate")
    } else {
        emptyMap()
    }
}
