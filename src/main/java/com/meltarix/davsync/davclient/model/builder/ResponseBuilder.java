/*
 * Collects a DAV:response from its children in document order. Each href, status or propstat child
 * yields a new immutable MultistatusResponse.
 */
package com.meltarix.davsync.davclient.model.builder;

import com.meltarix.davsync.davclient.model.webdav.MultistatusResponse;
import com.meltarix.davsync.davclient.model.webdav.PropStat;
import com.meltarix.davsync.davclient.model.webdav.Response;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.xmlobjects.ElementDescriptor;
import org.dmfs.xmlobjects.builder.AbstractObjectBuilder;
import org.dmfs.xmlobjects.pull.ParserContext;

import java.net.URI;


/**
 * Builds a {@link Response} from a DAV:response element: its hrefs, its status and its propstats.
 */
public final class ResponseBuilder extends AbstractObjectBuilder<Response>
{
    @Override
    public Response get(ElementDescriptor<Response> descriptor, Response recycle, ParserContext context)
    {
        // Starts with no hrefs, status NONE and no propstats. update relies on this concrete type.
        return new MultistatusResponse();
    }


    @Override
    public <V> Response update(ElementDescriptor<Response> descriptor, Response object, ElementDescriptor<V> childDescriptor, V child,
                               ParserContext context)
    {
        // The cast holds because get always returns a MultistatusResponse.
        MultistatusResponse response = (MultistatusResponse) object;
        if (child instanceof URI)
        {
            // Hrefs accumulate, so a response with two href elements keeps both, and the first one
            // is what href() returns.
            return response.withHref((URI) child);
        }
        if (child instanceof HttpStatus)
        {
            // A second status child replaces the first, while propstats are appended in the same
            // way as hrefs.
            return response.withStatus((HttpStatus) child);
        }
        if (child instanceof PropStat)
        {
            return response.withPropStat((PropStat) child);
        }
        return response;
    }
}
