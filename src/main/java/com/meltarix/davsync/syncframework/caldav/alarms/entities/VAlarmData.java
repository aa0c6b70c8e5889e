package com.meltarix.davsync.syncframework.caldav.alarms.entities;

import biweekly.component.VAlarm;
import biweekly.parameter.Related;
import biweekly.property.Trigger;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.InstantData;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * A {@link VAlarm} as {@link AlarmData}: ACTION DISPLAY or AUDIO is an alert, EMAIL or X-EMAIL an email, and the minutes are how long
 * the TRIGGER lies before the start of the instance (relative to the end, or absolute, taken from the {@link InstantData}).
 */
public final class VAlarmData implements AlarmData
{
    private final VAlarm alarm;
    private final InstantData instantData;


    public VAlarmData(VAlarm alarm, InstantData instantData)
    {
        this.alarm = alarm;
        this.instantData = instantData;
    }


    @Override
    public Action action()
    {
        if (alarm.getAction() == null || alarm.getTrigger() == null)
        {
            return Action.UNSUPPORTED;
        }
        if (alarm.getAction().isDisplay() || alarm.getAction().isAudio())
        {
            return Action.ALERT;
        }
        return alarm.getAction().isEmail() || "X-EMAIL".equalsIgnoreCase(alarm.getAction().getValue()) ? Action.EMAIL : Action.UNSUPPORTED;
    }


    @Override
    public int minutes()
    {
        Trigger trigger = alarm.getTrigger();
        long start = instantData.dtStart().getTimestamp();
        long alarmTime;
        if (trigger.getDate() != null)
        {
            alarmTime = trigger.getDate().getTime();
        }
        else
        {
            // negative for triggers before their reference
            long offset = trigger.getDuration().toMillis();
            alarmTime = (trigger.getRelated() == Related.END ? start + instantData.duration().toMillis() : start) + offset;
        }
        return (int) ((start - alarmTime) / 60000);
    }


    @Override
    public Id<AlarmData> id()
    {
        return TYPE.idOf(this);
    }
}
