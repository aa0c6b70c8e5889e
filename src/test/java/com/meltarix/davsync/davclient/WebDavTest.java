/*
 * Feeds a hand-written WebDAV multistatus document to MultistatusReader and walks its responses
 * with next(). Each property comes back as the type DavProperties declares for it. The document
 * holds three responses: a calendar collection with two propstats, an event with its etag and
 * calendar data, and a resource with only a 404 status. A second test shows that the constructor
 * reads the root element and throws ProtocolException when it is not multistatus.
 */
package com.meltarix.davsync.davclient;

import com.meltarix.davsync.davclient.model.webdav.BasicResourceType;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.xmlobjects.QualifiedName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


@RunWith(RobolectricTestRunner.class)
public class WebDavTest
{
    /**
     * Prefixes: C is CalDAV, CS is used for getctag and X for calendar-color. The first response
     * has a 200 and a 404 propstat but no status of its own; the third has only a status.
     */
    private static final String MULTISTATUS = "<?xml version='1.0' encoding='utf-8'?>"
            + "<multistatus xmlns=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:caldav\" xmlns:CS=\"http://calendarserver.org/ns/\""
            + " xmlns:X=\"urn:ietf:params:xml:ns:xcaldavoneandone\">"
            + "<response><href>/alice/work/</href>"
            + "<propstat><prop><resourcetype><collection/><C:calendar/></resourcetype><displayname>Work</displayname>"
            + "<CS:getctag>\"ctag-1\"</CS:getctag><X:calendar-color>#FF8000</X:calendar-color>"
            + "<current-user-privilege-set><privilege><read/></privilege><privilege><write/></privilege></current-user-privilege-set>"
            + "</prop><status>HTTP/1.1 200 OK</status></propstat>"
            + "<propstat><prop><owner/></prop><status>HTTP/1.1 404 Not Found</status></propstat></response>"
            + "<response><href>/alice/work/e1.ics</href><propstat><prop><getetag>\"e1\"</getetag>"
            + "<C:calendar-data>BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:e1\r\n"
            + "DTSTART:20240101T100000Z\r\nSUMMARY:Meeting\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n</C:calendar-data>"
            + "</prop><status>HTTP/1.1 200 OK</status></propstat></response>"
            + "<response><href>/alice/gone.ics</href><status>HTTP/1.1 404 Not Found</status></response>"
            + "</multistatus>";


    @Test
    public void multistatusIsReadThroughTheRegisteredModel() throws Exception
    {
        MultistatusReader reader = new MultistatusReader(new ByteArrayInputStream(MULTISTATUS.getBytes(StandardCharsets.UTF_8)));

        Response calendar = reader.next();
        assertEquals(URI.create("/alice/work/"), calendar.href());
        // With no response-level status element the response reports NONE; property statuses come
        // from the propstats.
        assertEquals(HttpStatus.NONE, calendar.status());
        // containsAll is used, so neither the order of the types nor any further types matter.
        assertTrue(calendar.propertyValue(DavProperties.RESOURCE_TYPE).containsAll(Arrays.asList(
                new BasicResourceType(QualifiedName.get("DAV:", "collection")),
                new BasicResourceType(QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar")))));
        assertEquals("Work", calendar.propertyValue(DavProperties.DISPLAY_NAME));
        // The quotes stay part of the value.
        assertEquals("\"ctag-1\"", calendar.propertyValue(DavProperties.GET_CTAG));
        // #FF8000 comes back as an ARGB int with full alpha: 0xffff8000.
        assertEquals(0xffff8000, (int) calendar.propertyValue(DavProperties.CALENDAR_COLOR));
        assertTrue(calendar.propertyValue(DavProperties.CURRENT_USER_PRIVILEGE_SET).contains(QualifiedName.get("DAV:", "write")));
        // OWNER sits in the 404 propstat, so its status is NOT_FOUND.
        assertEquals(HttpStatus.NOT_FOUND, calendar.propertyStatus(DavProperties.OWNER));

        Response event = reader.next();
        assertEquals("\"e1\"", event.propertyValue(DavProperties.GETETAG));
        // CALENDAR_DATA is parsed into a calendar, and the summary is read from its first event.
        assertEquals("Meeting", event.propertyValue(DavProperties.CALENDAR_DATA).getEvents().get(0).getSummary().getValue());

        Response gone = reader.next();
        assertEquals(HttpStatus.NOT_FOUND, gone.status());
        // A property asked of a response that has only a status reports that same status.
        assertEquals(HttpStatus.NOT_FOUND, gone.propertyStatus(DavProperties.GETETAG));
        // After exactly three responses the reader is exhausted.
        assertFalse(reader.hasNext());
    }


    @Test(expected = ProtocolException.class)
    public void aDocumentOtherThanMultistatusIsRefused() throws Exception
    {
        // The constructor already reads the root element and throws, so next is never reached.
        new MultistatusReader(new ByteArrayInputStream("<?xml version='1.0'?><error xmlns=\"DAV:\"/>".getBytes(StandardCharsets.UTF_8)));
    }
}
