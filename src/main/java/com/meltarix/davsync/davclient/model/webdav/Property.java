/*
 * Gives the value of one property, of type T. An implementation may return null.
 */
package com.meltarix.davsync.davclient.model.webdav;

public interface Property<T>
{
    T value();
}
