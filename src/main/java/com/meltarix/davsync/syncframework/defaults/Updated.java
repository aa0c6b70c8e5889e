/*
 * Decides whether an entity must be written to the opposite instance. It is present when the
 * opposite instance has no entity under the candidate's id, or holds one whose values differ
 * according to the type's valuesEqual.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.contracts.calendars.Instance;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Type;

import org.dmfs.jems.optional.Optional;

import java.util.NoSuchElementException;


/**
 * The candidate entity if the opposite instance lacks it or holds other values.
 */
public final class Updated<T> implements Optional<Entity<T>>
{
    private final Type<T> type;
    private final Directory<Instance> opposite;
    private final Entity<T> candidate;


    public Updated(Type<T> type, Directory<Instance> opposite, Entity<T> candidate)
    {
        this.type = type;
        this.opposite = opposite;
        this.candidate = candidate;
    }


    @SuppressWarnings("unchecked")
    @Override
    public boolean isPresent()
    {
        try
        {
            // The lookup uses the candidate's id. A missing entity shows up as
            // NoSuchElementException or IllegalArgumentException and counts as a change. The casts
            // rely on type matching the entity.
            return !type.valuesEqual((T) opposite.entity(candidate.id()), (T) candidate);
        }
        catch (NoSuchElementException | IllegalArgumentException e)
        {
            return true;
        }
    }


    @Override
    public Entity<T> value() throws NoSuchElementException
    {
        // isPresent runs again here, so the opposite instance is looked up a second time. An
        // unchanged candidate makes value throw.
        if (!isPresent())
        {
            throw new NoSuchElementException("Entity " + candidate.id() + " is unchanged");
        }
        return candidate;
    }
}
