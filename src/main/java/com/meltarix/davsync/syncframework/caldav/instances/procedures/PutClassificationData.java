/*
 * Sets or removes the CLASS property of an event from classification data; the calendar argument
 * is not used.
 */
package com.meltarix.davsync.syncframework.caldav.instances.procedures;

import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.property.Classification;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;

import org.dmfs.jems.procedure.BiProcedure;


/**
 * Writes the classification into CLASS of an event; the default classification removes it.
 */
public final class PutClassificationData implements BiProcedure<ICalendar, VEvent>
{
    private final ClassificationData classificationData;


    public PutClassificationData(ClassificationData classificationData)
    {
        this.classificationData = classificationData;
    }


    @Override
    public void process(ICalendar destination, VEvent event)
    {
        // The value is read once, and each case replaces any CLASS the event had.
        switch (classificationData.value())
        {
            case PUBLIC:
                event.setClassification(Classification.public_());
                break;
            case PRIVATE:
                event.setClassification(Classification.private_());
                break;
            case CONFIDENTIAL:
                event.setClassification(Classification.confidential());
                break;
            // DEFAULT and any other value remove CLASS; the cast picks the property overload of
            // setClassification for null.
            default:
                event.setClassification((Classification) null);
                break;
        }
    }
}
