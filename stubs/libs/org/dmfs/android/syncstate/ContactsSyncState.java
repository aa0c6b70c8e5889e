// Stand-in for org.dmfs android-syncstate (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.syncstate;

import android.accounts.Account;
import android.content.ContentResolver;
import android.provider.ContactsContract;


/**
 * The sync state of an account in {@link ContactsContract.SyncState}.
 */
public class ContactsSyncState extends BaseXmlSyncState<ContactsContract.SyncState>
{
    public ContactsSyncState(ContentResolver resolver, Account account)
    {
        super(resolver, ContactsContract.SyncState.CONTENT_URI, account);
    }
}
