package com.meltarix.davsync.syncframework.android;

import android.provider.CalendarContract;

import org.dmfs.android.contentpal.View;

/**
 * A factory for accessing {@link View}s to CalendarProviders {@link CalendarContract.Reminders}, {@link CalendarContract.Calendars} and {@link CalendarContract.Events} tables.
 */
public interface SyncViewFactory
{

    /**
     * Returns the {@link View} for the {@link CalendarContract.Calendars} table.
     *
     * @return a {@link View} on the {@link CalendarContract.Calendars} table.
     */
    public View<CalendarContract.Calendars> calendars();


    /**
     * Returns the {@link View} for the {@link CalendarContract.Events} table.
     *
     * @return a {@link View} on the {@link CalendarContract.Events} table.
     */
    public View<CalendarContract.Events> events();


    /**
     * Returns the {@link View} for the {@link CalendarContract.Reminders} table.
     *
     * @return a {@link View} on the {@link CalendarContract.Reminders} table.
     */
    public View<CalendarContract.Reminders> reminders();

}
