// Stand-in for org.dmfs android-syncstate (not served from Maven Central): the members the sync code calls.
package org.dmfs.android.syncstate;

import android.accounts.Account;
import android.content.ContentResolver;
import android.provider.CalendarContract;


/**
 * The sync state of an account in {@link CalendarContract.SyncState}.
 */
public class CalendarSyncState extends BaseXmlSyncState<CalendarContract.SyncState>
{
    public CalendarSyncState(ContentResolver resolver, Account account)
    {
        super(resolver, CalendarContract.SyncState.CONTENT_URI, account);
    }
}
