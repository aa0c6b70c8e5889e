package com.meltarix.davsync.syncframework.caldav.events;

import biweekly.ICalendar;
import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.caldav.instances.VEventNewInstanceChangeSet;
import com.meltarix.davsync.syncframework.contracts.calendars.Event;
import com.meltarix.davsync.syncframework.defaults.ApplyChangeSetOperations;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncservice.utils.MappedSingle;

import java.net.URI;
import java.util.Iterator;

import org.dmfs.iterators.AbstractBaseIterator;
import org.dmfs.iterators.decorators.Serialized;
import org.dmfs.jems.iterator.decorators.Mapped;
import org.dmfs.jems.single.Single;
import org.dmfs.jems.single.elementary.Frozen;

/**
 * A {@link ChangeSet} that adds all instances of a given event.
 */
public final class CalDavNewEventChangeSet implements ChangeSet<Event>
{

    /**
     * The uri of the event href
     */
    private final URI source;

    /**
     * A Single with the raw event data
     */
    private final Single<ICalendar> event;

    /**
     * The ETAG of the event
     */
    private final String version;


    public CalDavNewEventChangeSet(URI source, Single<ICalendar> event, String version)
    {
        this.source = source;
        this.event = event;
        this.version = version;
    }


    @Override
    public Id<Event> id()
    {
        // Only the href path forms the id, the same way as in CalDavSyncedEventChangeSet, so both
        // change sets name the same event for the same href.
        return new StringId<>(Event.TYPE, source.getPath());
    }


    @Override
    public TreeTransformation<Event> treeTransformation()
    {
        // Each VEvent in the calendar becomes its own set of operations adding one instance, and
        // these run one after another. Every operation gets the event's etag as its version. The
        // calendar is not read until the transformation is first iterated.
        return new TreeTransformation.DelegatingTreeTransformation<>(
                new Serialized<>(
                        new Mapped<VEvent, Iterator<TreeOperation<Event>>>(
                                event -> new ApplyChangeSetOperations<>(new VEventNewInstanceChangeSet(this.event, event), version),
                                new LazyIterator<>(new MappedSingle<ICalendar, Iterator<VEvent>>(calendar -> calendar.getEvents().iterator(), this.event)))));
    }


    /**
     * A lazy {@link Iterator} for a delegate {@link Single} of iterator. It will only be calculated when {@link java.util.Iterator#hasNext()} or {@link Iterator#next()}
     * is called for the first time.
     */
    private final static class LazyIterator<T> extends AbstractBaseIterator<T>
    {
        private final Single<Iterator<T>> delegate;


        private LazyIterator(Single<Iterator<T>> delegate)
        {
            // Frozen makes the delegate build its iterator once. Otherwise each hasNext() or
            // next() call could get a fresh iterator, and next() would keep returning the first
            // event.
            this.delegate = new Frozen<>(delegate);
        }


        @Override
        public boolean hasNext()
        {
            return delegate.value().hasNext();
        }


        @Override
        public T next()
        {
            return delegate.value().next();
        }

    }
}
