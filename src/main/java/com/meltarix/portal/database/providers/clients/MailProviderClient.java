package com.meltarix.portal.database.providers.clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.core.restmail.sync.VirtualMailItem;
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderQueryProvider;
import com.meltarix.portal.database.orm.Mail;
import com.meltarix.portal.database.orm.MailFolder;
import com.meltarix.portal.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The mail rows of the mail database.
 */
public class MailProviderClient {
    private final Context context;

    @Inject
    public MailProviderClient(Context context) {
        this.context = context;
    }

    /**
     * Stores the mail of the folder with the uid, or updates the stored one; its row id.
     */
    public long storeMail(long folderId, String uid, ContentValues values) {
        String[] args = {String.valueOf(folderId), uid};
        if (context.getContentResolver().update(MailProvider.getMailUri(context), values, "folder_id = ? AND uid = ?", args) == 0) {
            ContentValues row = new ContentValues(values);
            row.put("folder_id", folderId);
            row.put("uid", uid);
            return Long.parseLong(context.getContentResolver().insert(MailProvider.getMailUri(context), row).getLastPathSegment());
        }
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"_id"},
                "folder_id = ? AND uid = ?", args, null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * The date up to which the folder's mails were synced, null when it never was.
     */
    public Long getSyncPointDateMillis(long accountId, long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), new String[]{"sync_point_date"},
                "account_id = ? AND _id = ?", new String[]{String.valueOf(accountId), String.valueOf(folderId)}, null)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        }
    }

    public void notifyMailTableChanged() {
        context.getContentResolver().notifyChange(MailProvider.getMailUri(context), null);
        context.getContentResolver().notifyChange(MailProvider.getMailExtendedViewUri(context), null);
    }

    public Cursor getMail(long mailId, String[] projection) {
        return context.getContentResolver().query(MailProvider.getMailUri(context), projection, "_id = ?",
                new String[]{String.valueOf(mailId)}, null);
    }

    /**
     * The mail with its folder's type, name and server id and its account's uuid (account_uid).
     */
    public Cursor getMailExtended(long mailId, String[] projection) {
        return context.getContentResolver().query(MailProvider.getMailExtendedViewUri(context), projection, "_id = ?",
                new String[]{String.valueOf(mailId)}, null);
    }

    public void updateMail(long mailId, ContentValues values) {
        context.getContentResolver().update(MailProvider.getMailUri(context), values, "_id = ?",
                new String[]{String.valueOf(mailId)});
    }

    /**
     * The uids of the folder's mails without a preview text, by row id.
     */
    public java.util.Map<Long, String> getMailUidsWithoutPreview(long folderId) {
        java.util.Map<Long, String> uids = new java.util.LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"_id", "uid"},
                "folder_id = ? AND preview IS NULL", new String[]{String.valueOf(folderId)}, "internal_date DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                uids.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        return uids;
    }

    /**
     * The folder's mail with the uid, null when it is not stored.
     */
    public Mail getMail(long folderId, String uid, String[] unusedProjection) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), Mail.PROJECTION,
                "folder_id = ? AND uid = ?", new String[]{String.valueOf(folderId), uid}, null)) {
            return cursor != null && cursor.moveToFirst() ? Mail.fromCursor(cursor) : null;
        }
    }

    /**
     * Deletes the mails with these uids from all folders, virtual folders showing them included.
     */
    public void deleteMailsByUuid(String[] uids) {
        for (String uid : uids) {
            context.getContentResolver().delete(MailProvider.getMailUri(context), "uid = ?", new String[]{uid});
        }
    }

    /**
     * The mails a virtual (smart-inbox) folder shows, newest first: those its filter selects.
     */
    public List<VirtualMailItem> getVirtualMailItems(long virtualFolderId) {
        return getVirtualMailItemsWithOffset(virtualFolderId, 0);
    }

    /**
     * As getVirtualMailItems, less the first offset ones.
     */
    public List<VirtualMailItem> getVirtualMailItemsWithOffset(long virtualFolderId, int offset) {
        List<VirtualMailItem> items = new ArrayList<>();
        MailFolder folder = new FolderProviderClient(context).getMailFolder(virtualFolderId);
        VirtualFolderQueryProvider.VirtualFolderQuery query = folder == null ? null : new VirtualFolderQueryProvider(
                () -> ComponentProvider.getApplicationComponent().getFeatureManager()).getFolderQuery(folder.getType(),
                VirtualFolderQueryProvider.VirtualFolderDataSource.DATABASE, folder.getAccountId());
        if (query == null) {
            return items;
        }
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailExtendedViewUri(context),
                new String[]{"uid", "synced"}, query.getSelection(), query.getSelectionArgs().toArray(new String[0]),
                "internal_date DESC LIMIT -1 OFFSET " + Math.max(offset, 0))) {
            while (cursor != null && cursor.moveToNext()) {
                items.add(new VirtualMailItem(cursor.getString(0), cursor.getInt(1) != 0));
            }
        }
        return items;
    }

    /**
     * Marks whether the mail's folder sync has seen it; the last flag tells the lists at once.
     */
    public void updateMailSyncedState(long mailId, boolean synced, boolean seenBySync, boolean notify) {
        ContentValues values = new ContentValues();
        values.put("synced", synced && seenBySync);
        updateMail(mailId, values);
        if (notify) {
            notifyMailTableChanged();
        }
    }

    public void updateMailSyncState(long mailId, int syncState) {
        ContentValues values = new ContentValues();
        values.put("sync_state", syncState);
        updateMail(mailId, values);
    }

    /**
     * The folder's uids with their dates, of the mails no older than the date.
     */
    public java.util.Map<String, Long> getMailUidsByDate(long folderId, long oldestDate) {
        java.util.Map<String, Long> uids = new java.util.LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"uid", "internal_date"},
                "folder_id = ? AND internal_date >= ?", new String[]{String.valueOf(folderId), String.valueOf(oldestDate)},
                "internal_date DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                uids.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        return uids;
    }

    /**
     * The drafts written on the device (uid "K9LOCAL:...") that still wait for their upload.
     */
    public List<Mail> getUnsyncedDraftMails() {
        List<Mail> drafts = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailExtendedViewUri(context), Mail.PROJECTION,
                "type = ? AND sync_state = ? AND uid LIKE ?", new String[]{"1", "0", "K9LOCAL:%"}, "internal_date DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                drafts.add(Mail.fromCursor(cursor));
            }
        }
        return drafts;
    }

    public void deleteMailsOfFolder(long folderId, List<String> uids) {
        for (String uid : uids) {
            context.getContentResolver().delete(MailProvider.getMailUri(context), "folder_id = ? AND uid = ?",
                    new String[]{String.valueOf(folderId), uid});
        }
    }
}
