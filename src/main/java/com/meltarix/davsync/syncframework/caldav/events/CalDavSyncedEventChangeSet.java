package com.meltarix.davsync.syncframework.caldav.events;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.instances.VEventNewInstanceChangeSet;
import com.meltarix.davsync.syncframework.caldav.instances.VEventSyncedInstanceChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.CompareBy;
import com.meltarix.davsync.syncframework.defaults.DeleteSubDirectoryOperation;
import com.meltarix.davsync.syncframework.defaults.InstanceId;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import java.net.URI;
import java.util.Iterator;

import org.dmfs.iterators.SingletonIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.function.elementary.DiffMap;
import org.dmfs.jems.comparator.decorators.By;
import org.dmfs.jems.iterable.composite.Diff;
import org.dmfs.jems.iterable.decorators.Sorted;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.single.Single;

/**
 * A {@link ChangeSet} that syncs an event
 */
public final class CalDavSyncedEventChangeSet implements ChangeSet<Event>
{
    /**
     * The uri of the event href
     */
    private final URI source;

    /**
     * The raw event data.
     */
    private final Single<ICalendar> event;

    /**
     * The ETAG of the event
     */
    private final String version;

    /**
     * A {@link Directory} that contains the current (or opposite) state of the event.
     */
    private final Directory<Event> opposite;


    /**
     * Sets up a new {@link ChangeSet} that syncs an event.
     *
     *
     * @param source
     *         The source URI of the event.
     * @param event
     *         The raw event data.
     * @param version
     *         The ETAG of the event
     * @param opposite
     *         A {@link Directory} that contains the current state of the instances.
     */
    public CalDavSyncedEventChangeSet(URI source, Single<ICalendar> event, String version, Directory<Event> opposite)
    {
        // Nothing is evaluated here; the calendar is only read when the transformation is
        // iterated.
        this.source = source;
        this.event = event;
        this.version = version;
        this.opposite = opposite;
    }


    @Override
    public Id<Event> id()
    {
        // Only the href path forms the id, the same way as in CalDavNewEventChangeSet, so a synced
        // event keeps the id it was created with.
        return new StringId<>(Event.TYPE, source.getPath());
    }


    @Override
    public TreeTransformation<Event> treeTransformation()
    {
        // The local side is the instance directories of the opposite tree and the remote side is
        // the VEvents of the calendar. Both are given as suppliers, so they are read again each
        // time the diff is iterated. Pairs are matched by comparing the local instance id's string
        // with the string of the VEvent's InstanceId. If the two formats ever differ, no pair
        // matches and every instance is deleted locally and added again. Every resulting operation
        // carries the event's etag as its version.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(new Iterator[]
                        {
                                new Serialized<>(
                                        new Mapped<>(
                                                /*
                                                 * We map the results of the diff of the local instances vs the remote instances to the operations to sync.
                                                 */
                                                new DiffMap<>(
                                                        /*
                                                         * If both instances are present we need to get a {@link TreeTransformation} of the combination of the remote {@link #event} and the local {@link Instance} with the given id.
                                                         */
                                                        (localInstance, remoteInstance) -> new ApplyChangeSetOperations<>(new VEventSyncedInstanceChangeSet(this.event, remoteInstance, localInstance), version),
                                                        /*
                                                         * If only the local instance exists, delete the local instance.
                                                         */
                                                        localInstance -> new SingletonIterator<>(new DeleteSubDirectoryOperation<>(localInstance.id())),
                                                        /*
                                                         * If only the remote instance exists, get a new {@link TreeTransformation} to create a new local {@link Instance}.
                                                         */
                                                        remoteInstance -> new ApplyChangeSetOperations<>(new VEventNewInstanceChangeSet(this.event, remoteInstance), version)),

                                                        /*
                                                         * This is the {@link Diff} of the local and the remote instances, matched by their {@link InstanceId}.
                                                         * This diff is used by the {@link DiffMap} above to map to {@link TreeTransformation}s to handle each case.
                                                         */
                                                        new Diff<>(
                                                                // both sides sorted by id, as Diff requires
                                                                new Sorted<Directory<Instance>>(new By<>(instance -> instance.id().toString()),
                                                                        () -> new Mapped<>(instance -> (Directory<Instance>) instance, opposite.directories(Instance.TYPE))),
                                                                new Sorted<VEvent>(new By<>(event -> new InstanceId(event).toString()),
                                                                        () -> this.event.value().getEvents().iterator()),
                                                                new CompareBy<>(
                                                                        instance -> instance.id().toString(),
                                                                        event -> new InstanceId(event).toString())).iterator())),
                        }));
    }

}
