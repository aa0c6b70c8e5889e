// Stand-in for org.dmfs ContactsPal (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.contactspal.views;

import android.content.ContentProviderClient;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;

import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.Projection;
import org.dmfs.android.contentpal.Table;
import org.dmfs.android.contentpal.UriParams;
import org.dmfs.android.contentpal.View;
import org.dmfs.android.contentpal.views.BaseView;
import org.dmfs.jems.optional.Optional;


/**
 * The raw contacts of the contacts provider.
 */
public final class RawContacts implements View<ContactsContract.RawContacts>
{
    private final View<ContactsContract.RawContacts> delegate;


    public RawContacts(ContentProviderClient client)
    {
        this.delegate = new BaseView<>(client, ContactsContract.RawContacts.CONTENT_URI);
    }


    @Override
    public Cursor rows(UriParams uriParams, Projection<? super ContactsContract.RawContacts> projection,
                       Predicate<? super ContactsContract.RawContacts> predicate, Optional<String> sorting) throws RemoteException
    {
        return delegate.rows(uriParams, projection, predicate, sorting);
    }


    @Override
    public Table<ContactsContract.RawContacts> table()
    {
        return new org.dmfs.android.contactspal.tables.RawContacts();
    }
}
