/*
 * Presents one calendar-query REPORT as a sequence holding a single page of responses. Each call
 * to iterator sends the query again, so iterating twice asks the server twice.
 */
package com.meltarix.davsync.syncframework.caldav.backend;

import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.iterators.SingletonIterator;

import java.net.URI;
import java.util.Iterator;


/**
 * The pages of the answer of a calendar-query on a calendar.
 */
public final class CalendarQueryResult implements Iterable<Iterator<Response>>
{
    private final DavBackend backend;
    private final URI calendar;
    private final ArrayPropTypes properties;


    public CalendarQueryResult(DavBackend backend, URI calendar, ArrayPropTypes properties)
    {
        this.backend = backend;
        this.calendar = calendar;
        this.properties = properties;
    }


    @Override
    public Iterator<Iterator<Response>> iterator()
    {
        return new SingletonIterator<>(backend.calendarQuery(calendar, properties));
    }
}
