package com.meltarix.davsync.syncframework.caldav.backend;

import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.model.webdav.PropertyType;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.jems.procedure.Procedure;
import org.dmfs.jems.single.Single;

import java.net.URI;
import java.util.Iterator;


/**
 * The CalDAV server of a calendar home. Relative uris are resolved against the home. Reads run at once; writes ({@link #request},
 * {@link #delete}) run on {@link #flush()}, in order. Server errors surface as {@link DavBackendException}.
 */
public interface DavBackend
{
    /**
     * The given properties of the home and its members.
     */
    Iterator<Response> propfind(PropertyType<?>... properties);

    Iterator<Response> rawPropfind(URI uri, Depth depth, PropertyType<?>... properties);

    /**
     * The given properties of the events of a calendar.
     */
    Iterator<Response> calendarQuery(URI calendar, ArrayPropTypes properties);

    /**
     * The resource with its ETag and calendar data, read when first asked for.
     */
    Single<Response> resource(URI uri);

    void request(URI uri, Single<HttpRequest<Response>> request, Procedure<Response> responseProcedure);

    void delete(URI uri, Procedure<Boolean> resultProcedure, String etag);

    void flush();
}
