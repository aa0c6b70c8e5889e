/*
 * Talks to the CalDAV server of a calendar home. Reads (propfind, calendar-query and a multiget of
 * one resource) are sent at once. Writes are kept as closures and sent by flush in the order they
 * were queued. Every uri is resolved against the home before it is sent, and the executor's
 * checked failures are rethrown as DavBackendException. resource waits to send its multiget until
 * its value is first asked for, and Frozen keeps that response afterwards.
 */
package com.meltarix.davsync.syncframework.caldav.backend;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.http.requests.DeleteRequest;
import com.meltarix.davsync.davclient.http.requests.PropFindRequest;
import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.model.webdav.PropertyPropFind;
import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.jems.procedure.Procedure;
import org.dmfs.jems.single.Single;
import org.dmfs.jems.single.elementary.Frozen;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;


public final class CalDavBackend implements DavBackend
{
    private final HttpRequestExecutor executor;
    private final URI calendarHome;
    /**
     * Used first in, first out: add appends and poll takes from the head, so writes reach the
     * server in the order request and delete were called.
     */
    private final Deque<Write> writes = new ArrayDeque<>();


    /**
     * Lets a queued write throw the executor's checked exceptions, which flush wraps.
     */
    private interface Write
    {
        void run() throws IOException, ProtocolException, ProtocolError;
    }


    public CalDavBackend(HttpRequestExecutor executor, URI calendarHome)
    {
        this.executor = executor;
        this.calendarHome = calendarHome;
    }


    @Override
    public Iterator<Response> propfind(PropertyType<?>... properties)
    {
        // Depth one covers the home itself and its direct members.
        return rawPropfind(calendarHome, Depth.ONE, properties);
    }


    @Override
    public Iterator<Response> rawPropfind(URI uri, Depth depth, PropertyType<?>... properties)
    {
        return execute(uri, new PropFindRequest(new PropertyPropFind(Arrays.asList(properties)), depth));
    }


    @Override
    public Iterator<Response> calendarQuery(URI calendar, ArrayPropTypes properties)
    {
        // The filter limits the REPORT to calendar objects containing a VEVENT, so resources with
        // other components alone are not listed.
        return execute(calendar, new PropFindRequest(PropFindRequest.REPORT,
                new PropertyPropFind("calendar-query", "urn:ietf:params:xml:ns:caldav", properties,
                        "<C:filter><C:comp-filter name=\"VCALENDAR\"><C:comp-filter name=\"VEVENT\"/></C:comp-filter></C:filter>"),
                Depth.ONE));
    }


    @Override
    public Single<Response> resource(URI uri)
    {
        return new Frozen<>(() ->
        {
            // Both hrefs relative to the home and absolute paths from server responses resolve to
            // the full resource uri.
            URI resource = calendarHome.resolve(uri);
            // The multiget goes to the resource's parent collection, since "." resolves to the
            // directory part, and names the resource by its raw path; e.g. /home/work/a.ics is
            // fetched through /home/work/.
            Iterator<Response> responses = execute(resource.resolve("."), new PropFindRequest(PropFindRequest.REPORT,
                    new PropertyPropFind("calendar-multiget", "urn:ietf:params:xml:ns:caldav",
                            new ArrayPropTypes(DavProperties.GETETAG, DavProperties.CONTENT_TYPE, DavProperties.CALENDAR_DATA),
                            "<D:href>" + resource.getRawPath() + "</D:href>"),
                    Depth.ONE));
            // Only the first response is used; an empty answer is an error, not an absent
            // resource.
            if (!responses.hasNext())
            {
                throw new DavBackendException("No response for " + resource, null);
            }
            return responses.next();
        });
    }


    @Override
    public void request(URI uri, Single<HttpRequest<Response>> request, Procedure<Response> responseProcedure)
    {
        // The request is built only when the write runs in flush, after every earlier queued
        // write.
        writes.add(() -> responseProcedure.process(executor.execute(calendarHome.resolve(uri), request.value())));
    }


    @Override
    public void delete(URI uri, Procedure<Boolean> resultProcedure, String etag)
    {
        // The procedure receives the result the DeleteRequest yields for this etag.
        writes.add(() -> resultProcedure.process(executor.execute(calendarHome.resolve(uri), new DeleteRequest(etag))));
    }


    @Override
    public void flush()
    {
        // A write is taken off the queue before it runs, so a failure ends the flush and the
        // writes behind it stay queued for the next flush.
        while (!writes.isEmpty())
        {
            try
            {
                writes.poll().run();
            }
            catch (IOException | ProtocolException | ProtocolError e)
            {
                throw new DavBackendException("Write failed", e);
            }
        }
    }


    private <T> T execute(URI uri, HttpRequest<T> request)
    {
        try
        {
            // Resolving an already absolute uri leaves it unchanged, so callers may pass either
            // form.
            return executor.execute(calendarHome.resolve(uri), request);
        }
        catch (IOException | ProtocolException | ProtocolError e)
        {
            throw new DavBackendException("Request to " + uri + " failed", e);
        }
    }
}
