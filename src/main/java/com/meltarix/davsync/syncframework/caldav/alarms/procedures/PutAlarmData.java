/*
 * Adds one alarm to an iCalendar event, taking the alarm's action and its lead time in minutes
 * from AlarmData.
 */
package com.meltarix.davsync.syncframework.caldav.alarms.procedures;

import biweekly.component.VAlarm;
import biweekly.component.VEvent;
import biweekly.parameter.Related;
import biweekly.property.Action;
import biweekly.property.Trigger;
import biweekly.util.Duration;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.AlarmData;
import com.meltarix.davsync.syncframework.defaults.Case;
import com.meltarix.davsync.syncframework.defaults.Switch;

import org.dmfs.jems.predicate.elementary.Equals;
import org.dmfs.jems.procedure.Procedure;

public final class PutAlarmData implements Procedure<VEvent> {
    private final AlarmData alarmData;

    public PutAlarmData(AlarmData alarmData) {
        this.alarmData = alarmData;
    }

    @Override
    public void process(VEvent event) {
        // ALERT maps to the standard DISPLAY action, and EMAIL maps to the experimental "X-EMAIL"
        // action.
        Action actionProp = new Switch<AlarmData.Action, Action>(
                new Case<>(new Equals<>(AlarmData.Action.ALERT), Action.display()),
                new Case<>(new Equals<>(AlarmData.Action.EMAIL), new Action("X-EMAIL")))
                .value(this.alarmData.action());

        // Splits the minute count into days, hours and minutes. For example, 1530 minutes gives
        // 1530/60/24 = 1 day, 1530/60%24 = 1 hour and 1530%60 = 30 minutes. prior(true) makes the
        // duration negative and relative to the event start, so the alarm fires before the event
        // begins.
        Trigger trigger = new Trigger(
                Duration.builder()
                        .prior(true)
                        .days(alarmData.minutes() / 60 / 24)
                        .hours(alarmData.minutes() / 60 % 24)
                        .minutes(alarmData.minutes() % 60).build(),

                Related.START);
        // The alarm is added next to any alarms the event already has.
        event.addAlarm(new VAlarm(actionProp, trigger));
    }
}
