/*
 * Shows a CardDAV address book as a tree of contact directories with no entities of its own.
 * contacts() lists the collection through the backend on the first call, keeps the members in
 * server order and records the sync token, which version() returns. The list is never reloaded for
 * the lifetime of this object. Transactions apply each operation to a new CardDavAddressbookEditor
 * built on the same backend.
 */
package com.meltarix.davsync.syncframework.carddav.addressbook;

import com.meltarix.davsync.davclient.DavProperties;
import com.meltarix.davsync.davclient.model.webdav.MultistatusReader;
import com.meltarix.davsync.davclient.model.webdav.Response;
import com.meltarix.davsync.syncframework.caldav.backend.DavBackendException;
import com.meltarix.davsync.syncframework.carddav.addressbook.backend.CardDavBackend;
import com.meltarix.davsync.syncframework.carddav.contacts.CardDavContactDirectory;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.dmfs.httpessentials.HttpStatus;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.jems.iterator.decorators.Mapped;


/**
 * The address book on a CardDAV server as an {@link Addressbook}: its members, read in full when first needed, and its current sync
 * token as version. Operations applied to it are written on commit of the backend.
 */
public final class CardDavAddressBook implements Addressbook
{
    private final CardDavBackend backend;
    /**
     * Null until the first successful listing; after that it is reused and never refreshed.
     */
    private Map<Id<?>, CardDavContactDirectory> contacts;
    /**
     * Set only by contacts(), together with the member map.
     */
    private String syncToken;


    public CardDavAddressBook(CardDavBackend backend)
    {
        this.backend = backend;
    }


    @Override
    public String version()
    {
        // Forces the listing, since the token is read only there.
        contacts();
        return syncToken;
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        return contacts().containsKey(id);
    }


    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        // All data lives in contact subtrees, so this always throws.
        throw new NoSuchElementException("Address books have no entities: " + id);
    }


    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        return Collections.emptyIterator();
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        if (!contacts().containsKey(id))
        {
            throw new NoSuchElementException("No contact " + id);
        }
        // The contains check above guarantees a non-null result; the cast holds because every
        // member is a contact directory.
        return (Directory<V>) contacts().get(id);
    }


    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        // Only the contact type has directories; a copy of the values is iterated so the cached
        // map is never exposed.
        return Contact.TYPE.equals(type)
                ? (Iterator) new ArrayList<>(contacts().values()).iterator()
                : Collections.emptyIterator();
    }


    @Override
    public Iterator<Transaction<Addressbook>> transactions(TreeTransformation<Addressbook> transformation)
    {
        // Mapped converts lazily, so each editor is created only when its transaction runs.
        return new Mapped<>(operation -> () -> operation.apply(new CardDavAddressbookEditor(backend)), transformation);
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        // Iterates a copy of the keys, so callers can't remove members from the cache.
        return new ArrayList<>(contacts().keySet()).iterator();
    }


    @Override
    public Id<Addressbook> id()
    {
        return Addressbook.ID;
    }


    private Map<Id<?>, CardDavContactDirectory> contacts()
    {
        if (contacts == null)
        {
            Map<Id<?>, CardDavContactDirectory> members = new LinkedHashMap<>();
            try
            {
                // No token is passed, and every response of the listing is read.
                MultistatusReader reader = backend.changes(null);
                while (reader.hasNext())
                {
                    Response response = reader.next();
                    String name = new MemberName(response).value();
                    // Members with an empty name, or without ADDRESS_DATA returned as 200 OK, are
                    // skipped.
                    if (!name.isEmpty() && HttpStatus.OK.equals(response.propertyStatus(DavProperties.ADDRESS_DATA)))
                    {
                        CardDavContactDirectory contact = new CardDavContactDirectory(name, response.propertyValue(DavProperties.GETETAG),
                                response.propertyValue(DavProperties.ADDRESS_DATA));
                        // Keyed by the contact's own id; for a duplicate id the later response
                        // wins.
                        members.put(contact.id(), contact);
                    }
                }
                // The token is taken only after all responses have been read.
                syncToken = reader.syncToken();
            }
            catch (ProtocolException | ProtocolError | IOException e)
            {
                // A failed listing leaves contacts null, so the next call lists again.
                throw new DavBackendException("Can't list the address book", e);
            }
            // Assigned only after the whole listing succeeded, so a partial map is never cached.
            contacts = members;
        }
        return contacts;
    }
}
