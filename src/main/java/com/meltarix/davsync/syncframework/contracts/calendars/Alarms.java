/*
 * Declares the alarms directory type and the id under which an instance holds it.
 */
package com.meltarix.davsync.syncframework.contracts.calendars;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The alarms of an instance.
 */
public interface Alarms extends Directory<Alarms>
{
    Type<Alarms> TYPE = new DirectoryType<>("Alarms");

    /**
     * The id is derived from the type alone.
     */
    Id<Alarms> ID = new TypeId<>(TYPE);
}
