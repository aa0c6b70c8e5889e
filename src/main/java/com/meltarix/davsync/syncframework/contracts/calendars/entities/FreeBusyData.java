/*
 * Defines the availability entity of an instance: one of three enum values, with a Type whose idOf
 * returns the shared ID and whose comparison goes by enum constant.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


public interface FreeBusyData extends Entity<FreeBusyData>
{
    enum Availability
    {
        FREE, TENTATIVE, BUSY
    }

    Type<FreeBusyData> TYPE = new Type<FreeBusyData>()
    {
        @Override
        public Id<FreeBusyData> idOf(FreeBusyData item)
        {
            // Returning the constant id means two availability entities always have equal ids, so
            // only valuesEqual tells them apart.
            return ID;
        }


        @Override
        public boolean valuesEqual(FreeBusyData itemA, FreeBusyData itemB)
        {
            return itemA.value() == itemB.value();
        }


        @Override
        public String toString()
        {
            return "FreeBusyData:";
        }
    };

    Id<FreeBusyData> ID = new TypeId<>(TYPE);

    Availability value();
}
