package com.meltarix.davsync.syncservice;

import org.dmfs.xmlobjects.XmlContext;


/**
 * The sync run driver of the CalDAV/CardDAV sync sources. Here only the context its sync state is read and written with, in which
 * the sources register their keys.
 */
public final class SyncAdapter
{
    public final static XmlContext XML_CONTEXT = new XmlContext();


    private SyncAdapter()
    {
        // the driver itself comes with the calendar sync
    }
}
