/*
 * A Type for contact properties that leaves identity to the property itself. idOf asks the item
 * for its id, and two properties have equal values exactly when their ids are equal.
 */
package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The {@link Type} of a kind of {@link ContactProperty}.
 */
public final class PropertyKind implements Type<ContactProperty>
{
    private final String name;


    public PropertyKind(String name)
    {
        this.name = name;
    }


    @Override
    public Id<ContactProperty> idOf(ContactProperty item)
    {
        return item.id();
    }


    @Override
    public boolean valuesEqual(ContactProperty itemA, ContactProperty itemB)
    {
        return itemA.id().equals(itemB.id());
    }


    @Override
    public String toString()
    {
        // This text is the prefix hashed before the value, e.g. "Phone:".
        return name + ":";
    }
}
