/*
 * Declares the root directory of a calendar tree, with a type named "CalendarCollection" and one
 * fixed id that every root shares.
 */
package com.meltarix.davsync.syncframework.contracts.calendars;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The root of a calendar tree: all calendars of an account.
 */
public interface CalendarCollection extends Directory<CalendarCollection>
{
    Type<CalendarCollection> TYPE = new DirectoryType<>("CalendarCollection");

    /**
     * Any TypeId built from this type equals this one, so two roots always match by id.
     */
    Id<CalendarCollection> ID = new TypeId<>(TYPE);
}
