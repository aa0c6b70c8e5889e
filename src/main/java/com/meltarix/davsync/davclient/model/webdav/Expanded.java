/*
 * Flattens an iterator of page iterators into one stream of responses, moving to the next page
 * lazily as each page runs out.
 */
package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.iterators.AbstractBaseIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;


/**
 * The responses of a sequence of multistatus pages, one after the other.
 */
public final class Expanded extends AbstractBaseIterator<Response>
{
    private final Iterator<? extends Iterator<Response>> pages;
    private Iterator<Response> current = Collections.emptyIterator();


    public Expanded(Iterator<? extends Iterator<Response>> pages)
    {
        this.pages = pages;
    }


    @Override
    public boolean hasNext()
    {
        // The loop skips empty pages: given the pages [], [a], [], [b], it yields a and then b.
        while (!current.hasNext() && pages.hasNext())
        {
            current = pages.next();
        }
        return current.hasNext();
    }


    @Override
    public Response next()
    {
        // Calling hasNext first advances to a non-empty page, so next works even without an
        // earlier call to hasNext.
        if (!hasNext())
        {
            throw new NoSuchElementException("No more responses");
        }
        return current.next();
    }
}
