/*
 * Prepares the account's local contacts for a CardDAV sync and finishes group data after it.
 * prepare first normalizes raw contacts: it deletes unsynced deleted rows, assigns missing UIDs
 * and acknowledges missing property state. It then reconciles groups and halts the sync when too
 * many contacts are marked deleted. directory and changeSet build their backends on one shared
 * operations queue, which commit flushes before it fills in group titles. prepare commits its work
 * on its own local queue, so that queue is not shared with the other methods.
 */
package com.meltarix.davsync.syncservice.carddav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import com.meltarix.davsync.syncframework.android.addressbook.AndroidAddressbook;
import com.meltarix.davsync.syncframework.android.addressbook.AndroidAddressbookChangeSet;
import com.meltarix.davsync.syncframework.android.backend.DataTable;
import com.meltarix.davsync.syncframework.android.backend.LazyContactData;
import com.meltarix.davsync.syncframework.android.backend.LowLevelRawContactUpdate;
import com.meltarix.davsync.syncframework.android.backend.LowLevelRowUpdate;
import com.meltarix.davsync.syncframework.android.backend.RawContactsQuery;
import com.meltarix.davsync.syncframework.android.backend.RawContactsTable;
import com.meltarix.davsync.syncframework.android.backend.SimpleContactsBackendFactory;
import com.meltarix.davsync.syncframework.android.contacts.SimpleContactChangeSetFactory;
import com.meltarix.davsync.syncframework.android.contacts.data.SimpleEntityFactory;
import com.meltarix.davsync.syncframework.android.provideroperations.OperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.Row;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.BasicOperationsQueue;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SimpleOperationsBatch;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SingletonOperationsBatch;
import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SyncAdapterTable;
import com.meltarix.davsync.syncframework.contracts.contacts.Addressbook;
import com.meltarix.davsync.syncframework.contracts.contacts.GroupMembership;
import com.meltarix.davsync.syncframework.defaults.StringId;
import com.meltarix.davsync.syncframework.model.ChangeSet;
import com.meltarix.davsync.syncframework.model.Directory;
import com.meltarix.davsync.syncframework.model.HashId;
import com.meltarix.davsync.syncservice.SyncSource;
import com.meltarix.davsync.syncservice.utils.ShowTooManyDeletesProc;

import java.io.IOException;
import java.util.UUID;

import org.dmfs.android.contactspal.views.RawContacts;
import org.dmfs.android.contentpal.Predicate;
import org.dmfs.android.contentpal.operations.BulkDelete;
import org.dmfs.android.contentpal.predicates.EqArg;
import org.dmfs.android.contentpal.tools.RowCount;
import org.dmfs.android.contentpal.transactions.BaseTransaction;
import org.dmfs.android.contentpal.views.Synced;
import org.dmfs.android.syncstate.SyncState;
import org.dmfs.httpessentials.exceptions.ProtocolError;
import org.dmfs.httpessentials.exceptions.ProtocolException;
import org.dmfs.iterables.SingletonIterable;

import timber.log.Timber;

import static android.content.ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS;
import static android.content.ContentResolver.SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS;
import static java.lang.String.format;

public final class ContactsContractSource implements SyncSource<Addressbook> {

    /**
     * Matches raw contacts that have no source id and are flagged deleted, the rows prepare
     * removes outright.
     */
    private static final String TRANSIENT_CONTACTS_SELECTION = format("%s is null AND %s=1",
            ContactsContract.RawContacts.SOURCE_ID, ContactsContract.RawContacts.DELETED);

    /**
     * Matches any raw contact flagged deleted; used both for counting against the deletion
     * threshold and for discarding local deletions.
     */
    private static final Predicate<ContactsContract.RawContacts> DELETED_RAWCONTACTS_PREDICATE = new EqArg<>(
            ContactsContract.RawContacts.DELETED, 1);

    /**
     * Matches raw contacts whose SYNC2 column, which holds the UID, is null or empty.
     */
    private static final String NO_UID_CONTACTS_SELECTION = format("%1$s is null or %1$s == ''",
            ContactsContract.RawContacts.SYNC2);

    /**
     * Matches raw contacts that have a non-empty source id but a null or empty SYNC3 column.
     */
    private static final String NO_PROPERTY_STATE_CONTACTS_SELECTION = format(
            "%1$s is not null and %1$s !='' and (%2$s is null or %2$s == '')", ContactsContract.RawContacts.SOURCE_ID,
            ContactsContract.RawContacts.SYNC3);

    private final ContentProviderClient providerClient;
    private final Account account;
    /**
     * Shared by directory, changeSet and commit, so operations queued while syncing are only
     * applied when commit runs.
     */
    private final OperationsQueue operationsQueue;

    public ContactsContractSource(final ContentProviderClient providerClient, final Account account)
            throws RemoteException {
        this.providerClient = providerClient;
        this.account = account;
        this.operationsQueue = new BasicOperationsQueue(providerClient);
    }

    @Override
    public boolean prepare(Context applicationContext, SyncState state, Bundle extras, SyncResult result)
            throws ProtocolException, ProtocolError, IOException, RemoteException, OperationApplicationException {

        OperationsQueue operationsQueue = new BasicOperationsQueue(providerClient);

        // Each matching row gets its own delete batch.
        for (final Row transientContact : new RawContactsQuery(providerClient, account, TRANSIENT_CONTACTS_SELECTION,
                null)) {
            operationsQueue.enqueue(new SingletonOperationsBatch(transientContact.delete()));
        }

        for (final Row contactWithoutUid : new RawContactsQuery(providerClient, account, NO_UID_CONTACTS_SELECTION,
                null)) {
            // Writes a random UUID string into SYNC2, so every contact has a UID before the sync
            // reads it.
            final ContentValues values = new ContentValues(1);
            values.put(ContactsContract.RawContacts.SYNC2, UUID.randomUUID().toString());
            operationsQueue.enqueue(new SingletonOperationsBatch(contactWithoutUid.withValues(values)));
        }

        int batches = 0;
        final long startTime = System.currentTimeMillis();
        SimpleEntityFactory entityFactory = new SimpleEntityFactory(providerClient);
        final DataTable dataTable = new DataTable(providerClient);
        for (final Row noPropertyState : new RawContactsQuery(providerClient, account, NO_PROPERTY_STATE_CONTACTS_SELECTION,
                null)) {
            // Counts contacts rather than operations; the count is only logged together with the
            // elapsed time.
            batches++;
            operationsQueue.enqueue(new LazyContactData(entityFactory, noPropertyState, dataTable).acknowledgeOperations());
        }

        Timber.i("Updated property state of %d contacts in %d millis.", batches, System.currentTimeMillis() - startTime);

        // Applies the deletions, UID writes and acknowledgements before any group work and before
        // the deleted rows are counted below.
        operationsQueue.commit();

        final Uri groupsUri = Groups.CONTENT_URI;
        final String[] projection = { BaseColumns._ID, Groups.SOURCE_ID, Groups.TITLE,
                Groups.DIRTY, Groups.DELETED };
        final SyncAdapterTable groups = new SyncAdapterTable(providerClient, account, groupsUri, projection);
        // Selects groups that have no source id, a source id that differs from the title, or a
        // non-zero deleted flag.
        for (final Row group : groups.query(format("%s is null or %s!=%s or %s!=0", Groups.SOURCE_ID,
                Groups.SOURCE_ID, Groups.TITLE, Groups.DELETED), null, null)) {
            final long id = group.values().getAsLong(Groups._ID);
            // A null DELETED value fails this check, so such a group takes the delete branch.
            if (Integer.valueOf(0).equals(group.values().getAsInteger(Groups.DELETED))) {
                ContentValues groupValues = new ContentValues();
                // Makes the title the group's source id and clears the dirty flag, so a group
                // titled "Friends" with a null source id gets the source id "Friends".
                groupValues.put(Groups.SOURCE_ID, group.values().getAsString(Groups.TITLE));
                groupValues.put(Groups.DIRTY, 0);

                ContentValues dataValues = new ContentValues();
                dataValues.put(CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
                // The group update and the membership data update share one batch; the data update
                // rewrites GROUP_ROW_ID with the same id on every membership row that points to
                // this group.
                operationsQueue.enqueue(new SimpleOperationsBatch(group.withValues(groupValues),
                        new LowLevelRowUpdate(Data.CONTENT_URI, format("%s=? and %s=?", Data.MIMETYPE,
                                CommonDataKinds.GroupMembership.GROUP_ROW_ID), new String[] {
                        CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id) }, dataValues)));
            } else {
                // Hashes the group's source id the same way membership ids are hashed, so it can
                // be looked up in SYNC3.
                final HashId groupId = new StringId<>(GroupMembership.TYPE,
                        group.values().getAsString(Groups.SOURCE_ID)).hashId();
                ContentValues rawContactValues = new ContentValues();
                rawContactValues.put(ContactsContract.RawContacts.DIRTY, 1);
                // The doubled percent signs become literal wildcards, giving a SYNC3 like
                // '%<hash>%' match, so every raw contact whose SYNC3 contains the hash is marked
                // dirty in the same batch that deletes the group.
                operationsQueue.enqueue(new SimpleOperationsBatch(group.delete(), new LowLevelRawContactUpdate(account, format(
                        "%s like '%%%s%%'", ContactsContract.RawContacts.SYNC3, groupId.toString()),
                        null, rawContactValues)));
            }
        }
        operationsQueue.commit();

        // Counts only raw contacts of this account that are flagged deleted, after the transient
        // ones were removed above.
        final int deletedContactsCount = new RowCount<>(new Synced<>(account, new RawContacts(providerClient)),
                DELETED_RAWCONTACTS_PREDICATE).value();
        final String addressBook = "com.android.contacts";

        // The threshold is inclusive: 10 deleted contacts trigger the check, 9 do not.
        if (deletedContactsCount >= 10) {
            Timber.i("Too many deleted contacts: %s", deletedContactsCount);
            if (extras.getBoolean(SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, false)) {
                Timber.i("Overridden by user, proceeding with sync");
            } else if (extras.getBoolean(SYNC_EXTRAS_DISCARD_LOCAL_DELETIONS, false)) {
                Timber.i("Discarding local deletions");
                // Permanently removes this account's deleted raw contacts in one transaction, so
                // the server never sees those deletions.
                new BaseTransaction()

                        .with(new SingletonIterable<>(new BulkDelete<>(new org.dmfs.android.contentpal.tables.Synced<>(account,
                                new org.dmfs.android.contactspal.tables.RawContacts()), DELETED_RAWCONTACTS_PREDICATE)))

                        .commit(providerClient);

                // Clears the stored sync token after local deletions are discarded; the method
                // then falls through and returns true.
                state.set(CardDavSource.SYNC_TOKEN, null);
            } else {
                Timber.i("Notifying user");

                result.stats.numDeletes = deletedContactsCount;
                // A non-zero IO exception count makes SyncResult report a soft error, and
                // numDeletes carries the count.
                result.stats.numIoExceptions = 1;

                new ShowTooManyDeletesProc(addressBook, account, deletedContactsCount).process(applicationContext);

                // Returning false stops the sync after the user is notified, with no deletions
                // applied.
                return false;
            }
        }

        return true;
    }

    @Override
    public void commit() throws ProtocolException, ProtocolError, IOException, RemoteException,
            OperationApplicationException {
        // Applies the operations queued through directory and changeSet first, so groups created
        // during the sync exist before the title query below.
        operationsQueue.commit();

        final Uri groupsUri = Groups.CONTENT_URI;
        final String[] projection = { BaseColumns._ID, Groups.SOURCE_ID, Groups.TITLE };
        final SyncAdapterTable groups = new SyncAdapterTable(providerClient, account, groupsUri, projection);
        // Fills in each group with a null title by copying its source id into the title and
        // marking the group visible.
        for (final Row group : groups.query(format("%s is null", Groups.TITLE), null, null)) {
            ContentValues groupValues = new ContentValues();
            groupValues.put(Groups.TITLE, group.values().getAsString(Groups.SOURCE_ID));
            groupValues.put(Groups.GROUP_VISIBLE, 1);
            operationsQueue.enqueue(new SingletonOperationsBatch(group.withValues(groupValues)));
        }

        operationsQueue.commit();
    }

    @Override
    public Directory<Addressbook> directory(SyncState state) throws ProtocolException, ProtocolError, IOException,
            RemoteException {
        // The backend and the addressbook share the field queue, so their changes wait for commit.
        return new AndroidAddressbook(
                new SimpleContactsBackendFactory(providerClient, account).contactsBackend(state, operationsQueue),
                operationsQueue);
    }

    @Override
    public ChangeSet<Addressbook> changeSet(Directory<Addressbook> directory, SyncState state) throws RemoteException {
        // Uses a fresh backend built on the same shared queue as directory.
        return new AndroidAddressbookChangeSet(new RawContactsTable(providerClient, account),
                new SimpleContactChangeSetFactory(new SimpleContactsBackendFactory(providerClient, account)
                        .contactsBackend(state, operationsQueue), operationsQueue));
    }
}
