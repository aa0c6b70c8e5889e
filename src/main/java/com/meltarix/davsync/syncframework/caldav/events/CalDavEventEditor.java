/*
 * Edits one CalDAV event resource and sends the result to the server through DavBackend. The
 * event's calendar data is read from eventResponse and kept in a Frozen optional, so one ICalendar
 * instance is shared by the instance editors and the upload. delete() and subtreeEditor() each
 * replace the single pending commit procedure. commit() then runs whichever one was set last.
 * Instance editors hand in Runnables that run just before the update body is built, so instance
 * edits must be made before commit() is called.
 */
package com.meltarix.davsync.syncframework.caldav.events;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.ICalendarContent;
import com.meltarix.davsync.davclient.http.requests.CreateForResponse;
import com.meltarix.davsync.davclient.http.requests.UpdateForResponse;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.instances.CalDavInstanceEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.Having;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.jems.iterable.adapters.PresentValues;
import org.dmfs.jems.iterable.decorators.Expanded;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.adapters.Conditional;
import org.dmfs.jems.optional.adapters.First;
import org.dmfs.jems.optional.decorators.Frozen;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.jems.predicate.composite.AllOf;
import org.dmfs.jems.predicate.elementary.Equals;
import org.dmfs.jems.procedure.BiProcedure;
import org.dmfs.jems.procedure.composite.ForEach;
import org.dmfs.jems.single.Single;
import org.dmfs.jems.single.combined.Backed;

public final class CalDavEventEditor implements TreeEditor<Event>
{

    private final DavBackend backend;

    private final Id<Event> id;

    private final Single<Response> eventResponse;

    /**
     * Present only when the response status is NONE and CALENDAR_DATA has status OK. Because it is
     * frozen, changes made in place by instance procedures end up in the content that is uploaded.
     */
    private final Optional<ICalendar> event;

    /**
     * Holds at most one pending action. A later delete() or subtreeEditor() call overwrites an
     * earlier one, and while it is Absent, commit() does nothing.
     */
    private Optional<BiProcedure<OnCommitCallback<Event>, String>> commitProcedure = Absent.absent();

    /**
     * Filled by the instance editors through the add callback. The entries run in insertion order
     * when the update request is built.
     */
    private final List<Runnable> instanceProcedures = new LinkedList<>();


    public CalDavEventEditor(DavBackend backend, Id<Event> id, Single<Response> eventResponse)
    {
        this.backend = backend;
        this.id = id;
        this.eventResponse = eventResponse;
        this.event = new Frozen<>(
                new Mapped<>(response -> response.propertyValue(DavProperties.CALENDAR_DATA),
                        new Conditional<Response>(
                                new AllOf<Response>(
                                        new Having<Response, HttpStatus>(Response::status, new Equals<>(HttpStatus.NONE)),
                                        new Having<Response, HttpStatus>(response -> response.propertyStatus(DavProperties.CALENDAR_DATA), new Equals<>(HttpStatus.OK))),
                                eventResponse)));
    }


    @Override
    public void delete()
    {
        this.commitProcedure = new Present<>((callback, s) -> {
            // The id string is used as the request URI. The boolean passed back decides the
            // outcome: true reports the commit with version "n/a", and false reports a
            // FileNotFoundException.
            backend.delete(URI.create(id.toString()), b -> {
                try
                {
                    if (b)
                    {
                        callback.onCommit(id, "n/a");
                    }
                    else
                    {
                        callback.onError(new FileNotFoundException("File does not exist"));
                    }
                }
                catch (Throwable t)
                {
                    // The callback may throw checked exceptions, which the lambda cannot declare,
                    // so they are rethrown unchecked.
                    throw new RuntimeException("Unable to execute callback", t);
                }
            }, "*");
        });
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        // An event holds no entities of its own, only Instance subtrees, so all entity operations
        // fail.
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
        // Only Instance ids are accepted; every other id type fails before any state changes.
        if (!Instance.TYPE.equals(id.type()))
        {
            throw new UnsupportedOperationException(String.format("Unsupported id %s", id));
        }

        // Mapped over this.event: if the calendar data is absent, the commit procedure becomes
        // Absent. In that case commit() does nothing, and any pending delete is dropped as well.
        this.commitProcedure = new Mapped<>(calendar -> (callback, s) -> {
            backend.request(URI.create(this.id.toString()),
                    () -> {
                        // The instance procedures run inside the request supplier rather than
                        // here. This way, edits made through the returned editor after this call
                        // still reach the uploaded content, as long as they happen before
                        // commit().
                        new ForEach<>(instanceProcedures).process(Runnable::run);
                        // The update carries the ETag from the original event response, tying it
                        // to the version that was read.
                        return new UpdateForResponse(new ICalendarContent(calendar), eventResponse.value().propertyValue(DavProperties.GETETAG));
                    },
                    response -> {
                        // With a null callback the request is still sent, but its result is
                        // ignored.
                        if (callback != null)
                        {
                            try
                            {
                                // If the update gets NOT_FOUND, a create request is sent to the
                                // same URI with the same frozen calendar.
                                if (HttpStatus.NOT_FOUND.equals(response.status()))
                                {
                                    backend.request(URI.create(this.id.toString()),
                                            () -> new CreateForResponse(new ICalendarContent(event.value())),
                                            response2 -> {
                                                if (response2.status().isSuccess())
                                                {
                                                    try
                                                    {
                                                        // The new version is response2's GETETAG when that
                                                        // property has status OK. Otherwise Backed falls
                                                        // back to an empty string.
                                                        callback.onCommit(new StringId<>(Event.TYPE, response.href().getPath()), new Backed<>(
                                                                new Mapped<>(response3 -> response3.propertyValue(DavProperties.GETETAG),
                                                                        new Conditional<>(
                                                                                response3 -> HttpStatus.OK.equals(response3.propertyStatus(DavProperties.GETETAG)),
                                                                                response2)),
                                                                "").value());

                                                    }
                                                    catch (RemoteException | OperationApplicationException e)
                                                    {
                                                        throw new RuntimeException("Unable to create resource", e);
                                                    }
                                                }
                                                else
                                                {
                                                    // A create that does not succeed is reported to the
                                                    // callback as an IOException that includes the
                                                    // status, instead of being thrown.
                                                    callback.onError(new IOException(String.format("Unable to create resource, status %s", response2.status())));
                                                }
                                            }
                                    );
                                }
                                else
                                {
                                    // The new ETag is reported only if the stored ETag equals the
                                    // etag passed to commit and GETETAG has status OK. For
                                    // example, stored "a1", commit("a1", …) and status OK report
                                    // the server's ETag; commit("b2", …) reports "".
                                    callback.onCommit(new StringId<>(Event.TYPE, response.href().getPath()), new Backed<>(
                                            new Mapped<>(response1 -> response1.propertyValue(DavProperties.GETETAG),
                                                    new Conditional<>(
                                                            response1 -> eventResponse.value().propertyValue(DavProperties.GETETAG).equals(s)
                                                                    && HttpStatus.OK.equals(response1.propertyStatus(DavProperties.GETETAG)),
                                                            response)),
                                            "").value());
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure while notifying the callback is rethrown unchecked,
                                // wrapping the original exception.
                                throw new RuntimeException("", e);
                            }
                        }
                    });
        }, this.event);

        // The instance editor works on the VEvent whose InstanceId matches the id. If there is
        // none, one new VEvent (with the RECURRENCE-ID the id names) is created and added to the calendar; Frozen makes sure it is added
        // only once.
        return (TreeEditor<V>) new CalDavInstanceEditor((Id<Instance>) id, this.event::value,
                new Backed<>(
                        new First<>(new Sieved<>(event -> new InstanceId(event).equals(id), new Expanded<>(ICalendar::getEvents, new PresentValues<>(this.event)))),
                        new org.dmfs.jems.single.elementary.Frozen<>(new NewVEvent(this.event::value, (Id<Instance>) id))),
                this.instanceProcedures::add);
    }


    @Override
    public void commit(String etag, OnCommitCallback<Event> onCommit)
    {
        // The optional is iterated, so the procedure runs once if present and not at all if
        // absent. The given etag is passed to it as its second argument.
        new ForEach<>(commitProcedure).process(v -> v.process(onCommit, etag));
    }

}
