/*
 * Turns one raw contact row of the contacts provider into an operation on the address book that
 * pushes that contact's local change through an address book editor. DELETED and SOURCE_ID pick
 * one of three cases: a deleted row never stored on the other side, a deleted stored row, or a
 * changed row. The commit callbacks write the result back through the shared operations queue. A
 * committed delete removes the row. A committed update stores the committed id as SOURCE_ID, the
 * version, the property state, and clears DIRTY.
 */
package com.meltarix.davsync.syncframework.android.contacts;

import android.content.ContentValues;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.meltarix.davsync.syncframework.android.backend.ContactsBackend;
import com.meltarix.davsync.syncframework.android.backend.PropertyState;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SingletonOperationsBatch;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.OnCommitCallback;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncframework.model.TreeOperation;


/**
 * Makes the operation that carries the change of one raw contact to the other side, and writes the result back to the row when the
 * other side commits it: the new SOURCE_ID, version and property state of a stored contact, the removal of a deleted one.
 */
public final class SimpleContactChangeSetFactory
{
    private final ContactsBackend contactsBackend;
    private final OperationsQueue operationsQueue;


    public SimpleContactChangeSetFactory(ContactsBackend contactsBackend, OperationsQueue operationsQueue)
    {
        this.contactsBackend = contactsBackend;
        this.operationsQueue = operationsQueue;
    }


    public TreeOperation<Addressbook> operation(Row rawContact)
    {
        ContentValues values = rawContact.values();
        String sourceId = values.getAsString(RawContacts.SOURCE_ID);
        // DELETED is compared with 1, so a null or any other value counts as not deleted.
        boolean deleted = Integer.valueOf(1).equals(values.getAsInteger(RawContacts.DELETED));
        if (deleted && sourceId == null)
        {
            // never stored on the other side, so it is only removed here
            return editor -> operationsQueue.enqueue(new SingletonOperationsBatch(rawContact.delete()));
        }
        // A row without SOURCE_ID gets an id built from SYNC2 plus ".vcf". For example, SYNC2
        // "a1b2" gives "a1b2.vcf", and a null SYNC2 gives "null.vcf".
        Id<Contact> id = new StringId<>(Contact.TYPE, sourceId == null ? values.getAsString(RawContacts.SYNC2) + ".vcf" : sourceId);
        String version = values.getAsString(RawContacts.SYNC1);
        // A stored contact is deleted on the other side first. The local row is only removed in
        // the callback after that commit.
        if (deleted)
        {
            return editor ->
            {
                TreeEditor<Contact> contact = editor.subtreeEditor(id);
                contact.delete();
                contact.commit(version, new OnCommitCallback.OnCommit<>(
                        (committedId, committedVersion) -> operationsQueue.enqueue(new SingletonOperationsBatch(rawContact.delete()))));
            };
        }
        return editor ->
        {
            // Properties are read when the operation runs, not when it is made. The same Iterable
            // feeds the puts, the removal check and the state written back.
            Iterable<ContactProperty> properties = contactsBackend.properties(values.getAsLong(RawContacts._ID));
            TreeEditor<Contact> contact = editor.subtreeEditor(id);
            for (ContactProperty property : properties)
            {
                contact.putEntity(property);
            }
            // SYNC3 holds the property state of the last sync. The hash ids that missingIn returns
            // for the current properties are deleted on the other side.
            for (HashId removed : new PropertyState(values.getAsString(RawContacts.SYNC3)).missingIn(properties))
            {
                contact.deleteEntity(removed);
            }
            // An empty or null SYNC1 is passed as null, so a contact not yet synced commits
            // without a version.
            contact.commit(TextUtils.isEmpty(version) ? null : version, new OnCommitCallback.OnCommit<>(
                    (committedId, committedVersion) ->
                    {
                        ContentValues synced = new ContentValues();
                        // Storing the committed id as SOURCE_ID makes the next change of this row
                        // take the stored-contact path.
                        synced.put(RawContacts.SOURCE_ID, committedId.toString());
                        synced.put(RawContacts.SYNC1, committedVersion);
                        // The state written back is built from the properties read at the start of
                        // this operation.
                        synced.put(RawContacts.SYNC3, new PropertyState(properties).toString());
                        synced.put(RawContacts.DIRTY, 0);
                        operationsQueue.enqueue(new SingletonOperationsBatch(rawContact.withValues(synced)));
                    }));
        };
    }
}
