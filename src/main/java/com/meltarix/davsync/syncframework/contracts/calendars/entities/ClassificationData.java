/*
 * Defines the classification entity of an instance. It holds one enum value, and its Type gives
 * every such entity the same id and compares entities by that value.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


public interface ClassificationData extends Entity<ClassificationData>
{
    enum Classification
    {
        PUBLIC, PRIVATE, CONFIDENTIAL, DEFAULT
    }

    /**
     * TYPE must be declared before ID because ID's initializer reads TYPE. idOf reads ID only when
     * it is called, which is after both fields are set.
     */
    Type<ClassificationData> TYPE = new Type<ClassificationData>()
    {
        @Override
        public Id<ClassificationData> idOf(ClassificationData item)
        {
            return ID;
        }


        @Override
        public boolean valuesEqual(ClassificationData itemA, ClassificationData itemB)
        {
            // Enum constants are singletons, so == is value equality here.
            return itemA.value() == itemB.value();
        }


        @Override
        public String toString()
        {
            return "ClassificationData:";
        }
    };

    Id<ClassificationData> ID = new TypeId<>(TYPE);

    Classification value();
}
