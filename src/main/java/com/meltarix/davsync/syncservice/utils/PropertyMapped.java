/*
 * Iterates over the values of one property, skipping responses whose property status is not OK or
 * whose value is null. hasNext looks ahead and keeps the matching response in next, and next()
 * hands that response's value out and clears it. For responses with statuses OK, 404, OK, the
 * iterator yields two values.
 */
package com.meltarix.davsync.syncservice.utils;

import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.iterators.AbstractBaseIterator;

import java.util.Iterator;
import java.util.NoSuchElementException;


/**
 * The values of a property in the responses that have it.
 */
public final class PropertyMapped<T> extends AbstractBaseIterator<T>
{
    private final PropertyType<T> propertyType;
    private final Iterator<Response> responses;
    /**
     * Holds the look-ahead response that has already been found to qualify; null means none has
     * been found yet.
     */
    private Response next;


    public PropertyMapped(PropertyType<T> propertyType, Iterator<Response> responses)
    {
        this.propertyType = propertyType;
        this.responses = responses;
    }


    @Override
    public boolean hasNext()
    {
        // The loop moves past as many failing responses as needed, and repeated hasNext calls do
        // not consume more once one is held.
        while (next == null && responses.hasNext())
        {
            Response candidate = responses.next();
            if (HttpStatus.OK.equals(candidate.propertyStatus(propertyType)) && candidate.propertyValue(propertyType) != null)
            {
                next = candidate;
            }
        }
        return next != null;
    }


    @Override
    public T next()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException("No more values of " + propertyType.qualifiedName());
        }
        Response result = next;
        // Clearing this makes the following hasNext search for a new response.
        next = null;
        return result.propertyValue(propertyType);
    }
}
