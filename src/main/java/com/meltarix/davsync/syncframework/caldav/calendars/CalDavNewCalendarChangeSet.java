/*
 * Change set for a calendar that exists on the server but has no counterpart on the other side. It
 * first puts the calendar entity built from the PROPFIND response. It then runs a calendar query
 * on the calendar's href and turns each usable event response into a CalDavNewEventChangeSet. With
 * nothing local to compare against, there is no diff, and every accepted event is created.
 */
package com.meltarix.davsync.syncframework.caldav.calendars;

import biweekly.ICalendar;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Expanded;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.CalendarQueryResult;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.calendars.entities.CalDavResponseCalendarEntity;
import com.meltarix.davsync.syncframework.caldav.events.CalDavNewEventChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.iterators.decorators.Sieved;
import org.dmfs.jems.iterator.decorators.Mapped;

public final class CalDavNewCalendarChangeSet implements ChangeSet<Calendar> {
    private final DavBackend backend;
    private final Response calendarResponse;

    public CalDavNewCalendarChangeSet(DavBackend backend, Response calendarResponse) {
        this.backend = backend;
        this.calendarResponse = calendarResponse;
    }

    @Override
    public Id<Calendar> id() {
        // The id is the href path, the same key the collection diff matches against local
        // directory ids.
        return new StringId<>(Calendar.TYPE, calendarResponse.href().getPath());
    }

    /**
     * The query asks for content type, calendar data and ETag together, so each event's iCalendar
     * comes from the query response and needs no separate fetch per event.
     */
    @Override
    public TreeTransformation<Calendar> treeTransformation() {

        // The calendar entity operation comes first, followed by the event operations in query
        // order. A response is kept only if it has no overall status, all three properties came
        // back OK and its content type is text/calendar; any other response is skipped without
        // error. The calendar data is cast to ICalendar only when the event change set asks for
        // it. The event's ETag goes both into the change set and into ApplyChangeSetOperations.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(
                        new SingletonIterator<>(new PutEntityOperation<>(new CalDavResponseCalendarEntity(calendarResponse))),
                        new Serialized<>(
                                new Mapped<>(
                                        response -> new ApplyChangeSetOperations<>(
                                        new CalDavNewEventChangeSet(
                                                response.href(),
                                                () -> (ICalendar) response.propertyValue(DavProperties.CALENDAR_DATA),
                                                response.propertyValue(DavProperties.GETETAG)), response.propertyValue(DavProperties.GETETAG)),

                                        new Sieved<>(

                                                response -> HttpStatus.NONE.equals(response.status()) && HttpStatus.OK.equals(response.propertyStatus(DavProperties.CONTENT_TYPE))
                                                        && HttpStatus.OK.equals(response.propertyStatus(DavProperties.CALENDAR_DATA))
                                                        && HttpStatus.OK.equals(response.propertyStatus(DavProperties.GETETAG))
                                                        && new StringMediaType("text/calendar").equals(response.propertyValue(DavProperties.CONTENT_TYPE)),

                                                new Expanded(new CalendarQueryResult(backend, calendarResponse.href(),
                                                        new ArrayPropTypes(DavProperties.CONTENT_TYPE, DavProperties.CALENDAR_DATA, DavProperties.GETETAG)).iterator())))
                        ))
        );
    }
}
