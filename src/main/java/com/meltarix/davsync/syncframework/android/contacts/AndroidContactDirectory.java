/*
 * Read-only view of one raw contact as a Contact directory. Its version and id come from the raw
 * contact, and its properties serve as its entities. Every lookup walks the raw contact's property
 * list from the start, comparing ids or kinds, so each call costs time in proportion to the number
 * of properties. It has no sub-directories, and transactions are refused with an exception.
 */
package com.meltarix.davsync.syncframework.android.contacts;

import com.meltarix.davsync.syncframework.android.backend.RawContact;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;


/**
 * A synced raw contact as a {@link Contact} directory: its version is the ETag it was synced with, its entities its properties.
 */
public final class AndroidContactDirectory implements Contact
{
    private final RawContact rawContact;


    public AndroidContactDirectory(RawContact rawContact)
    {
        this.rawContact = rawContact;
    }


    @Override
    public String version()
    {
        return rawContact.version();
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Returns true at the first property whose id equals the given one, using the Id's equals.
        for (ContactProperty property : rawContact.properties())
        {
            if (property.id().equals(id))
            {
                return true;
            }
        }
        return false;
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> Entity<V> entity(Id<V> id) throws NoSuchElementException
    {
        for (ContactProperty property : rawContact.properties())
        {
            if (property.id().equals(id))
            {
                // The cast is unchecked, so it succeeds for any V. A property of another value
                // type only fails where the caller uses its value.
                return (Entity<V>) property;
            }
        }
        // Callers that may ask for an absent id should check contains first, since this throws
        // instead of returning null.
        throw new NoSuchElementException("No property " + id + " in " + rawContact.id());
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        // Matches are copied into a new list, so the returned iterator is not tied to the raw
        // contact's property collection.
        List<Entity<V>> entities = new ArrayList<>();
        for (ContactProperty property : rawContact.properties())
        {
            // Matching is by the property's kind, not its id. The result keeps the order in which
            // properties() yields them.
            if (property.kind().equals(type))
            {
                entities.add((Entity<V>) property);
            }
        }
        return entities.iterator();
    }


    @Override
    public <V> Directory<V> directory(Id<V> id) throws NoSuchElementException
    {
        throw new NoSuchElementException("Contacts have no sub-directories: " + id);
    }


    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type)
    {
        // A contact never has sub-directories, so any type gives an empty iterator.
        return Collections.emptyIterator();
    }


    @Override
    public Iterator<Transaction<Contact>> transactions(TreeTransformation<Contact> transformation)
    {
        throw new UnsupportedOperationException("Contacts are edited through their address book");
    }


    @Override
    public Iterator<Id<?>> iterator()
    {
        // Ids are listed in property order. Two properties with equal ids both appear.
        List<Id<?>> ids = new ArrayList<>();
        for (ContactProperty property : rawContact.properties())
        {
            ids.add(property.id());
        }
        return ids.iterator();
    }


    @Override
    public Id<Contact> id()
    {
        return rawContact.id();
    }
}
