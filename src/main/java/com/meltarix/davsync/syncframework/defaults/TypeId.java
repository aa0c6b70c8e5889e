/*
 * An id that depends only on its type, so any two TypeIds of the same type are equal.
 */
package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The id of the only node of a type in its parent.
 */
public final class TypeId<T> implements Id<T>
{
    private final Type<T> type;


    public TypeId(Type<T> type)
    {
        this.type = type;
    }


    @Override
    public Type<T> type()
    {
        return type;
    }


    @Override
    public HashId hashId()
    {
        // Hashes through a StringId of the same type, so the short hash follows the same digest
        // scheme as string ids.
        return new StringId<>(type, "").hashId();
    }


    @Override
    public boolean equals(Object o)
    {
        // Only another TypeId can be equal. A StringId of the same type never is, because its
        // class differs.
        return o instanceof TypeId && ((TypeId<?>) o).type.equals(type);
    }


    @Override
    public int hashCode()
    {
        return type.hashCode();
    }


    @Override
    public String toString()
    {
        // The type's text, e.g. "CalendarCollection:".
        return type.toString();
    }
}
