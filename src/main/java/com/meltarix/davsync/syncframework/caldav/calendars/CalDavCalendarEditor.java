/*
 * A tree editor for one CalDAV calendar whose real work is handing out editors for its events and
 * flushing the backend on commit. Deleting the calendar, deleting entities and putting entities
 * all throw UnsupportedOperationException. subtreeEditor reads the event id. An id that does not
 * start with "/" is taken as the UID of an event not yet on the server, and any other id as the
 * href of an existing event resource.
 */
package com.meltarix.davsync.syncframework.caldav.calendars;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import biweekly.ICalendar;
import biweekly.io.TimezoneInfo;

import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.events.CalDavEventEditor;
import com.meltarix.davsync.syncframework.caldav.events.CalDavNewEventEditor;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.net.URI;

import org.dmfs.jems.single.elementary.Frozen;

public final class CalDavCalendarEditor<Calendar> implements TreeEditor<Calendar> {

    private final DavBackend backend;
    /**
     * The id of this calendar. Its string form is used as the collection URI when creating new
     * events.
     */
    private final Id<Calendar> id;

    public CalDavCalendarEditor(DavBackend backend, Id<Calendar> id) {
        this.backend = backend;
        this.id = id;
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException("Deleting CalDAV calendars is not supported");
    }

    @Override
    public <V> void deleteEntity(Id<V> id) {
        throw new UnsupportedOperationException("Deleting entities is not supported");
    }

    @Override
    public void deleteEntity(HashId khash) {
        throw new UnsupportedOperationException("Deleting entities is not supported");
    }

    @Override
    public <V> void putEntity(Entity<V> tree) {
        throw new UnsupportedOperationException("Putting entities is not supported");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id) {
        // Only event subtrees are allowed; any other type is rejected with
        // IllegalArgumentException.
        if (!Event.TYPE.equals(id.type()))
            throw new IllegalArgumentException(String.format("Unsupported type %s", id.type()));

        // A UID-style id has no resource yet, so the new-event editor receives the calendar's URI
        // and a blank iCalendar instead of an existing resource.
        if (!id.toString().startsWith("/")) {
            // event with UID <id>
            return (TreeEditor<V>) new CalDavNewEventEditor(URI.create(this.id.toString()), backend, (Id<Event>) id,

                    new Frozen<>(() -> {
                        // Frozen builds this iCalendar only once, on first use, with default
                        // timezone info and a fixed product id.
                        final ICalendar iCalendar = new ICalendar();
                        iCalendar.setTimezoneInfo(new TimezoneInfo());
                        // Produces a product id of the form "-//vendor//package-version//EN" from
                        // the three fixed strings.
                        final String productId = String.format("-//%s//%s-%s//EN", "ExampleVendor", "com.meltarix.davsync",
                                "9.6.2");
                        iCalendar.setProductId(productId);
                        return iCalendar;
                    }));
        }
        // event with href <id>
        return (TreeEditor<V>) new CalDavEventEditor(backend, (Id<Event>) id,
                new Frozen<>(backend.resource(URI.create(id.toString()))));
    }

    @Override
    public void commit(String eTag, OnCommitCallback<Calendar> onCommitCallback)
            throws EditorException, RemoteException, OperationApplicationException {
        // Commit ignores the eTag and the callback and only flushes the backend, so anything the
        // event editors queued there is written out now.
        backend.flush();
    }
}
