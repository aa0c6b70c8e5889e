/*
 * Defines the calendar entity contract, with a shared Type that says how calendars are identified
 * and compared during sync.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.jems.optional.Optional;

public interface CalendarEntity extends Entity<CalendarEntity> {

    public final static Type<CalendarEntity> TYPE = new Type<CalendarEntity>() {
        @Override
        public Id<CalendarEntity> idOf(CalendarEntity entity) {
            // Every calendar maps to the single ID below, so the type treats all calendars as one
            // identity.
            return ID;
        }

        @Override
        public boolean valuesEqual(CalendarEntity itemA, CalendarEntity itemB) {
            // Only name and color count; ownerAccount and writable are ignored. Two absent colors
            // match, while one present and one absent never match, and a null name throws.
            return itemA.name().equals(itemB.name()) && itemA.color().isPresent() == itemB.color().isPresent()
                    && (!itemA.color().isPresent() || itemA.color().value().equals(itemB.color().value()));
        }

        @Override
        public String toString()
        {
            return "CalendarEntity:";
        }
    };

    /**
     * TYPE is declared above, so it is already set when this ID is built from it.
     */
    public final static Id<CalendarEntity> ID = new TypeId<>(TYPE);

    String name();
    String ownerAccount();
    Optional<Integer> color();
    boolean writable();
}
