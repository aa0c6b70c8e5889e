/*
 * Defines the location entity of an instance: a single string under a fixed id, with a Type that
 * compares locations as text.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Objects;


public interface LocationData extends Entity<LocationData>
{
    Type<LocationData> TYPE = new Type<LocationData>()
    {
        @Override
        public Id<LocationData> idOf(LocationData item)
        {
            return ID;
        }


        @Override
        public boolean valuesEqual(LocationData itemA, LocationData itemB)
        {
            // Objects.equals handles null. Two null locations are equal, while null against "Room
            // 1" counts as different.
            return Objects.equals(itemA.location(), itemB.location());
        }


        @Override
        public String toString()
        {
            return "LocationData:";
        }
    };

    Id<LocationData> ID = new TypeId<>(TYPE);

    String location();
}
