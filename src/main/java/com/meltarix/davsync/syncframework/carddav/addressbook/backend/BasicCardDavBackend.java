/*
 * Implements the CardDAV backend over an HTTP executor for one address book collection URI. Reads
 * (changes, and the lookup of a member's current vCard) send REPORT requests straight away; put
 * and delete only append a closure to the writes deque, and commit drains that deque front to
 * back. A queued put fetches the member's current vCard at commit time, applies the caller's
 * update function to it and sends a conditional PUT, so the edit lands on what the server holds
 * then rather than on an earlier copy.
 */
package com.meltarix.davsync.syncframework.carddav.addressbook.backend;

import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.Html;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.http.requests.DeleteRequest;
import com.meltarix.davsync.davclient.http.requests.PropFindRequest;
import com.meltarix.davsync.davclient.model.webdav.ArrayPropTypes;
import com.meltarix.davsync.davclient.model.webdav.Depth;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.PropertyPropFind;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayDeque;
import java.util.Deque;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.client.HttpRequestExecutor;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;

import ezvcard.VCard;


public final class BasicCardDavBackend implements CardDavBackend
{
    private final HttpRequestExecutor executor;
    private final URI addressbook;
    /**
     * Pending writes in the order put and delete were called; only commit removes them.
     */
    private final Deque<Write> writes = new ArrayDeque<>();


    private interface Write
    {
        /**
         * Declares the device-side exceptions a callback may throw, which commit rewraps as
         * IOException.
         */
        void run() throws IOException, ProtocolException, ProtocolError, RemoteException, OperationApplicationException;
    }


    /**
     * Member names are resolved against this URI, so it must end with '/': resolving "a.vcf"
     * against /books/x/ gives /books/x/a.vcf, against /books/x it gives /books/a.vcf.
     */
    public BasicCardDavBackend(HttpRequestExecutor executor, URI addressbook)
    {
        this.executor = executor;
        this.addressbook = addressbook;
    }


    @Override
    public MultistatusReader changes(String syncToken) throws ProtocolException, ProtocolError, IOException
    {
        try
        {
            return syncCollection(syncToken);
        }
        catch (ProtocolException e)
        {
            // Without a token a failure is final; retrying would repeat the same request.
            if (syncToken == null)
            {
                throw e;
            }
            // the server no longer knows the token: list all members
            return syncCollection(null);
        }
    }



    @Override
    public void put(String name, String etag, Function<Optional<VCard>, VCard> update, OnCommitCallback<Contact> callback)
    {
        writes.add(() ->
        {
            // A 412 yields no ETag, so the callback is not called and the local edit is dropped in
            // favour of the server's version.
            Optional<String> newEtag = executor.execute(addressbook.resolve(name), new VCardPut(update.value(current(name)), etag));
            if (newEtag.isPresent())
            {
                callback.onCommit(new StringId<>(Contact.TYPE, name), newEtag.value());
            }
        });
    }


    @Override
    public void delete(String name, String etag, OnCommitCallback<Contact> callback)
    {
        writes.add(() ->
        {
            // With no known ETag the delete is unconditional ("*").
            executor.execute(addressbook.resolve(name), new DeleteRequest(etag == null ? "*" : etag));
            callback.onCommit(new StringId<>(Contact.TYPE, name), null);
        });
    }


    @Override
    public void commit() throws ProtocolException, ProtocolError, IOException
    {
        while (!writes.isEmpty())
        {
            try
            {
                // poll removes the write before it runs, so a failing write is not retried on the
                // next commit while the ones after it stay queued.
                writes.poll().run();
            }
            catch (RemoteException | OperationApplicationException e)
            {
                throw new IOException("Can't record a write on the device", e);
            }
        }
    }


    private MultistatusReader syncCollection(String syncToken) throws ProtocolException, ProtocolError, IOException
    {
        // An empty sync-token element requests the initial full listing; a known token is escaped
        // so it cannot break the XML body.
        String token = syncToken == null ? "<D:sync-token/>" : "<D:sync-token>" + Html.escapeHtml(syncToken) + "</D:sync-token>";
        return executor.execute(addressbook, new PropFindRequest(PropFindRequest.REPORT,
                new PropertyPropFind("sync-collection", "DAV:", new ArrayPropTypes(DavProperties.GETETAG, DavProperties.ADDRESS_DATA),
                        token + "<D:sync-level>1</D:sync-level>"),
                Depth.ZERO));
    }


    /**
     * Fetches one member by addressbook-multiget and returns the vCard of the first response whose
     * address data came back with 200; a member the server lacks yields Absent, which makes
     * VCardEdit start from an empty vCard.
     */
    private Optional<VCard> current(String name) throws ProtocolException, ProtocolError, IOException
    {
        MultistatusReader reader = executor.execute(addressbook, new PropFindRequest(PropFindRequest.REPORT,
                new PropertyPropFind("addressbook-multiget", "urn:ietf:params:xml:ns:carddav",
                        new ArrayPropTypes(DavProperties.GETETAG, DavProperties.ADDRESS_DATA),
                        "<D:href>" + addressbook.resolve(name).getRawPath() + "</D:href>"),
                Depth.ONE));
        while (reader.hasNext())
        {
            Response response = reader.next();
            if (HttpStatus.OK.equals(response.propertyStatus(DavProperties.ADDRESS_DATA)))
            {
                return new Present<>(response.propertyValue(DavProperties.ADDRESS_DATA));
            }
        }
        return new Absent<>();
    }
}
