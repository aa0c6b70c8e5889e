/*
 * Syncs the set of CalDAV calendars with the calendar directories on the opposite side. A PROPFIND
 * through the backend lists the server's resources. Only calendar collections are kept, sorted by
 * href path, and diffed against the opposite directories, with a local directory's id string
 * matched to a response's href path. A calendar found on both sides is skipped when its CTag
 * matches the stored version and otherwise updated through CalDavSyncedCalendarChangeSet.
 * Calendars gone from the server are deleted, and new server calendars are filled through
 * CalDavNewCalendarChangeSet.
 */
package com.meltarix.davsync.syncframework.caldav.calendarcollection;

import android.text.TextUtils;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.BasicResourceType;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackend;
import com.meltarix.davsync.syncframework.caldav.calendars.CalDavNewCalendarChangeSet;
import com.meltarix.davsync.syncframework.caldav.calendars.CalDavSyncedCalendarChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Calendar;
import com.meltarix.davsync.syncframework.contracts.calendars.CalendarCollection;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.CompareBy;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryOperation;
import com.meltarix.davsync.syncframework.defaults.NoOpTreeOperation;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import java.util.ArrayList;
import java.util.Arrays;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.iterators.decorators.Sieved;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.function.elementary.DiffMap;
import org.dmfs.jems.iterable.decorators.Sorted;
import org.dmfs.jems.iterator.composite.Diff;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.single.elementary.Collected;
import org.dmfs.xmlobjects.QualifiedName;

public final class CalDavCalendarCollectionChangeSet implements ChangeSet<CalendarCollection> {

    /**
     * A response counts as a calendar only if its resourcetype includes both this DAV collection
     * type and the CalDAV calendar type below.
     */
    private final ResourceType davCollection = new BasicResourceType(QualifiedName.get("DAV:", "collection"));
    private final ResourceType caldavCalendar = new BasicResourceType(QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar"));
    private final DavBackend backend;
    /**
     * The other side of the sync; its calendar directories form the left side of the diff and are
     * passed on to synced-calendar change sets.
     */
    private final Directory<CalendarCollection> opposite;

    public CalDavCalendarCollectionChangeSet(DavBackend backend, Directory<CalendarCollection> opposite) {
        this.backend = backend;
        this.opposite = opposite;
    }

    @Override
    public Id<CalendarCollection> id() {
        // Every collection change set has the same fixed id, so it refers to the single calendar
        // collection.
        return CalendarCollection.ID;
    }

    /**
     * Each call sends a new PROPFIND, and its result is collected into a list straight away.
     */
    @Override
    public TreeTransformation<CalendarCollection> treeTransformation() {

        // Keeps a response only if it has no overall status, its resourcetype property came back
        // OK and that resourcetype holds both the collection and calendar types. Privileges,
        // display name, CTag, owner and colour are requested in the same PROPFIND so that change
        // sets built from each response can read them without another request. The sort by href
        // path uses the same key the diff compares on.
        Iterable<Response> calendarResponses = new Sorted<>(new By<>(response -> response.href().getPath()),
                new Collected<>(ArrayList::new, () -> new Sieved<>(

                response -> HttpStatus.NONE.equals(response.status())
                        && HttpStatus.OK.equals(response.propertyStatus(DavProperties.RESOURCE_TYPE))
                        && response.propertyValue(DavProperties.RESOURCE_TYPE).containsAll(Arrays.asList(davCollection, caldavCalendar)),

                backend.propfind(DavProperties.RESOURCE_TYPE, DavProperties.CURRENT_USER_PRIVILEGE_SET, DavProperties.DISPLAY_NAME,
                        DavProperties.GET_CTAG, DavProperties.OWNER, DavProperties.CALENDAR_COLOR))).value());

        // DiffMap takes three functions: one for a calendar present on both sides, one for a local
        // directory with no server match, which is deleted, and one for a server calendar with no
        // local directory, which is created. Each result is an iterator of operations, and
        // Serialized joins them in diff order.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(
                        new Mapped<>(
                                new DiffMap<>(
                                        (calendar, davResponse) -> {
                                            // A matching CTag means the calendar is unchanged, so
                                            // none of its events are examined. A calendar whose
                                            // server returns no CTag is always examined.
                                            if (davResponse.propertyValue(DavProperties.GET_CTAG) != null
                                                    && TextUtils.equals(calendar.version(), davResponse.propertyValue(DavProperties.GET_CTAG))) {
                                                return new SingletonIterator<>(new NoOpTreeOperation<>());
                                            }
                                            // The server's CTag is handed to
                                            // ApplyChangeSetOperations along with the change set.
                                            // It is the same value compared with
                                            // calendar.version() above.
                                            return new ApplyChangeSetOperations<>(
                                                    new CalDavSyncedCalendarChangeSet(
                                                            backend,
                                                            davResponse,
                                                            opposite.directory(calendar.id())),
                                                    davResponse.propertyValue(DavProperties.GET_CTAG));
                                        },
                                        directory -> new SingletonIterator<>(new DeleteSubDirectoryOperation<>(directory.id())),
                                        davResponse -> new ApplyChangeSetOperations<>(
                                                new CalDavNewCalendarChangeSet(backend, davResponse),
                                                davResponse.propertyValue(DavProperties.GET_CTAG))),
                                new Diff<>(opposite.directories(Calendar.TYPE), calendarResponses.iterator(),
                                        new CompareBy<>(cal -> cal.id().toString(), res -> res.href().getPath())))
                )
        );
    }
}
