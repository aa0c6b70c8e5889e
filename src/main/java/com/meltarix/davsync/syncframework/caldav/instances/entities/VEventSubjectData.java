/*
 * Exposes SUMMARY as title and DESCRIPTION as description of a VEvent, read again on each call.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;
import biweekly.property.TextProperty;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * The SUMMARY and DESCRIPTION of a {@link VEvent}, {@code null} where the event has none.
 */
public final class VEventSubjectData implements SubjectData
{
    private final VEvent event;


    public VEventSubjectData(VEvent event)
    {
        this.event = event;
    }


    @Override
    public String title()
    {
        return text(event.getSummary());
    }


    @Override
    public String description()
    {
        return text(event.getDescription());
    }


    @Override
    public Id<SubjectData> id()
    {
        return ID;
    }


    /**
     * Both accessors share this: a missing property gives null, otherwise its text as stored,
     * empty included.
     */
    private static String text(TextProperty property)
    {
        return property == null ? null : property.getValue();
    }
}
