/*
 * Holds the given property types in call order and iterates over them as a list view of the array.
 */
package com.meltarix.davsync.davclient.model.webdav;

import java.util.Arrays;
import java.util.Iterator;


/**
 * The properties to request.
 */
public final class ArrayPropTypes implements Iterable<PropertyType<?>>
{
    private final PropertyType<?>[] types;


    public ArrayPropTypes(PropertyType<?>... types)
    {
        this.types = types;
    }


    @Override
    public Iterator<PropertyType<?>> iterator()
    {
        // This iterator does not support remove.
        return Arrays.asList(types).iterator();
    }
}
