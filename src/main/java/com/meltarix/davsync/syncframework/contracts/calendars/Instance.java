package com.meltarix.davsync.syncframework.contracts.calendars;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * One instance of an event (the master or an exception), with its entities and its alarms.
 */
public interface Instance extends Directory<Instance>
{
    Type<Instance> TYPE = new DirectoryType<>("Instance");
}
