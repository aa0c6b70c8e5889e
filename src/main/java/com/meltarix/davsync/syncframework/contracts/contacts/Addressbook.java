package com.meltarix.davsync.syncframework.contracts.contacts;

import com.meltarix.davsync.syncframework.defaults.DirectoryType;
import com.meltarix.davsync.syncframework.defaults.TypeId;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Type;


/**
 * The root of a contacts tree: the contacts of an account. Its version is the sync token of the server state it reflects.
 */
public interface Addressbook extends Directory<Addressbook>
{
    Type<Addressbook> TYPE = new DirectoryType<>("Addressbook");

    Id<Addressbook> ID = new TypeId<>(TYPE);
}
