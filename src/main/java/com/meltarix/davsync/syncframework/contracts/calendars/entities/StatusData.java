/*
 * Defines the status entity of an instance: one of four enum values kept under a single fixed id
 * and compared by enum constant.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


public interface StatusData extends Entity<StatusData>
{
    enum Status
    {
        TENTATIVE, CONFIRMED, CANCELLED, NONE
    }

    Type<StatusData> TYPE = new Type<StatusData>()
    {
        @Override
        public Id<StatusData> idOf(StatusData item)
        {
            // Every status entity gets this same id, so the ids of two status entities are always
            // equal and only valuesEqual tells them apart.
            return ID;
        }


        @Override
        public boolean valuesEqual(StatusData itemA, StatusData itemB)
        {
            return itemA.value() == itemB.value();
        }


        @Override
        public String toString()
        {
            return "StatusData:";
        }
    };

    Id<StatusData> ID = new TypeId<>(TYPE);

    Status value();
}
