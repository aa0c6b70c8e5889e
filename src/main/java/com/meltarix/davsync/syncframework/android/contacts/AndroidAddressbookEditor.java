/*
 * Root editor for an account's address book in the contacts provider. Deleting the book and every
 * entity-level edit are refused with an exception. Edits are only made through contact editors,
 * created one per requested contact id, which share this editor's backend, provider client,
 * account and operations queue. Committing stores the given version as the CardDAV sync token in
 * the sync state and then reports the commit under the address book id. It queues no operations of
 * its own; the contact editors put theirs on the shared queue.
 */
package com.meltarix.davsync.syncframework.android.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.android.backend.ContactsBackend;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncservice.carddav.CardDavSource;

import org.dmfs.android.syncstate.SyncState;


/**
 * Edits the address book of an account in the contacts provider. It holds contacts only; committing it records the given version
 * as the sync token.
 */
public final class AndroidAddressbookEditor implements TreeEditor<Addressbook>
{
    private final ContactsBackend backend;
    private final ContentProviderClient client;
    private final Account account;
    /**
     * Where commit stores the sync token. It is not passed to the contact editors.
     */
    private final SyncState syncState;
    /**
     * Handed to every contact editor made here, so their provider operations collect in this one
     * queue.
     */
    private final OperationsQueue operationsQueue;


    public AndroidAddressbookEditor(ContactsBackend backend, ContentProviderClient client, Account account, SyncState syncState,
                                    OperationsQueue operationsQueue)
    {
        this.backend = backend;
        this.client = client;
        this.account = account;
        this.syncState = syncState;
        this.operationsQueue = operationsQueue;
    }


    @Override
    public void delete()
    {
        throw new UnsupportedOperationException("The address book of an account is not deleted by a sync");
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


    @SuppressWarnings("unchecked")
    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> id)
    {
        // Ids of any other type are refused before the casts below, so the unchecked casts only
        // run for contact ids.
        if (!Contact.TYPE.equals(id.type()))
        {
            throw new IllegalArgumentException("Address books hold contacts only: " + id);
        }
        // Each call makes a new editor with its own pending puts and deletes. Two editors for the
        // same id keep their edits apart, and each enqueues its own batch on commit.
        return (TreeEditor<V>) new AndroidContactEditor((Id<Contact>) id, backend, client, account, operationsQueue);
    }


    @Override
    public void commit(String version, OnCommitCallback<Addressbook> callback) throws RemoteException, OperationApplicationException
    {
        // The token is set whether or not a callback is given. Commit does not apply the queued
        // contact operations itself.
        syncState.set(CardDavSource.SYNC_TOKEN, version);
        // A null callback is allowed and simply skipped.
        if (callback != null)
        {
            callback.onCommit(Addressbook.ID, version);
        }
    }
}
