/*
 * Turns local edits to an event that is not yet on the server into one calendar upload on commit.
 * subtreeEditor gives each instance editor the shared iCalendar and the list's add method, so
 * whatever those editors register is queued rather than applied at once. commit runs the queued
 * procedures inside the request supplier, just before the calendar is serialized. The response
 * handler then checks the status and passes the created href path and ETag to the callback.
 * Deleting the event and every entity operation throw UnsupportedOperationException.
 */
package com.meltarix.davsync.syncframework.caldav.events;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.ICalendarContent;
import com.meltarix.davsync.davclient.http.requests.CreateForResponse;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackendException;
import com.meltarix.davsync.syncframework.caldav.instances.CalDavInstanceEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.single.Single;
import org.dmfs.jems.single.combined.Backed;
import org.dmfs.jems.single.elementary.Frozen;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;


/**
 * Editor of an event that is not on the server yet. Its instances are written into the given (empty) calendar, which commit creates
 * as "&lt;id&gt;" below the calendar and reports with its href path and ETag.
 */
public final class CalDavNewEventEditor implements TreeEditor<Event>
{
    /**
     * Collection URI that commit resolves the event id against, so it needs a trailing slash;
     * without one URI.resolve replaces its last segment instead of appending the id.
     */
    private final URI calendar;
    private final DavBackend backend;
    private final Id<Event> id;
    /**
     * Shared by the instance editors, NewVEvent and the upload, and read through value() in each
     * of them, so it must yield the same object every time or edits would miss the uploaded
     * calendar.
     */
    private final Single<ICalendar> iCalendar;
    /**
     * Procedures registered by instance editors, run once per commit in the order they were added.
     */
    private final List<Runnable> instanceProcedures = new ArrayList<>();


    public CalDavNewEventEditor(URI calendar, DavBackend backend, Id<Event> id, Single<ICalendar> iCalendar)
    {
        this.calendar = calendar;
        this.backend = backend;
        this.id = id;
        this.iCalendar = iCalendar;
    }


    @Override
    public void delete()
    {
        // A new event has nothing on the server to delete.
        throw new UnsupportedOperationException("A new event can't be deleted");
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        // Events keep all their data in instance subtrees, so every entity call on the event
        // itself fails.
        throw new UnsupportedOperationException("Events do not support entities");
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new UnsupportedOperationException("Events do not support entities");
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        throw new UnsupportedOperationException("Events do not support entities");
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Only instance ids are accepted; any other subtree type throws before the unchecked casts
        // below are reached.
        if (!Instance.TYPE.equals(id.type()))
        {
            throw new UnsupportedOperationException(String.format("Unsupported id %s", id));
        }
        // The instance's VEvent is the first event in the calendar whose InstanceId equals the
        // requested id; if there is none, a NewVEvent is used, and Frozen keeps its first result
        // so it is built and added to the calendar once.
        return (TreeEditor<V>) new CalDavInstanceEditor((Id<Instance>) id, iCalendar,
                new Backed<VEvent>(
                        new First<>(new Sieved<>(event -> new InstanceId(event).equals(id), iCalendar.value().getEvents())),
                        new Frozen<>(new NewVEvent(iCalendar, (Id<Instance>) id))),
                instanceProcedures::add);
    }


    @Override
    public void commit(String version, OnCommitCallback<Event> callback)
    {
        // The target is calendar plus id, for example "abc.ics" below "…/cal/" gives
        // "…/cal/abc.ics".
        backend.request(calendar.resolve(id.toString()),
                () ->
                {
                    // the instances are written into the calendar right before it is uploaded
                    for (Runnable procedure : instanceProcedures)
                    {
                        // Runs here, not when registered, so the calendar holds every instance
                        // edit at the moment it is serialized.
                        procedure.run();
                    }
                    // Wraps the calendar as the body of a create request; the response handler
                    // below receives its result.
                    return new CreateForResponse(new ICalendarContent(iCalendar.value()));
                },
                response ->
                {
                    // Any non-success status aborts with DavBackendException, and the callback is
                    // not called.
                    if (!response.status().isSuccess())
                    {
                        throw new DavBackendException(String.format("Creating %s failed with %s", id, response.status()), null);
                    }
                    // A null callback is allowed and just skips the report.
                    if (callback != null)
                    {
                        try
                        {
                            // The event's new id is the href path the server answered with, not
                            // the id used to build the request.
                            callback.onCommit(new StringId<>(Event.TYPE, response.href().getPath()), etag(response));
                        }
                        catch (RemoteException | OperationApplicationException e)
                        {
                            // onCommit throws checked exceptions that this lambda cannot declare,
                            // so they are wrapped unchecked.
                            throw new RuntimeException("Unable to execute callback", e);
                        }
                    }
                });
    }


    /**
     * Returns the GETETAG value only if that property came back with 200 OK; otherwise, for
     * example a 404 for the property, it returns an empty string.
     */
    private static String etag(Response response)
    {
        return HttpStatus.OK.equals(response.propertyStatus(DavProperties.GETETAG)) ? response.propertyValue(DavProperties.GETETAG) : "";
    }
}
