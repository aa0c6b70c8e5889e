package com.meltarix.davsync.syncframework.defaults;

import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The {@link Type} of a kind of directory. Directories carry their own id and compare by version.
 */
public final class DirectoryType<T extends Directory<T>> implements Type<T>
{
    private final String name;


    public DirectoryType(String name)
    {
        this.name = name;
    }


    @Override
    public Id<T> idOf(T item)
    {
        return item.id();
    }


    @Override
    public boolean valuesEqual(T itemA, T itemB)
    {
        return itemA.version().equals(itemB.version());
    }


    @Override
    public String toString()
    {
        return name + ":";
    }
}
