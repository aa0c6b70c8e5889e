package com.meltarix.davsync.syncframework.android.backend;

import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.model.Id;


/**
 * A synced raw contact as the {@link ContactsBackend} reads it.
 */
public interface RawContact
{
    Id<Contact> id();

    long rowId();

    /**
     * The ETag of the vCard it was last synced with.
     */
    String version();

    Iterable<ContactProperty> properties();
}
