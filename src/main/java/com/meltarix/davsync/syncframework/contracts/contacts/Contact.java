package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * A contact, named by the name of its vCard resource in the address book, with its {@link ContactProperty} entities. Its version is
 * the ETag of the vCard.
 */
public interface Contact extends Directory<Contact>
{
    Type<Contact> TYPE = new DirectoryType<>("Contact");
}
