/*
 * Creates the provider-backed ContactsBackend for a fixed client and account, given the sync state
 * of a run.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.accounts.Account;
import android.content.ContentProviderClient;

import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;

import org.dmfs.android.syncstate.SyncState;


public final class SimpleContactsBackendFactory
{
    private final ContentProviderClient client;
    private final Account account;


    public SimpleContactsBackendFactory(ContentProviderClient client, Account account)
    {
        this.client = client;
        this.account = account;
    }


    /**
     * The backend of the account. Its writes go through the queue handed to {@link ContactsBackend#editor(OperationsQueue)}.
     */
    public ContactsBackend contactsBackend(SyncState syncState, OperationsQueue operationsQueue)
    {
        // Every call builds a new backend from the stored client and account and the given sync
        // state.
        return new ProviderContactsBackend(client, account, syncState);
    }
}
