/*
 * Mirrors server contacts into the Android contacts provider under one account. Every URI goes
 * through syncAdapter, which flags the caller as sync adapter and scopes the query to the
 * account's name and type. syncContacts looks up each contact's raw contact by source id, then
 * queues either a new raw contact or a delete of the existing one's data rows, followed by name,
 * email and phone rows. It applies everything in a single BatchOperation at the end. deleteContact
 * only queues onto a caller's batch and leaves execution to the caller.
 */
package com.meltarix.portal.k9ui.sync.contacts.platform;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.meltarix.portal.coms.rest.data.Contact;
import com.meltarix.portal.coms.rest.data.Contacts;

import java.util.HashSet;
import java.util.Set;

/**
 * Stores the contacts of the Coms contacts server as raw contacts of the account (SOURCE_ID = the contact's uri), written as its
 * sync adapter.
 */
public final class ContactManager {

    private ContactManager() {
    }

    public static Set<String> getAllContactSourceIds(ContentResolver resolver, Account account) {
        Set<String> sourceIds = new HashSet<>();
        try (Cursor cursor = resolver.query(syncAdapter(RawContacts.CONTENT_URI, account), new String[] { RawContacts.SOURCE_ID },
                RawContacts.SOURCE_ID + " is not null", null, null)) {
            // A null cursor leaves the set empty.
            while (cursor != null && cursor.moveToNext()) {
                sourceIds.add(cursor.getString(0));
            }
        }
        return sourceIds;
    }

    /**
     * Inserts the contacts the account lacks and replaces the name, emails and phone numbers of the others.
     */
    public static void syncContacts(Context context, Account account, Contacts contacts) {
        if (contacts == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        BatchOperation batch = new BatchOperation(resolver);
        for (Contact contact : contacts.getContact()) {
            long rawContactId = lookupRawContact(resolver, account, contact.getUri());
            // The size before adding is the position the raw contact insert will take, so its data
            // rows can back-reference it. Example: the first new contact with one email gives
            // operations 0 (raw contact) and 1 (email, back reference 0), and the next contact
            // starts at index 2.
            int rawContactIndex = batch.size();
            // lookupRawContact returns 0 when no raw contact has this uri as its source id.
            if (rawContactId == 0) {
                batch.add(ContentProviderOperation.newInsert(syncAdapter(RawContacts.CONTENT_URI, account))
                        .withValue(RawContacts.SOURCE_ID, contact.getUri())
                        .build());
            } else {
                // All data rows of the existing raw contact are deleted before the new ones are
                // queued, so emails or numbers gone from the server vanish locally; the delete
                // must stay ahead of the inserts.
                batch.add(ContentProviderOperation.newDelete(syncAdapter(Data.CONTENT_URI, account))
                        .withSelection(Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(rawContactId) })
                        .build());
            }
            // A contact with no display name gets no name row.
            if (contact.getDisplayName() != null) {
                batch.add(data(account, rawContactId, rawContactIndex, StructuredName.CONTENT_ITEM_TYPE, contact.getDisplayName()));
            }
            for (String email : contact.getEmails()) {
                batch.add(data(account, rawContactId, rawContactIndex, Email.CONTENT_ITEM_TYPE, email));
            }
            for (String phoneNumber : contact.getPhoneNumbers()) {
                batch.add(data(account, rawContactId, rawContactIndex, Phone.CONTENT_ITEM_TYPE, phoneNumber));
            }
        }
        // Lookups above read the provider as it was before this batch; nothing is written until
        // here, and a failing batch is only logged.
        batch.execute();
    }

    /**
     * The row id of the account's raw contact with the source id, 0 if there is none.
     */
    public static long lookupRawContact(ContentResolver resolver, Account account, String sourceId) {
        try (Cursor cursor = resolver.query(syncAdapter(RawContacts.CONTENT_URI, account), new String[] { RawContacts._ID },
                RawContacts.SOURCE_ID + " = ?", new String[] { sourceId }, null)) {
            // If several rows match, the first row's id is used.
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        }
    }

    public static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation) {
        // Uses the raw contact's id URI with only the sync-adapter flag and no account parameters;
        // nothing is deleted until the batch executes.
        batchOperation.add(ContentProviderOperation.newDelete(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId).buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                .build());
    }

    private static ContentProviderOperation data(Account account, long rawContactId, int rawContactIndex, String mimeType, String value) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(syncAdapter(Data.CONTENT_URI, account))
                .withValue(Data.MIMETYPE, mimeType)
                .withValue(Data.DATA1, value);
        // A new raw contact has no id yet (0), so the row points at it through the back reference;
        // otherwise the known id is written directly.
        return rawContactId == 0
                ? builder.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex).build()
                : builder.withValue(Data.RAW_CONTACT_ID, rawContactId).build();
    }

    private static Uri syncAdapter(Uri uri, Account account) {
        // The sync-adapter flag tells the provider the write comes from the account's sync
        // adapter; the account name and type tie the rows to this account.
        return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
                .build();
    }
}
