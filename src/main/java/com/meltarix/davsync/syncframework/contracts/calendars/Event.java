package com.meltarix.davsync.syncframework.contracts.calendars;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * An event: a master instance and its exceptions, stored as one resource.
 */
public interface Event extends Directory<Event>
{
    Type<Event> TYPE = new DirectoryType<>("Event");
}
