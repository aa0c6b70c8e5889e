package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

/**
 * Declares instance metadata as an entity whose only value is the UID, with one shared identity
 * for all instances.
 */
public interface InstanceMetaData extends Entity<InstanceMetaData>
{
    Type<InstanceMetaData> TYPE = new Type<InstanceMetaData>() {
        @Override
        public Id<InstanceMetaData> idOf(InstanceMetaData entity)
        {
            return ID;
        }

        @Override
        public boolean valuesEqual(InstanceMetaData itemA, InstanceMetaData itemB)
        {
            // Any two metadata objects compare as different, so a comparison always reports a
            // change.
            return false;
        }
    };

    Id<InstanceMetaData> ID = new TypeId<>(TYPE);

    String Uid();
}
