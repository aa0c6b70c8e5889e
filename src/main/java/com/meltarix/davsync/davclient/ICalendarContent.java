/*
 * Wraps a biweekly ICalendar as an HTTP request body of type text/calendar in UTF-8. Both the
 * declared length and the written content come from bytes(), which serializes the calendar again
 * on each call.
 */
package com.meltarix.davsync.davclient;

import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Present;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import biweekly.Biweekly;
import biweekly.ICalendar;


/**
 * An iCalendar object as a text/calendar request body.
 */
public final class ICalendarContent implements HttpRequestEntity
{
    private final ICalendar calendar;


    public ICalendarContent(ICalendar calendar)
    {
        this.calendar = calendar;
    }


    @Override
    public Optional<MediaType> contentType()
    {
        return new Present<>(new StringMediaType("text/calendar; charset=utf-8"));
    }


    @Override
    public Optional<Long> contentLength()
    {
        // The length is the count of UTF-8 bytes, not characters, and it comes from a separate
        // serialization. The calendar must not change between contentLength and writeContent, or
        // the declared length will not match the body.
        return new Present<>((long) bytes().length);
    }


    @Override
    public void writeContent(OutputStream out) throws IOException
    {
        out.write(bytes());
    }


    private byte[] bytes()
    {
        // Biweekly.write(...).go() produces the iCalendar text, which is then encoded as UTF-8.
        return Biweekly.write(calendar).go().getBytes(StandardCharsets.UTF_8);
    }
}
