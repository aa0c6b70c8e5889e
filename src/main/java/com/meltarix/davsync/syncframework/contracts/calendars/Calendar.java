package com.meltarix.davsync.syncframework.contracts.calendars;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * A calendar, with one {@code CalendarEntity} and its events.
 */
public interface Calendar extends Directory<Calendar>
{
    Type<Calendar> TYPE = new DirectoryType<>("Calendar");
}
