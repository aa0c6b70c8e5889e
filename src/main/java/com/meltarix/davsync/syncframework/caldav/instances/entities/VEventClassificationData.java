/*
 * Maps the CLASS property of a VEvent to the framework's classification, reading it again on each
 * value() call.
 */
package com.meltarix.davsync.syncframework.caldav.instances.entities;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.ClassificationData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * The CLASS of a {@link VEvent}; a missing or unknown class is {@link Classification#DEFAULT}.
 */
public final class VEventClassificationData implements ClassificationData
{
    private final VEvent event;


    public VEventClassificationData(VEvent event)
    {
        this.event = event;
    }


    @Override
    public Classification value()
    {
        // Checks run in the order public, private, confidential; any other class, such as an X-
        // value, falls through to DEFAULT.
        biweekly.property.Classification classification = event.getClassification();
        if (classification == null)
        {
            return Classification.DEFAULT;
        }
        if (classification.isPublic())
        {
            return Classification.PUBLIC;
        }
        if (classification.isPrivate())
        {
            return Classification.PRIVATE;
        }
        return classification.isConfidential() ? Classification.CONFIDENTIAL : Classification.DEFAULT;
    }


    @Override
    public Id<ClassificationData> id()
    {
        // Returns the shared ID constant, so every classification of any event has the same entity
        // id.
        return ID;
    }
}
