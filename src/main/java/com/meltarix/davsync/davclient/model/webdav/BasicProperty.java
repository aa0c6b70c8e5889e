/*
 * Pairs a property type with a fixed value, which may be null. toString shows the type's qualified
 * name and the value, joined by '='.
 */
package com.meltarix.davsync.davclient.model.webdav;

public final class BasicProperty<T> implements Property<T>
{
    private final PropertyType<T> type;
    private final T value;


    public BasicProperty(PropertyType<T> type, T value)
    {
        this.type = type;
        this.value = value;
    }


    @Override
    public T value()
    {
        return value;
    }


    @Override
    public String toString()
    {
        return type.qualifiedName() + "=" + value;
    }
}
