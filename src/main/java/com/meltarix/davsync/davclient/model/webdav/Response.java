package com.meltarix.davsync.davclient.model.webdav;

import org.dmfs.httpessentials.HttpStatus;

import java.net.URI;
import java.util.List;


/**
 * The answer about one resource: a DAV:response of a multistatus, or a plain HTTP response.
 */
public interface Response
{
    URI href() throws IllegalStateException;

    List<URI> hrefs() throws IllegalStateException;

    /**
     * The status of the whole response; {@link HttpStatus#NONE} for a multistatus response with properties.
     */
    HttpStatus status();

    <T> HttpStatus propertyStatus(PropertyType<T> propertyType) throws IllegalStateException;

    <T> T propertyValue(PropertyType<T> propertyType) throws IllegalStateException;
}
