/*
 * Defines shared, typed descriptors for the WebDAV, CalDAV and CardDAV properties the client reads
 * or requests. Each constant pairs an XML qualified name with a PropertyType that fixes the Java
 * type of the value, such as String for an ETag or Set<URI> for a home set. WebDav registers its
 * parser builders under these same qualified names and wraps parsed values with these constants,
 * so each descriptor and its parser stay matched through qualifiedName().
 */
package com.meltarix.davsync.davclient;

import biweekly.ICalendar;

import com.meltarix.davsync.davclient.model.caldav.propertytypes.CalendarDataProperty;
import com.meltarix.davsync.davclient.model.carddav.propertytypes.AddressbookDataProperty;
import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.ResourceType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.ColorPropertyType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.HrefPropertyType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.HrefSetPropertyType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.QualifiedNameSetPropertyType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.ResourceTypePropertyType;
import com.meltarix.davsync.davclient.model.webdav.propertytypes.TrivialPropertyType;

import ezvcard.VCard;

import java.net.URI;
import java.util.Set;

import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.xmlobjects.QualifiedName;

public final class DavProperties {

    public static final PropertyType<String> DISPLAY_NAME = new TrivialPropertyType<String>(
            QualifiedName.get("DAV:", "displayname"));

    public static final PropertyType<String> GETETAG = new TrivialPropertyType<String>(
            QualifiedName.get("DAV:", "getetag"));

    /**
     * Not in the DAV: namespace: the ctag lives under the calendarserver.org namespace, and a
     * getctag element in any other namespace is a different qualified name.
     */
    public static final PropertyType<String> GET_CTAG = new TrivialPropertyType<String>(
            QualifiedName.get("http://calendarserver.org/ns/", "getctag"));

    /**
     * Typed as a set because one resource can carry several resource types at once, for example
     * collection together with calendar.
     */
    public static final PropertyType<Set<ResourceType>> RESOURCE_TYPE = new ResourceTypePropertyType(
            QualifiedName.get("DAV:", "resourcetype"));

    public static final PropertyType<MediaType> CONTENT_TYPE = new TrivialPropertyType<MediaType>(
            QualifiedName.get("DAV:", "getcontenttype"));

    /**
     * HrefPropertyType gives a single URI value; WebDav takes it from a nested href element rather
     * than from element text.
     */
    public static final PropertyType<URI> CURRENT_USER_PRINCIPAL = new HrefPropertyType(
            QualifiedName.get("DAV:", "current-user-principal"));

    public static final PropertyType<URI> OWNER = new HrefPropertyType(
            QualifiedName.get("DAV:", "owner"));


    static {
        // Only the qualified name is created here; no property type is built from it.
        QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar-user-address-set");
    }

    /**
     * Static field initializers and static blocks run in textual order, so the block above runs
     * after OWNER is set and before this field. The colour uses its own namespace, separate from
     * the caldav one.
     */
    public static final PropertyType<Integer> CALENDAR_COLOR = new ColorPropertyType(
            QualifiedName.get("urn:ietf:params:xml:ns:xcaldavoneandone", "calendar-color"));

    public static final PropertyType<ICalendar> CALENDAR_DATA = new CalendarDataProperty(
            QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar-data"));

    public static final PropertyType<String> SYNC_TOKEN = new TrivialPropertyType<String>(
            QualifiedName.get("DAV:", "sync-token"));

    public static final PropertyType<VCard> ADDRESS_DATA = new AddressbookDataProperty(
            QualifiedName.get("urn:ietf:params:xml:ns:carddav", "address-data"));

    /**
     * Home sets can list several hrefs, hence Set<URI>; duplicate hrefs collapse into one entry.
     */
    public static final PropertyType<Set<URI>> ADDRESSBOOK_HOME_SET = new HrefSetPropertyType(
            QualifiedName.get("urn:ietf:params:xml:ns:carddav", "addressbook-home-set"));

    public static final PropertyType<Set<URI>> CALENDAR_HOME_SET = new HrefSetPropertyType(
            QualifiedName.get("urn:ietf:params:xml:ns:caldav", "calendar-home-set"));

    /**
     * The value holds the qualified names of granted privileges, such as DAV:write, rather than
     * privilege objects.
     */
    public static final PropertyType<Set<QualifiedName>> CURRENT_USER_PRIVILEGE_SET = new QualifiedNameSetPropertyType(
            QualifiedName.get("DAV:", "current-user-privilege-set"));

    private DavProperties() {
        // No instances of DavProperties.
    }

}
