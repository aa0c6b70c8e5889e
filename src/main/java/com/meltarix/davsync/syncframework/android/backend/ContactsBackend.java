package com.meltarix.davsync.syncframework.android.backend;

import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeEditor;


/**
 * The synced raw contacts of an account in the contacts provider, iterated by their {@link Contact} ids (their SOURCE_IDs).
 */
public interface ContactsBackend extends Iterable<Id<Contact>>
{
    /**
     * The sync token of the server state the contacts reflect, {@code null} before the first sync.
     */
    String syncToken();

    <V> boolean contains(Id<V> id);

    RawContact contact(Id<Contact> id);

    /**
     * The properties the data rows of the given raw contact hold now.
     */
    Iterable<ContactProperty> properties(long rawContactId);

    /**
     * An editor of the address book that queues its writes on the given queue.
     */
    TreeEditor<Addressbook> editor(OperationsQueue operationsQueue);
}
