/*
 * Defines the subject entity of an instance, which holds its title and description under one fixed
 * id. Its Type treats the pair as one value.
 */
package com.meltarix.davsync.syncframework.contracts.calendars.entities;

import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Objects;


public interface SubjectData extends Entity<SubjectData>
{
    Type<SubjectData> TYPE = new Type<SubjectData>()
    {
        @Override
        public Id<SubjectData> idOf(SubjectData item)
        {
            return ID;
        }


        @Override
        public boolean valuesEqual(SubjectData itemA, SubjectData itemB)
        {
            // Both fields must match, and null is handled safely. A changed description alone
            // makes the subject differ, e.g. ("Lunch", null) against ("Lunch", "Cafe").
            return Objects.equals(itemA.title(), itemB.title()) && Objects.equals(itemA.description(), itemB.description());
        }


        @Override
        public String toString()
        {
            return "SubjectData:";
        }
    };

    Id<SubjectData> ID = new TypeId<>(TYPE);

    String title();

    String description();
}
