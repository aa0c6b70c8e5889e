package com.meltarix.davsync.syncframework.carddav.addressbook.backend;

import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;

import java.io.IOException;

import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.jems.function.Function;
import org.dmfs.jems.optional.Optional;

import ezvcard.VCard;


/**
 * The address book on a CardDAV server. Members are named by their resource names. Reads run at once; writes ({@link #put},
 * {@link #delete}) run on {@link #commit()}, in order, and report the new ETag to their callback.
 */
public interface CardDavBackend
{
    /**
     * The members changed since the given sync token (all members if it is {@code null} or no longer valid), with their ETag and
     * vCard, and the new sync token; removed members have the status 404.
     */
    MultistatusReader changes(String syncToken) throws ProtocolException, ProtocolError, IOException;


    /**
     * Stores the vCard that the function makes of the current one (absent for a new member). With a {@code null} ETag the member must
     * be new; otherwise it must still have that ETag, or the write is dropped (the server's version wins).
     */
    void put(String name, String etag, Function<Optional<VCard>, VCard> update, OnCommitCallback<Contact> callback);

    void delete(String name, String etag, OnCommitCallback<Contact> callback);

    void commit() throws ProtocolException, ProtocolError, IOException;
}
