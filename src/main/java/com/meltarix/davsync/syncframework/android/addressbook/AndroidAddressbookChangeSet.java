/*
 * Turns the raw contacts of an account that are flagged DIRTY or DELETED into a stream of address
 * book tree operations. Each changed row is handed to the change set factory, which builds the
 * operation for it. The resulting iterator is wrapped as the transformation of the Addressbook
 * root.
 */
package com.meltarix.davsync.syncframework.android.addressbook;

import com.meltarix.davsync.syncframework.android.backend.RawContactsTable;
import com.meltarix.davsync.syncframework.android.contacts.SimpleContactChangeSetFactory;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeTransformation;

import org.dmfs.jems.iterator.decorators.Mapped;


/**
 * The changes of the device's address book: one operation per raw contact added, changed or deleted since the last sync.
 */
public final class AndroidAddressbookChangeSet implements ChangeSet<Addressbook>
{
    private final RawContactsTable rawContacts;
    private final SimpleContactChangeSetFactory changeSetFactory;


    public AndroidAddressbookChangeSet(RawContactsTable rawContacts, SimpleContactChangeSetFactory changeSetFactory)
    {
        this.rawContacts = rawContacts;
        this.changeSetFactory = changeSetFactory;
    }


    @Override
    public Id<Addressbook> id()
    {
        return Addressbook.ID;
    }


    @Override
    public TreeTransformation<Addressbook> treeTransformation()
    {
        // Calling iterator() here starts a new raw contact query on every call, and a provider
        // failure surfaces as IllegalStateException at this point. Mapped converts each row to an
        // operation only as the iterator is advanced.
        return new TreeTransformation.DelegatingTreeTransformation<>(new Mapped<>(changeSetFactory::operation, rawContacts.changed().iterator()));
    }
}
