package com.meltarix.davsync.syncframework.caldav.events;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.jems.single.Single;

import java.util.Date;


/**
 * A new {@link VEvent} for an instance, added to its calendar. The instance id ("uid@master" or "uid@&lt;recurrence ms&gt;") gives the
 * RECURRENCE-ID of an exception.
 */
public final class NewVEvent implements Single<VEvent>
{
    private final Single<ICalendar> calendar;
    private final Id<Instance> instanceId;


    public NewVEvent(Single<ICalendar> calendar, Id<Instance> instanceId)
    {
        this.calendar = calendar;
        this.instanceId = instanceId;
    }


    @Override
    public VEvent value()
    {
        VEvent event = new VEvent();
        String id = instanceId.toString();
        String recurrence = id.substring(id.lastIndexOf('@') + 1);
        if (!"master".equals(recurrence))
        {
            event.setRecurrenceId(new Date(Long.parseLong(recurrence)));
        }
        calendar.value().addEvent(event);
        return event;
    }
}
