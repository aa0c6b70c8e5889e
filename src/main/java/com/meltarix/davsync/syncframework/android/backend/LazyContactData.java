/*
 * Holds one raw contact row and reads its properties from the data table on first demand, then
 * caches them. It can also produce a single write that stores the hash ids of those properties in
 * SYNC3 of the same row, which marks them as synced.
 */
package com.meltarix.davsync.syncframework.android.backend;

import android.content.ContentValues;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.davsync.syncframework.android.contacts.data.SimpleEntityFactory;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsBatch;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SingletonOperationsBatch;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;

import java.util.List;


/**
 * The properties of a raw contact, read from its data rows when first needed.
 */
public final class LazyContactData
{
    private final SimpleEntityFactory entityFactory;
    private final Row rawContact;
    private final DataTable dataTable;
    /**
     * Null until the first successful properties() call. It is never reset, so later changes to
     * the data rows are not seen by this instance.
     */
    private List<ContactProperty> properties;


    public LazyContactData(SimpleEntityFactory entityFactory, Row rawContact, DataTable dataTable)
    {
        this.entityFactory = entityFactory;
        this.rawContact = rawContact;
        this.dataTable = dataTable;
    }


    public List<ContactProperty> properties() throws RemoteException
    {
        if (properties == null)
        {
            // The row id comes from the _ID of the held row values. If rows() throws, the cache
            // stays null and the next call reads again.
            properties = entityFactory.properties(dataTable.rows(rawContact.values().getAsLong(RawContacts._ID)));
        }
        return properties;
    }


    /**
     * The write that records the current properties as the synced property state (SYNC3) of the raw contact.
     */
    public OperationsBatch acknowledgeOperations() throws RemoteException
    {
        ContentValues values = new ContentValues(1);
        // Goes through properties(), so this may trigger the first read. The stored value is the
        // comma-joined list of property hash ids.
        values.put(RawContacts.SYNC3, new PropertyState(properties()).toString());
        // The batch holds one operation: the raw contact row with only SYNC3 set.
        return new SingletonOperationsBatch(rawContact.withValues(values));
    }
}
