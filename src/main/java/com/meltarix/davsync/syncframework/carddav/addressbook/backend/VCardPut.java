/*
 * Builds the conditional PUT that BasicCardDavBackend sends for a queued contact write. The vCard
 * is serialized as vCard 3.0 in UTF-8 when requestEntity is called, and the response handler maps
 * the status to the new ETag.
 */
package com.meltarix.davsync.syncframework.carddav.addressbook.backend;

import com.meltarix.davsync.davclient.DavHeaders;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.dmfs.httpessentials.HttpMethod;
import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpRequest;
import org.dmfs.httpessentials.client.HttpRequestEntity;
import org.dmfs.httpessentials.client.HttpResponse;
import org.dmfs.httpessentials.client.HttpResponseHandler;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.headers.EmptyHeaders;
import org.dmfs.httpessentials.headers.Headers;
import org.dmfs.httpessentials.types.MediaType;
import org.dmfs.httpessentials.types.StringMediaType;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;


/**
 * A PUT of a vCard, conditional on the ETag the member has (or, without one, on its absence). Its result is the new ETag, absent
 * when the condition failed.
 */
final class VCardPut implements HttpRequest<Optional<String>>
{
    private final VCard vCard;
    private final String etag;


    VCardPut(VCard vCard, String etag)
    {
        this.vCard = vCard;
        this.etag = etag;
    }


    @Override
    public HttpMethod method()
    {
        return HttpMethod.PUT;
    }


    @Override
    public Headers headers()
    {
        // If-None-Match: * makes the PUT fail with 412 when the member already exists, so a null
        // ETag only ever creates; If-Match refuses to overwrite a member changed since that ETag
        // was read.
        return etag == null
                ? EmptyHeaders.INSTANCE.withHeader(DavHeaders.IF_NONE_MATCH.entity("*"))
                : EmptyHeaders.INSTANCE.withHeader(DavHeaders.IF_MATCH.entity(etag));
    }


    @Override
    public HttpRequestEntity requestEntity()
    {
        // Serialized once so the declared length is the exact byte count; non-ASCII text takes
        // more bytes than chars, e.g. "é" is 2 bytes.
        byte[] body = Ezvcard.write(vCard).version(VCardVersion.V3_0).go().getBytes(StandardCharsets.UTF_8);
        return new HttpRequestEntity()
        {
            @Override
            public Optional<MediaType> contentType()
            {
                return new Present<>(new StringMediaType("text/vcard; charset=utf-8"));
            }


            @Override
            public Optional<Long> contentLength()
            {
                return new Present<>((long) body.length);
            }


            @Override
            public void writeContent(OutputStream out) throws IOException
            {
                out.write(body);
            }
        };
    }


    @Override
    public HttpResponseHandler<Optional<String>> responseHandler(HttpResponse response) throws IOException, ProtocolError, ProtocolException
    {
        return r ->
        {
            // The precondition failed: the server's version stays and the write reports no ETag.
            if (HttpStatus.PRECONDITION_FAILED.equals(r.status()))
            {
                return new Absent<>();
            }
            // Any other non-2xx status, or a success without an ETag header, is an error, since
            // the contact's new version could not be recorded.
            if (!r.status().isSuccess() || !r.headers().contains(DavHeaders.ETAG))
            {
                throw new ProtocolException(String.format("PUT of %s answered %d without an ETag", r.requestUri(), r.status().statusCode()));
            }
            return new Present<>(r.headers().header(DavHeaders.ETAG).value());
        };
    }
}
