/*
 * Wraps one address book tree operation so that it can be run later as a transaction. On execute
 * it asks the backend for an editor bound to the stored operations queue and applies the operation
 * to that editor. Per the backend's editor contract, the writes land in the queue instead of going
 * to the provider here.
 */
package com.meltarix.davsync.syncframework.android.addressbook;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.meltarix.davsync.syncframework.android.backend.ContactsBackend;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.exceptions.EditorException;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncframework.model.TreeOperation;


/**
 * Applies one operation to the address book of a {@link ContactsBackend}; the writes are queued on the given queue.
 */
final class AddressbookTransaction implements Transaction<Addressbook>
{
    private final ContactsBackend contactsBackend;
    private final OperationsQueue operationsQueue;
    private final TreeOperation<Addressbook> operation;


    AddressbookTransaction(ContactsBackend contactsBackend, OperationsQueue operationsQueue, TreeOperation<Addressbook> operation)
    {
        this.contactsBackend = contactsBackend;
        this.operationsQueue = operationsQueue;
        this.operation = operation;
    }


    @Override
    public void execute() throws EditorException, RemoteException, OperationApplicationException
    {
        // Each call requests a new editor and applies the operation again, so executing the same
        // instance twice applies the operation twice to the same queue.
        operation.apply(contactsBackend.editor(operationsQueue));
    }
}
