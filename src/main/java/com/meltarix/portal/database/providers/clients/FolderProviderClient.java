package com.meltarix.portal.database.providers.clients;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.databind.JsonNode;
import com.meltarix.portal.android.database.MailProvider;
import com.meltarix.portal.database.orm.MailFolder;

import javax.inject.Inject;

import de.web.mobile.android.mail.R;

/**
 * The folder rows of the mail database. Folder types: 0 inbox, 1 drafts, 2 sent, 3 trash, 4 outbox,
 * 5 spam, 7 a user's own folder, 8 archive; the smart-inbox folders (9, 10, 12, 13, 14) are local only.
 */
public class FolderProviderClient {
    public static final int TYPE_OTHER = 7;
    private static final String[] SERVER_TYPES = {"INBOX", "DRAFTS", "SENT", "TRASH", "OUTBOX", "SPAM", null, null, "ARCHIVE"};
    // favorites, newsletters, general, conversations, social media
    private static final int[] SMART_INBOX_TYPES = {9, 10, 12, 13, 14};
    private static final int[] SMART_INBOX_NAMES = {R.string.favorites_category_title, R.string.newsletter_category_title,
            R.string.general_category_title, R.string.conversations_category_title, R.string.social_media_category_title};

    private final Context context;

    @Inject
    public FolderProviderClient(Context context) {
        this.context = context;
    }

    public static String[] getFolderProjection() {
        return new String[]{"_id", "account_id", "server_id", "name", "path", "type", "unread_count", "sync_enabled"};
    }

    public static int folderType(String serverType) {
        for (int type = 0; type < SERVER_TYPES.length; type++) {
            if (serverType.equals(SERVER_TYPES[type])) {
                return type;
            }
        }
        return TYPE_OTHER;
    }

    /**
     * Makes the account's folder rows those of the server's folder list ({folders:[{id, name, type,
     * synced}]}); folders gone from the server are deleted with their mails.
     */
    public void storeServerFolders(long accountId, JsonNode folderList) {
        StringBuilder kept = new StringBuilder("-1");
        for (JsonNode folder : folderList.path("folders")) {
            long serverId = folder.path("id").asLong();
            ContentValues values = new ContentValues();
            values.put("name", folder.path("name").asText());
            values.put("path", folder.path("name").asText());
            values.put("sorting_path", String.format("%02d", folderType(folder.path("type").asText())) + folder.path("name").asText());
            values.put("type", folderType(folder.path("type").asText()));
            values.put("sync_enabled", folder.path("synced").asBoolean(true));
            String[] args = {String.valueOf(accountId), String.valueOf(serverId)};
            if (context.getContentResolver().update(MailProvider.getFolderUri(context), values, "account_id = ? AND server_id = ?", args) == 0) {
                values.put("account_id", accountId);
                values.put("server_id", serverId);
                context.getContentResolver().insert(MailProvider.getFolderUri(context), values);
            }
            kept.append(',').append(serverId);
        }
        context.getContentResolver().delete(MailProvider.getFolderUri(context),
                "account_id = ? AND is_smart_inbox_virtual_folder = 0 AND server_id NOT IN (" + kept + ")",
                new String[]{String.valueOf(accountId)});
    }

    /**
     * Adds the account's Smart Inbox category folders that it lacks; they live on the device only.
     */
    public void createSmartInboxFolders(long accountId) {
        for (int i = 0; i < SMART_INBOX_TYPES.length; i++) {
            if (getMailFolderByType(accountId, SMART_INBOX_TYPES[i]) == null) {
                ContentValues values = new ContentValues();
                values.put("account_id", accountId);
                values.put("name", context.getString(SMART_INBOX_NAMES[i]));
                values.put("path", context.getString(SMART_INBOX_NAMES[i]));
                values.put("sorting_path", String.format("%02d", SMART_INBOX_TYPES[i]));
                values.put("type", SMART_INBOX_TYPES[i]);
                values.put("is_smart_inbox_virtual_folder", 1);
                context.getContentResolver().insert(MailProvider.getFolderUri(context), values);
            }
        }
    }

    /**
     * The local id of the account's folder with the server's id, -1 when it is not stored.
     */
    public long getFolderIdByServerId(long accountId, long serverId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), new String[]{"_id"},
                "account_id = ? AND server_id = ?", new String[]{String.valueOf(accountId), String.valueOf(serverId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * The account's folders of the type (the smart-inbox categories among them), "_id" first.
     */
    public Cursor getSpecificFolderForAccount(int type, long accountId) {
        return context.getContentResolver().query(MailProvider.getFolderUri(context), getFolderProjection(),
                "account_id = ? AND type = ?", new String[]{String.valueOf(accountId), String.valueOf(type)}, null);
    }

    /**
     * Null when no folder has the id.
     */
    public MailFolder getMailFolder(long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), getFolderProjection(),
                "_id = ?", new String[]{String.valueOf(folderId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? MailFolder.fromCursor(cursor) : null;
        }
    }

    /**
     * The folder's account id and server id, null when the folder is not stored.
     */
    public long[] getAccountAndServerId(long folderId) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context),
                new String[]{"account_id", "server_id"}, "_id = ?", new String[]{String.valueOf(folderId)}, null)) {
            return cursor != null && cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1)} : null;
        }
    }

    /**
     * Deletes the folder row; its mails and their attachments go with it.
     */
    public void deleteFolder(long folderId) {
        context.getContentResolver().delete(MailProvider.getFolderUri(context), "_id = ?", new String[]{String.valueOf(folderId)});
    }

    public void updateFolderSyncEnabled(long folderId, boolean syncEnabled) {
        ContentValues values = new ContentValues();
        values.put("sync_enabled", syncEnabled);
        context.getContentResolver().update(MailProvider.getFolderUri(context), values, "_id = ?",
                new String[]{String.valueOf(folderId)});
    }

    /**
     * The account's folder of the type (the first by sorting path), null when it has none.
     */
    public MailFolder getMailFolderByType(long accountId, int type) {
        return firstFolder("account_id = ? AND type = ?", String.valueOf(accountId), String.valueOf(type));
    }

    public void updateFolderCurrentlyRefreshing(long folderId, boolean refreshing) {
        ContentValues values = new ContentValues();
        values.put("currently_refreshing", refreshing);
        updateFolder(folderId, values);
    }

    public void updateFolderLastSync(long folderId, long millis) {
        ContentValues values = new ContentValues();
        values.put("last_sync", millis);
        // the drawer and the account's unread view read the folder's count of unread mails
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getMailUri(context), new String[]{"_id"},
                "folder_id = ? AND seen = 0 AND hidden = 0", new String[]{String.valueOf(folderId)}, null)) {
            values.put("unread_count", cursor == null ? 0 : cursor.getCount());
        }
        updateFolder(folderId, values);
    }

    private void updateFolder(long folderId, ContentValues values) {
        context.getContentResolver().update(MailProvider.getFolderUri(context), values, "_id = ?", new String[]{String.valueOf(folderId)});
    }

    private MailFolder firstFolder(String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(MailProvider.getFolderUri(context), getFolderProjection(),
                selection, args, "sorting_path")) {
            return cursor != null && cursor.moveToFirst() ? MailFolder.fromCursor(cursor) : null;
        }
    }

    /**
     * The date down to which the folder's mails are known to match the server's.
     */
    public void updateFolderSyncPointDate(long folderId, long millis) {
        ContentValues values = new ContentValues();
        values.put("sync_point_date", millis);
        updateFolder(folderId, values);
    }
}
