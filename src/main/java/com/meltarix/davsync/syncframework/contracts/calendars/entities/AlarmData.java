package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * An alarm of an instance. Alarms are identified by their values, so equal alarms on both sides have equal ids.
 */
public interface AlarmData extends Entity<AlarmData>
{
    enum Action
    {
        ALERT, EMAIL, UNSUPPORTED
    }

    Type<AlarmData> TYPE = new Type<AlarmData>()
    {
        @Override
        public Id<AlarmData> idOf(AlarmData item)
        {
            return new StringId<>(this, item.action().name() + ":" + item.minutes());
        }


        @Override
        public boolean valuesEqual(AlarmData itemA, AlarmData itemB)
        {
            return itemA.action() == itemB.action() && itemA.minutes() == itemB.minutes();
        }


        @Override
        public String toString()
        {
            return "AlarmData:";
        }
    };

    Action action();

    /**
     * The minutes before the start of the instance.
     */
    int minutes();
}
