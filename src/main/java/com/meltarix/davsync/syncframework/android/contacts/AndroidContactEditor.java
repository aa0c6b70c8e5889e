/*
 * Collects edits for one raw contact and turns them into content provider operations on commit.
 * delete, deleteEntity and putEntity only record intent in this editor's fields, and nothing
 * reaches the provider before commit. Commit reads the contact's current data rows, deletes those
 * whose property is marked for removal and inserts the puts not already present. It updates an
 * existing raw contact or inserts a new one, and enqueues everything as one batch on the shared
 * queue. The callback runs once the batch is enqueued.
 */
package com.meltarix.davsync.syncframework.android.contacts;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.backend.ContactsBackend;
import com.meltarix.davsync.syncframework.android.backend.DataTable;
import com.meltarix.davsync.syncframework.android.backend.PropertyState;
import com.meltarix.davsync.syncframework.android.contacts.data.SimpleEntityFactory;
import com.meltarix.davsync.syncframework.android.provideroperations.Operation;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SimpleOperationsBatch;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SyncAdapterUri;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;

import org.dmfs.jems.optional.Optional;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Edits one raw contact as sync adapter: puts and deletes of properties become data row inserts and deletes, and the commit
 * records the version (SYNC1) and the property state (SYNC3) and clears DIRTY. A contact the account lacks is inserted with its
 * id as SOURCE_ID.
 */
public final class AndroidContactEditor implements TreeEditor<Contact>
{
    private final Id<Contact> id;
    private final ContactsBackend backend;
    private final ContentProviderClient client;
    private final Account account;
    private final OperationsQueue operationsQueue;
    /**
     * Properties to add, in put order. Puts whose hash id is already present are dropped at
     * commit.
     */
    private final List<ContactProperty> puts = new ArrayList<>();
    /**
     * Hash ids to remove. Only existing data rows whose property has one of these hash ids are
     * deleted, so removing a property the contact lacks does nothing.
     */
    private final Set<HashId> deletes = new HashSet<>();
    /**
     * Once set, commit ignores puts and deletes and only removes the whole raw contact.
     */
    private boolean deleted;


    public AndroidContactEditor(Id<Contact> id, ContactsBackend backend, ContentProviderClient client, Account account,
                                OperationsQueue operationsQueue)
    {
        this.id = id;
        this.backend = backend;
        this.client = client;
        this.account = account;
        this.operationsQueue = operationsQueue;
    }


    @Override
    public void delete()
    {
        deleted = true;
    }


    @Override
    public <V> void deleteEntity(Id<V> entityId)
    {
        // Ids are reduced to hash ids, so deletes by Id and by HashId land in the same set.
        deletes.add(entityId.hashId());
    }


    @Override
    public void deleteEntity(HashId hashId)
    {
        deletes.add(hashId);
    }


    @Override
    public <V> void putEntity(Entity<V> entity)
    {
        // An entity that is not a ContactProperty fails here with a ClassCastException, not later
        // at commit.
        puts.add((ContactProperty) entity);
    }


    @Override
    public <V> TreeEditor<V> subtreeEditor(Id<V> subId)
    {
        throw new IllegalArgumentException("Contacts have no sub-directories: " + subId);
    }


    @Override
    public void commit(String version, OnCommitCallback<Contact> callback) throws RemoteException, OperationApplicationException
    {
        // Checked once per commit. It chooses between updating the existing raw contact and
        // inserting a new one, or whether a delete has anything to remove.
        boolean exists = backend.contains(id);
        if (deleted)
        {
            // Deleting a contact the account lacks queues nothing, but the callback below still
            // runs.
            if (exists)
            {
                Operation delete = batchStart -> ContentProviderOperation.newDelete(rawContactUri(backend.contact(id).rowId())).build();
                operationsQueue.enqueue(new SimpleOperationsBatch(delete));
            }
        }
        else
        {
            List<Operation> operations = new ArrayList<>();
            List<ContactProperty> state = new ArrayList<>();
            SimpleEntityFactory entityFactory = new SimpleEntityFactory(client);
            // SYNC3 is put into this object at the end of commit, still before the batch is
            // enqueued. So the update or insert lambda that captured it carries the version, DIRTY
            // and SYNC3 together.
            ContentValues rawContact = new ContentValues();
            rawContact.put(RawContacts.SYNC1, version);
            // Clears the provider's dirty flag, so this write does not show up as a local change.
            rawContact.put(RawContacts.DIRTY, 0);
            // Hash ids of properties the contact will hold after commit. It is filled with kept
            // data rows first and then with accepted puts.
            Set<HashId> present = new HashSet<>();
            if (exists)
            {
                long rowId = backend.contact(id).rowId();
                // Each current data row is either deleted, because its property hash id is in
                // deletes, or kept and listed in state. Rows of unsynced kinds or with an empty
                // DATA1 give no property and are neither deleted nor listed.
                for (ContentValues row : new DataTable(client).rows(rowId))
                {
                    Optional<ContactProperty> property = entityFactory.property(row);
                    if (property.isPresent() && deletes.contains(property.value().id().hashId()))
                    {
                        // The data row id is read before the lambda is built, so the lambda holds
                        // only a long.
                        long dataId = row.getAsLong(Data._ID);
                        operations.add(batchStart -> ContentProviderOperation.newDelete(
                                ContentUris.withAppendedId(new SyncAdapterUri(Data.CONTENT_URI, account).value(), dataId)).build());
                    }
                    else if (property.isPresent())
                    {
                        state.add(property.value());
                        present.add(property.value().id().hashId());
                    }
                }
                // Inserted at index 0, so the raw contact update comes before the data deletes and
                // inserts of this batch.
                operations.add(0, batchStart -> ContentProviderOperation.newUpdate(rawContactUri(rowId)).withValues(rawContact).build());
            }
            else
            {
                // A new raw contact takes the contact id's text as SOURCE_ID.
                rawContact.put(RawContacts.SOURCE_ID, id.toString());
                // This insert is the only operation in the list at this point, so it is first in
                // the batch. The data inserts below read RAW_CONTACT_ID from the result at
                // batchStart, so nothing may be placed before it.
                operations.add(batchStart -> ContentProviderOperation.newInsert(new SyncAdapterUri(RawContacts.CONTENT_URI, account).value())
                        .withValues(rawContact).build());
            }
            for (ContactProperty property : puts)
            {
                // add returns false for a hash id already present, so a put matching a kept row or
                // an earlier put makes no row and no state entry. Example: with existing row X
                // kept, a put of X is skipped while a put of Y is inserted. If X was also marked
                // for deletion, its row is deleted and X is inserted again.
                if (present.add(property.id().hashId()))
                {
                    state.add(property);
                    // For a group membership, this may insert a missing group right away through
                    // the client, outside the queued batch.
                    ContentValues data = entityFactory.dataValues(account, property);
                    if (exists)
                    {
                        // An existing contact's data rows link to it by row id directly.
                        data.put(Data.RAW_CONTACT_ID, backend.contact(id).rowId());
                        operations.add(batchStart -> ContentProviderOperation.newInsert(new SyncAdapterUri(Data.CONTENT_URI, account).value())
                                .withValues(data).build());
                    }
                    else
                    {
                        // A new contact's row id is not known yet, so it is taken by back
                        // reference from the raw contact insert at batchStart.
                        operations.add(batchStart -> ContentProviderOperation.newInsert(new SyncAdapterUri(Data.CONTENT_URI, account).value())
                                .withValues(data).withValueBackReference(Data.RAW_CONTACT_ID, batchStart).build());
                    }
                }
            }
            // The state lists the kept rows first and then the inserted puts.
            rawContact.put(RawContacts.SYNC3, new PropertyState(state).toString());
            // One batch per commit, so the raw contact row and its data changes are enqueued
            // together. For an existing contact with no other changes, the batch holds just the
            // update.
            operationsQueue.enqueue(new SimpleOperationsBatch(operations));
        }
        if (callback != null)
        {
            // Reports this editor's id and the given version. Enqueuing is all that has happened
            // to the operations by now.
            callback.onCommit(id, version);
        }
    }


    private android.net.Uri rawContactUri(long rowId)
    {
        // Builds the raw contact row's URI from the SyncAdapterUri of RawContacts for this
        // account, appending the row id.
        return ContentUris.withAppendedId(new SyncAdapterUri(RawContacts.CONTENT_URI, account).value(), rowId);
    }
}
