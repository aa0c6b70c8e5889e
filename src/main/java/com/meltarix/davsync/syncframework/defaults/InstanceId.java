/*
 * Builds a string id for a calendar instance from either a parsed VEvent or an Android events row,
 * so both sides can be matched.
 */
package com.meltarix.davsync.syncframework.defaults;

import android.provider.CalendarContract;

import biweekly.component.VEvent;

import com.meltarix.davsync.syncframework.contracts.calendars.Instance;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.jems.optional.elementary.NullSafe;
import org.dmfs.jems.single.combined.Backed;

public final class InstanceId extends DelegatingStringId<Instance> {

    public InstanceId(final VEvent event) {
        // The id is the UID, '@', then the RECURRENCE-ID in epoch millis, or "master" when absent;
        // a UID "abc" with recurrence 86400000 gives "abc@86400000".
        super(Instance.TYPE, () -> event.getUid().getValue() + '@' +
                new Backed<>(
                        new Mapped<>(id -> Long.toString(id.getValue().getTime()), new NullSafe<>(event.getRecurrenceId())), "master").value());
    }

    public InstanceId(final RowSnapshot<CalendarContract.Events> snapshot) {
        // A row's _sync_id wins when present; otherwise uid2445 is joined with
        // originalInstanceTime or "master", the same form as the VEvent constructor.
        super(Instance.TYPE, new Backed<>(snapshot.values().data("_sync_id", s -> s), () -> snapshot.values().data("uid2445", s -> s).value() + '@' +
                new Backed<>(snapshot.values().data("originalInstanceTime", s -> s), "master").value()));
    }
}
