/*
 * Presents the contacts of a ContactsBackend as an Addressbook tree, in which each contact is a
 * directory and the addressbook itself holds no entities. Reads go straight to the backend: the
 * version is its sync token, and membership and iteration use its contact ids. Changes arrive as a
 * TreeTransformation, and each of its operations becomes an AddressbookTransaction that shares the
 * backend and the single OperationsQueue given here.
 */
package com.meltarix.davsync.syncframework.android.addressbook;

import com.meltarix.davsync.syncframework.android.backend.ContactsBackend;
import com.meltarix.davsync.syncframework.android.contacts.AndroidContactDirectory;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Entity;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeOperation;
import com.meltarix.davsync.syncframework.model.TreeTransformation;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.Iterator;

import org.dmfs.iterators.EmptyIterator;
import org.dmfs.jems.function.Function;
import org.dmfs.jems.iterator.decorators.Mapped;

/**
 * An implementation of {@link Addressbook} on top of a {@link ContactsBackend}.
 */
public final class AndroidAddressbook implements Addressbook {
    private final ContactsBackend contactsBackend;
    /**
     * Shared by every transaction this addressbook creates.
     */
    private final OperationsQueue operationsQueue;

    public AndroidAddressbook(ContactsBackend contactsBackend, OperationsQueue operationsQueue) {
        this.contactsBackend = contactsBackend;
        this.operationsQueue = operationsQueue;
    }

    @Override
    public String version() {
        return contactsBackend.syncToken();
    }

    @Override
    public <V> boolean contains(Id<V> id) {
        return contactsBackend.contains(id);
    }

    @Override
    public <V> Entity<V> entity(Id<V> id) {
        // Contacts can only be reached as directories, so no id resolves to an entity here.
        throw new UnsupportedOperationException("Entities are not supported by Addressbooks");
    }

    @Override
    public <V> Iterator<Entity<V>> entities(Type<V> type) {
        // Matches entity(): the addressbook level never yields entities, whatever the type.
        return EmptyIterator.instance();
    }

    @Override
    public <V> Directory<V> directory(Id<V> id) {
        // Only Contact ids are accepted; any other type fails at once instead of being passed to
        // the backend.
        if (!Contact.TYPE.equals(id.type())) {
            throw new IllegalArgumentException(String.format("Ids of type %s are not supported by AndroidAddressbook", id.type().toString()));
        }
        // The raw casts are needed because the check above narrows V to Contact only at run time.
        return (Directory<V>) new AndroidContactDirectory(contactsBackend.contact((Id) id));
    }

    @Override
    public <V> Iterator<? extends Directory<V>> directories(Type<V> type) {
        if (!Contact.TYPE.equals(type)) {
            return EmptyIterator.instance();
        }
        // Each backend id is wrapped in an AndroidContactDirectory as the iterator reaches it; the
        // raw cast widens the result to the generic signature.
        return (Iterator) new org.dmfs.jems.iterator.decorators.Mapped<>(new Function<Id<Contact>, AndroidContactDirectory>() {
            @Override
            public AndroidContactDirectory value(Id<Contact> id) {
                return new AndroidContactDirectory(contactsBackend.contact(id));
            }
        }, contactsBackend.iterator());
    }

    @Override
    public Iterator<Transaction<Addressbook>> transactions(TreeTransformation<Addressbook> transformation) {
        return new org.dmfs.jems.iterator.decorators.Mapped<>(new Function<TreeOperation<Addressbook>, Transaction<Addressbook>>() {
            @Override
            public Transaction<Addressbook> value(TreeOperation<Addressbook> operation) {
                return new AddressbookTransaction(contactsBackend, operationsQueue, operation);
            }
        }, transformation);
    }

    @Override
    public Iterator<Id<?>> iterator() {
        // Passes each contact id through unchanged; the mapping only widens Id<Contact> to Id<?>.
        return new org.dmfs.jems.iterator.decorators.Mapped<>(new Function<Id<Contact>, Id<?>>() {
            @Override
            public Id<?> value(Id<Contact> id) {
                return id;
            }
        }, contactsBackend.iterator());
    }

    @Override
    public Id<Addressbook> id() {
        return Addressbook.ID;
    }
}
