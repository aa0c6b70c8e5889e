/*
 * Presents one server vCard as a read-only Contact directory whose version is its ETag. Every
 * lookup (contains, entity, entities, iterator) re-derives the property list through
 * VCardProperties, so each call walks the whole vCard and ids follow its property order. It has no
 * sub-directories and cannot start transactions.
 */
package com.meltarix.davsync.syncframework.carddav.contacts;

import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.defaults.StringId;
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

import ezvcard.VCard;


/**
 * A vCard of the address book as a {@link Contact}: version its ETag, entities its properties.
 */
public final class CardDavContactDirectory implements Contact
{
    /**
     * Resource name of the member, also the value of the contact's id.
     */
    private final String name;
    private final String etag;
    private final VCard vCard;


    public CardDavContactDirectory(String name, String etag, VCard vCard)
    {
        this.name = name;
        this.etag = etag;
        this.vCard = vCard;
    }


    @Override
    public String version()
    {
        return etag;
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Linear scan over freshly built properties on every call.
        for (ContactProperty property : new VCardProperties(vCard))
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
        // Returns the first property with that id; two identical values share an id, so only one
        // of them is reachable here.
        for (ContactProperty property : new VCardProperties(vCard))
        {
            if (property.id().equals(id))
            {
                return (Entity<V>) property;
            }
        }
        throw new NoSuchElementException("No property " + id + " in " + name);
    }


    @SuppressWarnings("unchecked")
    @Override
    public <V> Iterator<? extends Entity<V>> entities(Type<V> type)
    {
        List<Entity<V>> entities = new ArrayList<>();
        for (ContactProperty property : new VCardProperties(vCard))
        {
            // Filters on the property kind, e.g. PHONE yields every TEL that has text; the cast
            // relies on the caller's type matching that kind.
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
        // Duplicate values give duplicate ids in this listing.
        List<Id<?>> ids = new ArrayList<>();
        for (ContactProperty property : new VCardProperties(vCard))
        {
            ids.add(property.id());
        }
        return ids.iterator();
    }


    @Override
    public Id<Contact> id()
    {
        // A new id built per call from the name; it equals ids made the same way, such as those
        // the change set builds from member names.
        return new StringId<>(Contact.TYPE, name);
    }
}
