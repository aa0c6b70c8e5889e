/*
 * Holds one contact property as a kind and a string, and derives the property's id from both.
 */
package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


public final class BasicContactProperty implements ContactProperty
{
    private final Type<ContactProperty> kind;
    private final String value;


    public BasicContactProperty(Type<ContactProperty> kind, String value)
    {
        this.kind = kind;
        this.value = value;
    }


    @Override
    public Type<ContactProperty> kind()
    {
        return kind;
    }


    @Override
    public String value()
    {
        return value;
    }


    @Override
    public Id<ContactProperty> id()
    {
        // The id is rebuilt on every call. With kind PHONE and value "555", the id's string is
        // "555" and its hash input is "Phone:555", so the same value under EMAIL gets a different
        // id.
        return new StringId<>(kind, value);
    }
}
