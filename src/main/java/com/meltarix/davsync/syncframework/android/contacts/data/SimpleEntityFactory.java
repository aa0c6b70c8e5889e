/*
 * Converts between contacts data rows and ContactProperty values for five data kinds: structured
 * name, phone, email, note and group membership. Only MIMETYPE and DATA1 are mapped in either
 * direction; other data columns play no part. Group memberships differ: the data row holds a group
 * row id while the property holds that group's SOURCE_ID. So reading queries the groups table for
 * the source id, and writing looks the group up by source id and inserts it when absent. These
 * queries and the insert go straight through the provider client when called, not through a queued
 * batch.
 */
package com.meltarix.davsync.syncframework.android.contacts.data;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.meltarix.davsync.syncframework.android.provideroperations.defaults.SyncAdapterUri;
import com.meltarix.davsync.syncframework.contracts.contacts.BasicContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.ContactProperty;
import com.meltarix.davsync.syncframework.contracts.contacts.GroupMembership;
import com.meltarix.davsync.syncframework.model.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dmfs.jems.optional.Optional;
import org.dmfs.jems.optional.elementary.Absent;
import org.dmfs.jems.optional.elementary.Present;


/**
 * Turns data rows into {@link ContactProperty} entities and back. A group membership row refers to its group by row id, the
 * property by the group's SOURCE_ID.
 */
public final class SimpleEntityFactory
{
    /**
     * Keys are MIME types and values are property kinds. Insertion order is kept, so dataValues
     * always walks the kinds in this order.
     */
    private final static Map<String, Type<ContactProperty>> KINDS = new LinkedHashMap<>();

    static
    {
        KINDS.put(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, ContactProperty.NAME);
        KINDS.put(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactProperty.PHONE);
        KINDS.put(CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactProperty.EMAIL);
        KINDS.put(CommonDataKinds.Note.CONTENT_ITEM_TYPE, ContactProperty.NOTE);
        KINDS.put(CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.TYPE);
    }

    private final ContentProviderClient client;


    public SimpleEntityFactory(ContentProviderClient client)
    {
        this.client = client;
    }


    /**
     * Rows that give no property are skipped, so the list can be shorter than the input.
     */
    public List<ContactProperty> properties(Iterable<ContentValues> dataRows) throws RemoteException
    {
        List<ContactProperty> properties = new ArrayList<>();
        for (ContentValues row : dataRows)
        {
            Optional<ContactProperty> property = property(row);
            if (property.isPresent())
            {
                properties.add(property.value());
            }
        }
        return properties;
    }


    /**
     * The property of a data row (MIMETYPE, DATA1); absent for kinds that are not synced and for empty values.
     */
    public Optional<ContactProperty> property(ContentValues dataRow) throws RemoteException
    {
        // A missing or unknown MIMETYPE gives a null kind, and such rows become Absent.
        Type<ContactProperty> kind = KINDS.get(dataRow.getAsString(Data.MIMETYPE));
        String value = dataRow.getAsString(Data.DATA1);
        if (kind == null || TextUtils.isEmpty(value))
        {
            return new Absent<>();
        }
        if (kind == GroupMembership.TYPE)
        {
            // DATA1 of a membership row is parsed as a group row id, so a non-numeric value throws
            // NumberFormatException.
            try (Cursor cursor = client.query(ContentUris.withAppendedId(Groups.CONTENT_URI, Long.parseLong(value)), new String[] { Groups.SOURCE_ID },
                    null, null, null))
            {
                // A group that is gone, or that has no SOURCE_ID yet, gives Absent, so such a
                // membership is not synced.
                if (cursor == null || !cursor.moveToFirst() || cursor.isNull(0))
                {
                    return new Absent<>();
                }
                value = cursor.getString(0);
            }
        }
        return new Present<>(new BasicContactProperty(kind, value));
    }


    /**
     * The MIMETYPE and DATA1 of the data row of a property. A group that the account lacks is created (untitled, as sync adapter),
     * so that it gets its title after the sync.
     */
    public ContentValues dataValues(Account account, ContactProperty property) throws RemoteException
    {
        ContentValues values = new ContentValues();
        for (Map.Entry<String, Type<ContactProperty>> kind : KINDS.entrySet())
        {
            // The loop does not stop at a match. Each kind appears once in KINDS, so at most one
            // MIMETYPE is put, and none for a kind not listed.
            if (kind.getValue().equals(property.kind()))
            {
                values.put(Data.MIMETYPE, kind.getKey());
            }
        }
        // Example: a membership property with value "g1" becomes DATA1 "42" when group row 42 has
        // SOURCE_ID "g1". Every other kind stores its value unchanged.
        values.put(Data.DATA1, property.kind() == GroupMembership.TYPE ? String.valueOf(groupId(account, property.value())) : property.value());
        return values;
    }


    private long groupId(Account account, String sourceId) throws RemoteException
    {
        Uri groups = new SyncAdapterUri(Groups.CONTENT_URI, account).value();
        // Looks the group up by SOURCE_ID through the account's sync adapter URI. The first
        // matching row is used.
        try (Cursor cursor = client.query(groups, new String[] { Groups._ID }, Groups.SOURCE_ID + " = ?", new String[] { sourceId }, null))
        {
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getLong(0);
            }
        }
        ContentValues group = new ContentValues();
        group.put(Groups.SOURCE_ID, sourceId);
        // The insert takes effect at once, and the new group's row id is parsed from the returned
        // URI.
        return ContentUris.parseId(client.insert(groups, group));
    }
}
