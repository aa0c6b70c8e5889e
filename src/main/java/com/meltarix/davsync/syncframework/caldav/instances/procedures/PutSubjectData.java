/*
 * Sets or removes SUMMARY and DESCRIPTION of an event from subject data.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Description;
import biweekly.property.Summary;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.SubjectData;

import org.dmfs.jems.procedure.BiProcedure;


/**
 * Writes title and description into SUMMARY and DESCRIPTION of an event; empty values remove the property.
 */
public final class PutSubjectData implements BiProcedure<ICalendar, VEvent>
{
    private final SubjectData subjectData;


    public PutSubjectData(SubjectData subjectData)
    {
        this.subjectData = subjectData;
    }


    @Override
    public void process(ICalendar destination, VEvent event)
    {
        String title = subjectData.title();
        String description = subjectData.description();
        // Each field is handled on its own: a null or empty title removes SUMMARY while the
        // description is still written, and the same holds the other way round.
        event.setSummary(title == null || title.isEmpty() ? null : new Summary(title));
        event.setDescription(description == null || description.isEmpty() ? null : new Description(description));
    }
}
