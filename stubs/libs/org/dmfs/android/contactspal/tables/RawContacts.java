// Stand-in for org.dmfs ContactsPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.contactspal.tables;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.tables.BaseTable;


/**
 * The raw contacts table of the contacts provider.
 */
public final class RawContacts implements Table<ContactsContract.RawContacts>
{
    private final Table<ContactsContract.RawContacts> delegate = new BaseTable<>(ContactsContract.RawContacts.CONTENT_URI);


    @Override
    public ContentProviderOperation.Builder insertOperation(UriParams uriParams)
    {
        return delegate.insertOperation(uriParams);
    }


    @Override
    public ContentProviderOperation.Builder updateOperation(UriParams uriParams)
    {
        return delegate.updateOperation(uriParams);
    }


    @Override
    public ContentProviderOperation.Builder deleteOperation(UriParams uriParams)
    {
        return delegate.deleteOperation(uriParams);
    }
}
