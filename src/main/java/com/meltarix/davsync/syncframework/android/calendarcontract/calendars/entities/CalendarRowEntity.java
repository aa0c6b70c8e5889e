package com.meltarix.davsync.syncframework.android.calendarcontract.calendars.entities;

import android.provider.CalendarContract.Calendars;

import com.meltarix.davsync.syncframework.contracts.calendars.entities.CalendarEntity;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.android.contentpal.RowSnapshot;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;
import org.dmfs.jems.single.combined.Backed;

/**
 * A {@link CalendarEntity} based on a {@link Calendars} row snapshot.
 */
public final class CalendarRowEntity implements CalendarEntity
{
    private final RowSnapshot<Calendars> calendarRow;


    /**
     * Create a {@link CalendarEntity} based on a {@link Calendars} row snapshot.
     *
     * @param calendarRow
     *         The row.
     */
    public CalendarRowEntity(RowSnapshot<Calendars> calendarRow)
    {
        this.calendarRow = calendarRow;
    }


    @Override
    public String name()
    {
        return calendarRow.values().data(Calendars.CALENDAR_DISPLAY_NAME, v -> v).value();
    }


    @Override
    public String ownerAccount()
    {
        return calendarRow.values().data(Calendars.OWNER_ACCOUNT, v -> v).value();
    }


    @Override
    public Optional<Integer> color()
    {
        // The colour is always reported as present, so the row must carry CALENDAR_COLOR.
        return new Present<>(calendarRow.values().data(Calendars.CALENDAR_COLOR, Integer::valueOf).value());
    }


    @Override
    public boolean writable()
    {
        // Writable only when the access level is at least CAL_ACCESS_EDITOR. A missing
        // access level counts as 0, so such a calendar is never writable.
        return new Backed<>(calendarRow.values().data(Calendars.CALENDAR_ACCESS_LEVEL, Integer::parseInt), 0).value() >= Calendars.CAL_ACCESS_EDITOR;
    }


    @Override
    public Id<CalendarEntity> id()
    {
        // Every row returns the same constant id, so two calendar entities always compare equal by
        // id.
        return CalendarEntity.ID;
    }
}
