/*
 * Collects property puts and deletes for one server contact and, on commit, queues a single
 * backend write: a DELETE if delete() was called, otherwise a PUT whose body VCardEdit derives
 * from the server's current vCard when the backend runs it. Nothing is sent until the address book
 * editor commits the backend.
 */
package com.meltarix.davsync.syncframework.carddav.contacts;

import com.meltarix.davsync.syncframework.carddav.addressbook.backend.CardDavBackend;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Edits one vCard of the address book; the commit queues its PUT (or DELETE) with the version as the ETag it must still have.
 */
public final class CardDavContactEditor implements TreeEditor<Contact>
{
    private final String name;
    private final CardDavBackend backend;
    private final List<ContactProperty> puts = new ArrayList<>();
    /**
     * Deletes are kept by hash id, the key VCardEdit matches vCard values against.
     */
    private final Set<HashId> deletes = new HashSet<>();
    private boolean deleted;


    public CardDavContactEditor(String name, CardDavBackend backend)
    {
        this.name = name;
        this.backend = backend;
    }


    @Override
    public void delete()
    {
        // Takes precedence over any collected puts and deletes at commit.
        deleted = true;
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        deletes.add(id.hashId());
    }


    @Override
    public void deleteEntity(HashId id)
    {
        deletes.add(id);
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        puts.add((ContactProperty) entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        throw new IllegalArgumentException("Contacts have no sub-directories: " + id);
    }


    @Override
    public void commit(String version, OnCommitCallback<Contact> callback)
    {
        // A null version makes the delete unconditional and the put create-only.
        if (deleted)
        {
            backend.delete(name, version, callback);
        }
        else
        {
            // The UID for a new vCard is the name without its .vcf suffix, e.g. "abc.vcf" gives
            // "abc"; puts and deletes are handed over as they are and read only when the backend
            // runs the write.
            backend.put(name, version, new VCardEdit(name.replaceAll("\\.vcf$", ""), puts, deletes), callback);
        }
    }
}
