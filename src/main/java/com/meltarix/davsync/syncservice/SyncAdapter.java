/*
 * Runs one sync of an account for the calendar or the contacts authority. onPerformSync picks the
 * matching pair of server and device sources and the matching sync state, loads that state and
 * passes everything to sync. sync exchanges the two change sets through apply, which has each
 * target directory turn a change set into transactions and executes them. Failures are not
 * rethrown: each is sorted into a SyncResult counter. The sync state is stored only at the very
 * end, so a failed run or one that a prepare step stops leaves it unstored.
 */
package com.meltarix.davsync.syncservice;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.meltarix.davsync.syncframework.caldav.backend.DavBackendException;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.Transaction;
import com.meltarix.davsync.syncservice.caldav.CalDavSource;
import com.meltarix.davsync.syncservice.caldav.CalendarContractSource;
import com.meltarix.davsync.syncservice.carddav.CardDavSource;
import com.meltarix.davsync.syncservice.carddav.ContactsContractSource;
import com.meltarix.davsync.syncservice.setup.AccountAuthorityConfig;

import org.dmfs.android.syncstate.BaseXmlSyncState;
import org.dmfs.android.syncstate.CalendarSyncState;
import org.dmfs.android.syncstate.ContactsSyncState;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.httpessentials.exceptions.UnauthorizedException;
import org.dmfs.xmlobjects.XmlContext;

import java.io.IOException;
import java.util.Iterator;

import timber.log.Timber;


/**
 * Syncs an authority of an account between the server (CalDAV for the calendar, CardDAV for the contacts) and the device: both sources are prepared, the
 * server's changes are applied to the device, then the device's changes to the server, then both commit.
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter
{
    /**
     * The keys the sync sources keep in the sync state.
     */
    public final static XmlContext XML_CONTEXT = new XmlContext();


    public SyncAdapter(Context context)
    {
        // The true makes the framework handle initialization requests itself, marking the account
        // syncable instead of calling onPerformSync.
        super(context, true);
    }


    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        Timber.v("Sync of account %s, authority %s", account.name, authority);
        boolean calendar = CalendarContract.AUTHORITY.equals(authority);
        // Any authority other than the calendar or the contacts ends the run as a database error,
        // before any state or config is built.
        if (!calendar && !ContactsContract.AUTHORITY.equals(authority))
        {
            Timber.e("No sync for authority %s", authority);
            syncResult.databaseError = true;
            return;
        }
        // The config is per authority, so the calendar and the contacts of one account can point
        // to different servers.
        AccountAuthorityConfig config = new AccountAuthorityConfig(AccountManager.get(getContext()), account, authority);
        BaseXmlSyncState<?> syncState = calendar
                ? new CalendarSyncState(getContext().getContentResolver(), account)
                : new ContactsSyncState(getContext().getContentResolver(), account);
        try
        {
            // This must come before sync: both sources receive this loaded state in prepare,
            // directory and changeSet.
            syncState.load(XML_CONTEXT);
            if (calendar)
            {
                sync(new CalDavSource(getContext(), config, account), new CalendarContractSource(provider, account), syncState, extras, syncResult);
            }
            else
            {
                sync(new CardDavSource(getContext(), config, account), new ContactsContractSource(provider, account), syncState, extras, syncResult);
            }
        }
        catch (DavBackendException e)
        {
            Timber.e(e, "Sync of %s failed", authority);
            // A backend failure caused by an unauthorized response counts as an authentication
            // error; every other backend failure counts as an I/O error.
            if (e.getCause() instanceof UnauthorizedException)
            {
                syncResult.stats.numAuthExceptions++;
            }
            else
            {
                syncResult.stats.numIoExceptions++;
            }
        }
        catch (IOException | ProtocolException | ProtocolError e)
        {
            Timber.e(e, "Sync of %s failed", authority);
            syncResult.stats.numIoExceptions++;
        }
        catch (Exception e)
        {
            Timber.e(e, "Sync of %s failed", authority);
            // Anything not caught above, including runtime errors from the sources or the state,
            // is reported as a database error, which the framework treats as a hard error.
            syncResult.databaseError = true;
        }
    }


    private <T> void sync(SyncSource<T> server, SyncSource<T> device, BaseXmlSyncState<?> syncState, Bundle extras, SyncResult syncResult)
            throws Exception
    {
        // If a source declines, the run ends quietly: when the server declines, the device is not
        // even prepared, and nothing is applied, committed or stored.
        if (!server.prepare(getContext(), syncState, extras, syncResult) || !device.prepare(getContext(), syncState, extras, syncResult))
        {
            return;
        }
        // server first: the device's commit callbacks are queued until device.commit(), so the server's view must not see them
        Directory<T> deviceDirectory = device.directory(syncState);
        // The server's changes are computed against the device tree, and that same tree turns them
        // into its own transactions.
        apply(server.changeSet(deviceDirectory, syncState), deviceDirectory);
        // The server tree is read only now, after the server's changes have gone into the device
        // directory.
        Directory<T> serverDirectory = server.directory(syncState);
        apply(device.changeSet(serverDirectory, syncState), serverDirectory);
        // The commits run only after both change sets have been applied; an exception in either
        // apply skips both commits and the store.
        server.commit();
        device.commit();
        // keeps what the sources noted, e.g. the contacts' sync token
        syncState.store();
    }


    private static <T> void apply(ChangeSet<T> changeSet, Directory<T> target) throws Exception
    {
        // The target, not the change set, decides how the transformation's operations become
        // transactions.
        Iterator<Transaction<T>> transactions = target.transactions(changeSet.treeTransformation());
        while (transactions.hasNext())
        {
            // Transactions run in iterator order; the first one that throws aborts the rest and
            // the whole sync.
            transactions.next().execute();
        }
    }
}
