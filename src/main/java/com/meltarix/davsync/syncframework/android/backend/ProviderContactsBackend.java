/*
 * Reads an account's synced raw contacts from the contacts provider through sync adapter queries,
 * and hands out an address book editor that shares the same client, account and sync state.
 * Contacts are found by SOURCE_ID. contains (for contact ids) and contact run a new query on every
 * call, while iterator collects all non-null SOURCE_IDs into a list up front. The RawContact that
 * contact returns captures the queried row's values once, but reads its properties from the data
 * table again each time. Provider read failures surface as IllegalStateException instead of
 * checked exceptions.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.contacts.AndroidAddressbookEditor;
import com.meltarix.davsync.syncframework.android.contacts.data.SimpleEntityFactory;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.Contact;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.Id;
import com.meltarix.davsync.syncframework.model.TreeEditor;
import com.meltarix.davsync.syncservice.carddav.CardDavSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.dmfs.android.syncstate.SyncState;


/**
 * The {@link ContactsBackend} of an account in the contacts provider; the sync token is kept in the sync state.
 */
public final class ProviderContactsBackend implements ContactsBackend
{
    private final ContentProviderClient client;
    private final Account account;
    /**
     * Used to read the sync token and passed on unchanged to every editor this backend creates.
     */
    private final SyncState syncState;


    public ProviderContactsBackend(ContentProviderClient client, Account account, SyncState syncState)
    {
        this.client = client;
        this.account = account;
        this.syncState = syncState;
    }


    @Override
    public String syncToken()
    {
        return syncState.get(CardDavSource.SYNC_TOKEN);
    }


    @Override
    public <V> boolean contains(Id<V> id)
    {
        // Ids of any other type return false without a query. For a contact id, its string form is
        // the SOURCE_ID, and one matching row is enough.
        return Contact.TYPE.equals(id.type()) && row(id.toString()).iterator().hasNext();
    }


    @Override
    public RawContact contact(Id<Contact> id)
    {
        // Rows are ordered by _ID, so if several raw contacts share the SOURCE_ID, the one with
        // the lowest _ID is used.
        Iterator<Row> rows = row(id.toString()).iterator();
        if (!rows.hasNext())
        {
            throw new NoSuchElementException("No raw contact " + id);
        }
        ContentValues values = rows.next().values();
        // The values are a snapshot of the row at lookup time. version() reads SYNC1 from this
        // snapshot and does not see later updates.
        long rowId = values.getAsLong(RawContacts._ID);
        return new RawContact()
        {
            @Override
            public Id<Contact> id()
            {
                return id;
            }


            @Override
            public long rowId()
            {
                return rowId;
            }


            @Override
            public String version()
            {
                return values.getAsString(RawContacts.SYNC1);
            }


            @Override
            public Iterable<ContactProperty> properties()
            {
                // Delegates on every call, so each iteration of the properties builds a new entity
                // factory and queries the data table again, with no caching.
                return ProviderContactsBackend.this.properties(rowId);
            }
        };
    }


    @Override
    public Iterable<ContactProperty> properties(long rawContactId)
    {
        try
        {
            return new SimpleEntityFactory(client).properties(new DataTable(client).rows(rawContactId));
        }
        catch (RemoteException e)
        {
            // The Iterable return type allows no checked exception, so the RemoteException is
            // wrapped in an unchecked one.
            throw new IllegalStateException("Can't read the data of raw contact " + rawContactId, e);
        }
    }


    @Override
    public TreeEditor<Addressbook> editor(OperationsQueue operationsQueue)
    {
        // Each call returns a new editor over this backend and the same client, account and sync
        // state, writing into the given queue.
        return new AndroidAddressbookEditor(this, client, account, syncState, operationsQueue);
    }


    @Override
    public Iterator<Id<Contact>> iterator()
    {
        List<Id<Contact>> ids = new ArrayList<>();
        // Raw contacts without a SOURCE_ID are left out, so the ids list only rows that carry one.
        for (Row row : new RawContactsQuery(client, account, RawContacts.SOURCE_ID + " is not null", null))
        {
            ids.add(new StringId<>(Contact.TYPE, row.values().getAsString(RawContacts.SOURCE_ID)));
        }
        // The list is complete before it is returned, so provider changes made during iteration do
        // not affect it.
        return ids.iterator();
    }


    private Iterable<Row> row(String sourceId)
    {
        // The SOURCE_ID is a bound selection argument. The query runs only when the returned
        // Iterable is iterated.
        return new RawContactsQuery(client, account, RawContacts.SOURCE_ID + " = ?", new String[] { sourceId });
    }
}
