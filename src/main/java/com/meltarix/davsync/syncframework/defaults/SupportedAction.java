/*
 * Accepts alarms whose action is ALERT or EMAIL and rejects those marked UNSUPPORTED.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;

import org.dmfs.jems.predicate.Predicate;


public final class SupportedAction implements Predicate<AlarmData>
{
    @Override
    public boolean satisfiedBy(AlarmData alarm)
    {
        return alarm.action() != AlarmData.Action.UNSUPPORTED;
    }
}
