/*
 * The response helper wraps a status, headers and a string body in an anonymous HttpResponse whose
 * request and response URIs are both EVENT. It passes this to ResponseHttpResponseHandler, and the
 * tests read the resulting Response. A 200 response exposes the ETag header as GETETAG and parses
 * its body as CALENDAR_DATA. A 412 response reports NOT_FOUND for GETETAG and throws
 * IllegalStateException when the value is asked for.
 */
package com.meltarix.davsync.davclient.http.responsehandlers;

import com.meltarix.davsync.davclient.DavHeaders;
import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.davclient.okhttp.PackageProduct;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseEntity;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;


/**
 * Plain HTTP responses (of PUT, GET) read as DAV responses, and the user agent of the DAV requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseHttpResponseHandlerTest
{
    /**
     * Used as both the request and the response URI of the helper's response; the result's href
     * must equal it.
     */
    private static final URI EVENT = URI.create("http://127.0.0.1/dav/alice/work/e1.ics");


    @Test
    public void aSuccessfulResponseCarriesTheETagHeaderAndTheCalendarOfItsBody() throws Exception
    {
        Response response = response(HttpStatus.OK, EmptyHeaders.INSTANCE.withHeader(DavHeaders.ETAG.entity("\"e1\"")),
                "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:e1\r\nDTSTART:20300107T090000Z\r\n"
                        + "END:VEVENT\r\nEND:VCALENDAR\r\n");

        assertEquals(EVENT, response.href());
        // On success the ETag header becomes the GETETAG property, carrying the response's status.
        assertEquals(HttpStatus.OK, response.propertyStatus(DavProperties.GETETAG));
        assertEquals("\"e1\"", response.propertyValue(DavProperties.GETETAG));
        // The body is parsed as CALENDAR_DATA, and the UID of its first event is read back.
        assertEquals("e1", response.propertyValue(DavProperties.CALENDAR_DATA).getEvents().get(0).getUid().getValue());
    }


    @Test(expected = IllegalStateException.class)
    public void anErrorResponseHasNoProperties() throws Exception
    {
        // 412 with an ETag header present: the header still yields no property.
        Response response = response(HttpStatus.PRECONDITION_FAILED, EmptyHeaders.INSTANCE.withHeader(DavHeaders.ETAG.entity("\"e1\"")), "");

        assertEquals(HttpStatus.NOT_FOUND, response.propertyStatus(DavProperties.GETETAG));
        // The expected exception must come from this call, after the status assertion above has
        // passed.
        response.propertyValue(DavProperties.GETETAG);
    }


    @Test
    public void theUserAgentNamesThePackageVersionAndTheSync()
    {
        // Exact user agent text: package name and version, then the product given to the
        // constructor and the word release in parentheses.
        assertEquals("com.meltarix.davsync/9.6.2 (caldav-sync; release)", new PackageProduct("caldav-sync").toString());
    }


    private static Response response(HttpStatus status, Headers headers, String body) throws Exception
    {
        return new ResponseHttpResponseHandler(new HttpResponse()
        {
            @Override
            public HttpStatus status()
            {
                return status;
            }


            @Override
            public Headers headers()
            {
                return headers;
            }


            @Override
            public HttpResponseEntity responseEntity()
            {
                // The entity has no content type or length, and contentStream builds a new stream
                // on each call.
                return new HttpResponseEntity()
                {
                    @Override
                    public Optional<MediaType> contentType()
                    {
                        return Absent.absent();
                    }


                    @Override
                    public Optional<Long> contentLength()
                    {
                        return Absent.absent();
                    }


                    @Override
                    public InputStream contentStream()
                    {
                        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }


            @Override
            public URI requestUri()
            {
                return EVENT;
            }


            @Override
            public URI responseUri()
            {
                return EVENT;
            }
        }).handleResponse(null);
    }
}
