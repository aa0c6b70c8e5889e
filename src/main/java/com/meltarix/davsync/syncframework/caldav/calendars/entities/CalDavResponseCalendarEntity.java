/*
 * Adapts one WebDAV multistatus Response for a calendar collection to the CalendarEntity contract.
 * Each accessor reads its value straight from the wrapped response when it is called: the id comes
 * from the href path, and the name, color and writability come from DAV properties.
 */
package com.meltarix.davsync.syncframework.caldav.calendars.entities;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.contracts.calendars.entities.CalendarEntity;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Id;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.adapters.Conditional;
import org.dmfs.jems.optional.decorators.Mapped;
import org.dmfs.xmlobjects.QualifiedName;

/**
 * An Entity based on a Webdav {@link Response} object.
 */
public final class CalDavResponseCalendarEntity implements CalendarEntity
{

    /**
     * The calendar response object that provides the data for this Entity.
     */
    private final Response calendarResponse;

    public CalDavResponseCalendarEntity(Response calendarResponse)
    {
        this.calendarResponse = calendarResponse;
    }


    @Override
    public Id<CalendarEntity> id()
    {
        // Only the path of the href is used, so scheme, host and query do not take part in the id.
        return new StringId<>(CalendarEntity.TYPE, calendarResponse.href().getPath());
    }


    @Override
    public String name()
    {
        return calendarResponse.propertyValue(DavProperties.DISPLAY_NAME);
    }


    @Override
    public Optional<Integer> color()
    {
        // Conditional makes the color absent unless the server reported the CALENDAR_COLOR
        // property with status OK, so a property that failed (for example with 404) never yields a
        // value.
        return new Mapped<>(response -> response.propertyValue(DavProperties.CALENDAR_COLOR),
                new Conditional<>(response -> response.propertyStatus(DavProperties.CALENDAR_COLOR).equals(HttpStatus.OK), calendarResponse));
    }


    @Override
    public boolean writable()
    {

        // True only if the current user's privilege set contains the DAV: write privilege; any
        // other set of privileges counts as read-only.
        return calendarResponse.propertyValue(DavProperties.CURRENT_USER_PRIVILEGE_SET).contains(QualifiedName.get("DAV:", "write"));
    }


    @Override
    public String ownerAccount()
    {
        return "dummy";
    }
}
