/*
 * Server-side editor of the address book: it rejects entity edits and deletion of the book, hands
 * out a CardDavContactEditor per contact id, and on commit makes the backend run every write
 * queued by those contact editors. Contact commits only queue, so nothing reaches the server until
 * this commit runs.
 */
package com.meltarix.davsync.syncframework.carddav.addressbook;

import com.meltarix.davsync.syncframework.carddav.addressbook.backend.CardDavBackend;
import com.meltarix.davsync.syncframework.carddav.contacts.CardDavContactEditor;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import java.io.IOException;

import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;


/**
 * Edits the address book on the server; it holds contacts only. Committing it runs the queued writes.
 */
final class CardDavAddressbookEditor implements TreeEditor<Addressbook>
{
    private final CardDavBackend backend;


    CardDavAddressbookEditor(CardDavBackend backend)
    {
        this.backend = backend;
    }


    @Override
    public void delete()
    {
        throw new UnsupportedOperationException("The address book on the server is not deleted by a sync");
    }


    @Override
    public <V> void deleteEntity(Id<V> id)
    {
        throw new IllegalArgumentException("Address books have no entities: " + id);
    }


    @Override
    public void deleteEntity(HashId id)
    {
        throw new IllegalArgumentException("Address books have no entities: " + id);
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        throw new IllegalArgumentException("Address books have no entities: " + entity.id());
    }


    /**
     * Each call builds a fresh editor over the shared backend, so edits for one contact must go
     * through a single editor instance to end up in one write; ids of other types are refused.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        if (!Contact.TYPE.equals(id.type()))
        {
            throw new IllegalArgumentException("Address books hold contacts only: " + id);
        }
        return (TreeEditor<V>) new CardDavContactEditor(id.toString(), backend);
    }


    /**
     * Writes that already ran stay done when a later one fails; the failure is reported as
     * EditorException.
     */
    @Override
    public void commit(String version, OnCommitCallback<Addressbook> callback) throws EditorException
    {
        try
        {
            backend.commit();
        }
        catch (ProtocolException | ProtocolError | IOException e)
        {
            throw new EditorException("Writing the address book failed", e);
        }
    }
}
