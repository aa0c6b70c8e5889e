/*
 * Reads an alarm back from a state string of the form method:minutes. Methods are classified with
 * the row adapter's METHOD_TO_ACTION, so a stored state and a live reminders row give the same
 * action for the same method value.
 */
package com.meltarix.davsync.syncframework.android.calendarcontract.alarms.entities;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.model.Id;

public final class StateAlarmData implements AlarmData
{
    // state string of the form "<method>:<minutes>"
    private final String stateString;


    public StateAlarmData(String stateString)
    {
        this.stateString = stateString;
    }


    @Override
    public Action action()
    {
        // Only the text before the first colon is parsed as the method; a string with no colon
        // makes indexOf return -1, and substring then throws.
        return AndroidRowAlarmData.METHOD_TO_ACTION
            .value(Integer.parseInt(stateString.substring(0, stateString.indexOf(':'))));
    }


    @Override
    public int minutes()
    {
        // Everything after the first colon is parsed, so "1:15" gives 15; with no colon, indexOf +
        // 1 is 0 and the whole string is parsed.
        return Integer.parseInt(stateString.substring(stateString.indexOf(':') + 1));
    }


    @Override
    public Id<AlarmData> id()
    {
        return TYPE.idOf(this);
    }

    @Override
    public String toString()
    {
        return String.format("AlarmState, Action %s, Minutes %s", action(), minutes());
    }

}
