/*
 * Change set for a calendar present on both sides whose CTag differs from the stored version. It
 * puts the refreshed calendar entity, then diffs the server's event responses against the opposite
 * side's event directories, with both sorted by path. An event whose ETag matches the stored
 * version is skipped. A changed event goes through CalDavSyncedEventChangeSet, a server-only event
 * through CalDavNewEventChangeSet, and a local-only event is deleted. Calendar data is not part of
 * the query. For each event that is created or changed, it is read per href through
 * backend.resource.
 */
package com.meltarix.davsync.syncframework.caldav.calendars;

import android.text.TextUtils;

import biweekly.ICalendar;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Expanded;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.CalendarQueryResult;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.calendars.entities.CalDavResponseCalendarEntity;
import com.meltarix.davsync.syncframework.caldav.events.CalDavNewEventChangeSet;
import com.meltarix.davsync.syncframework.caldav.events.CalDavSyncedEventChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.CompareBy;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryOperation;
import com.meltarix.davsync.syncframework.defaults.NoOpTreeOperation;
import com.meltarix.davsync.syncframework.defaults.PutEntityOperation;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncservice.utils.MappedSingle;

import java.util.Iterator;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.iterables.decorators.Sieved;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.function.elementary.DiffMap;
import org.dmfs.jems.iterable.composite.Diff;
import org.dmfs.jems.iterable.decorators.Sorted;
import org.dmfs.jems.iterator.decorators.Chunked;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.single.elementary.Frozen;

import timber.log.Timber;

public final class CalDavSyncedCalendarChangeSet implements ChangeSet<Calendar> {

    private final DavBackend backend;
    private final Response calendarResponse;
    /**
     * This calendar's directory on the other side. Its event sub-directories are the left side of
     * the diff.
     */
    private final Directory<Calendar> opposite;

    public CalDavSyncedCalendarChangeSet(DavBackend backend, Response calendarResponse, Directory<Calendar> opposite) {
        this.backend = backend;
        this.calendarResponse = calendarResponse;
        this.opposite = opposite;
    }

    @Override
    public Id<Calendar> id() {
        // Same id as CalDavNewCalendarChangeSet, the calendar's href path, so both kinds of change
        // set address the same local calendar.
        return new StringId<>(Calendar.TYPE, calendarResponse.href().getPath());
    }

    @Override
    public TreeTransformation<Calendar> treeTransformation() {

        // The query requests only content type and ETag. That is why, unlike the new-calendar
        // query, there is no status check for calendar data. A response is kept only if it has no
        // overall status, both properties came back OK and its content type is text/calendar.
        // Sorting by href path puts the responses in the order the diff expects for its compare
        // key.
        Sorted<Response> eventResponses = new Sorted<>(new By<>(response -> response.href().getPath()),

                new Sieved<>(
                        response -> HttpStatus.NONE.equals(response.status()) && HttpStatus.OK.equals(response.propertyStatus(DavProperties.CONTENT_TYPE))
                                && HttpStatus.OK.equals(response.propertyStatus(DavProperties.GETETAG))
                                && new StringMediaType("text/calendar").equals(response.propertyValue(DavProperties.CONTENT_TYPE)),

                        () -> new Expanded(new CalendarQueryResult(backend, calendarResponse.href(),
                                new ArrayPropTypes(DavProperties.CONTENT_TYPE, DavProperties.GETETAG)).iterator()))
        );

        // Local event directories are sorted by id string, the key compared with href paths, so
        // both diff inputs share one order.
        Sorted<Directory<Event>> directories = new Sorted<>(new By<>(dir -> dir.id().toString()),
                () -> opposite.directories(Event.TYPE));


        // The calendar entity operation comes first, followed by the event operations. Chunked
        // collects the per-event results of up to 100 diff entries at a time into a list. So the
        // DiffMap functions, including their backend.resource calls, run for a batch of events
        // before that batch's operations are consumed. The nested Serialized layers flatten the
        // batches back into one operation stream and keep the diff order.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<TreeOperation<Calendar>>(
                        new SingletonIterator<TreeOperation<Calendar>>(new PutEntityOperation<>(new CalDavResponseCalendarEntity(calendarResponse))),
                        new Serialized<>(
                                new Serialized<>(
                                        new Mapped<>(
                                                Iterable::iterator,
                                                new Chunked<>(
                                                        100,
                                                        new Mapped<>(
                                                                new DiffMap<Directory<Event>, Response, Iterator<TreeOperation<Calendar>>>(
                                                                        (dir, davResponse) -> {
                                                                            Timber.d("Comparing %s (%s) and %s (%s)",
                                                                                    dir.id(),
                                                                                    dir.version(),
                                                                                    davResponse.href().getPath(),
                                                                                    davResponse.propertyValue(DavProperties.GETETAG));
                                                                            // A stored version equal to the server ETag, or to
                                                                            // that ETag with a "W/" prefix, counts as unchanged.
                                                                            // For example, if the server reports "abc", a stored
                                                                            // "abc" or "W/abc" is skipped.
                                                                            if (TextUtils.equals(dir.version(), davResponse.propertyValue(DavProperties.GETETAG)) ||
                                                                                    TextUtils.equals(dir.version(), "W/" + davResponse.propertyValue(DavProperties.GETETAG))) {
                                                                                Timber.d("No remote changes");
                                                                                return new SingletonIterator<>(new NoOpTreeOperation<>());
                                                                            }
                                                                            // The synced event change set receives the href, the
                                                                            // new ETag, the local directory and a Frozen loader.
                                                                            // The loader maps the fetched resource to its
                                                                            // calendar data and keeps that value after the first
                                                                            // read.
                                                                            return new ApplyChangeSetOperations<>(
                                                                                    new CalDavSyncedEventChangeSet(
                                                                                            davResponse.href(),
                                                                                            new Frozen<>(new MappedSingle<>(
                                                                                                    r -> (ICalendar) r.propertyValue(DavProperties.CALENDAR_DATA),
                                                                                                    backend.resource(davResponse.href()))),
                                                                                            davResponse.propertyValue(DavProperties.GETETAG), dir),
                                                                                    davResponse.propertyValue(DavProperties.GETETAG));
                                                                        },
                                                                        directory -> {
                                                                            // An event directory with no matching server
                                                                            // response is removed from the other side.
                                                                            Timber.d("Removing %s", directory.id());
                                                                            return new SingletonIterator<>(new DeleteSubDirectoryOperation<>(directory.id()));
                                                                        },
                                                                        davResponse -> new ApplyChangeSetOperations<>(
                                                                                new CalDavNewEventChangeSet(
                                                                                        davResponse.href(),
                                                                                        new Frozen<>(new MappedSingle<>(r -> (ICalendar) r.propertyValue(DavProperties.CALENDAR_DATA),
                                                                                                backend.resource(davResponse.href()))),
                                                                                        davResponse.propertyValue(DavProperties.GETETAG)),
                                                                                davResponse.propertyValue(DavProperties.GETETAG))),
                                                                new Diff<>(directories,
                                                                        eventResponses,
                                                                        new CompareBy<>(d -> d.id().toString(),
                                                                                r -> r.href().getPath())).iterator()))
                                        ))
                        )
                ));
    }
}
