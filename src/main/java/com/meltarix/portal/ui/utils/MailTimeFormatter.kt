package com.meltarix.portal.ui.utils

import android.content.Context
import android.text.format.DateUtils

/**
 * A mail's date in a list: the time for today's mails, else the date.
 */
class MailTimeFormatter {

    fun format(context: Context, timeMillis: Long): String = if (DateUtils.isToday(timeMillis))
        DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_TIME)
    else
        DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH)
}
