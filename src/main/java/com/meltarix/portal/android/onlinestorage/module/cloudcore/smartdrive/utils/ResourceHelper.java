/*
 * Reads and writes one account's resource rows through the ContentResolver, matched on the
 * resource id and parent id columns. The instance methods use the context's resolver for lookups,
 * child listings, share queries and clearing sync marks. The static methods take a resolver and do
 * the writes. store updates a row or inserts it, replaceChildren stores a listing and deletes rows
 * no longer in it, and delete removes a resource and the rows directly below it. Names are
 * compared in a normalized form, and a prefix marks ids of files not yet uploaded.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.meltarix.portal.android.lib.util.Optional;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract.Resources;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Locale;
import java.util.UUID;

/**
 * Reads and writes resources in the module's content provider.
 */
public class ResourceHelper {

    /**
     * Ids of files not yet uploaded start with this prefix.
     */
    public static final String TEMP_RESOURCE_PREFIX = "temp_";

    /**
     * Source of the ContentResolver for the instance methods.
     */
    private final Context context;

    public ResourceHelper(Context context) {
        this.context = context;
    }

    public Resource getResourceById(String resourceId, AccountId accountId) {
        // A null id or account returns null without any query.
        if (resourceId == null || accountId == null) {
            return null;
        }
        List<Resource> resources = query(context.getContentResolver(), accountId, Resources.RESOURCE_URI + " = ?", new String[]{resourceId}, null);
        // If several rows share the id, only the first one returned counts.
        return resources.isEmpty() ? null : resources.get(0);
    }

    public Optional<Resource> getResourceByIdSafe(String resourceId, AccountId accountId) {
        Resource resource = getResourceById(resourceId, accountId);
        // Turns getResourceById's null into an empty Optional.
        return resource == null ? Optional.empty() : Optional.of(resource);
    }

    /**
     * The stored children of a folder in the given order, as the listing shows them.
     */
    public List<Resource> getChildren(AccountId accountId, String parentId, SortOrder sortOrder) {
        String value = sortOrder.getValue();
        // A value ending in "-d" sorts descending on what comes before those two characters. For
        // example, a 16-character value ending in "-d" keeps its first 14 characters as the
        // column. Any other value is the column itself, sorted ascending.
        boolean descending = value.endsWith("-d");
        String column = descending ? value.substring(0, value.length() - 2) : value;
        // Sorting by name uses the normalized name, so upper and lower case and composed or
        // decomposed accents sort together.
        if (Resources.NAME.equals(column)) {
            column = Resources.NORMALIZED_NAME;
        }
        return query(context.getContentResolver(), accountId, Resources.PARENT_URI + " = ?", new String[]{parentId},
                column + (descending ? " DESC" : " ASC"));
    }

    /**
     * Shares that never expire (-1) or expire after now, by expiration.
     */
    public List<Resource> queryAllActiveShares(AccountId accountId, ContentResolver contentResolver) {
        // now is read once per call, and a row expiring exactly now does not count as active.
        return query(contentResolver, accountId, Resources.IS_SHARED + " = 1 AND (" + Resources.SHARE_EXPIRATION + " < 0 OR "
                + Resources.SHARE_EXPIRATION + " > ?)", new String[]{String.valueOf(System.currentTimeMillis())}, Resources.SHARE_EXPIRATION);
    }

    public List<Resource> queryAllExpiredShares(AccountId accountId, ContentResolver contentResolver) {
        // Counts only set expirations from 0 up to and including now, ordered by expiration.
        return query(contentResolver, accountId, Resources.IS_SHARED + " = 1 AND " + Resources.SHARE_EXPIRATION + " >= 0 AND "
                + Resources.SHARE_EXPIRATION + " <= ?", new String[]{String.valueOf(System.currentTimeMillis())}, Resources.SHARE_EXPIRATION);
    }

    public void removeAllResourceSyncedStatus(AccountId accountId) {
        ContentValues values = new ContentValues();
        // Clears SYNCED_ETAG on every row of the account; the null selection matches all rows.
        values.putNull(Resources.SYNCED_ETAG);
        context.getContentResolver().update(Contract.getBaseResourceUri(accountId), values, null, null);
    }

    private static List<Resource> query(ContentResolver contentResolver, AccountId accountId, String selection, String[] arguments, String order) {
        List<Resource> resources = new ArrayList<>();
        // A null cursor gives an empty list. try-with-resources closes the cursor even if building
        // a Resource throws.
        try (Cursor cursor = contentResolver.query(Contract.getBaseResourceUri(accountId), null, selection, arguments, order)) {
            while (cursor != null && cursor.moveToNext()) {
                resources.add(new Resource(cursor));
            }
        }
        return resources;
    }

    /**
     * Stores a resource as the server describes it; its local synced state stays.
     */
    public static void store(ContentResolver contentResolver, AccountId accountId, Resource resource) {
        ContentValues values = toContentValues(resource);
        Uri uri = Contract.getBaseResourceUri(accountId);
        // An update count of 0 means no row has this id yet, so the row is inserted. Otherwise,
        // columns that are not in the values, like the synced eTag, keep their contents.
        if (contentResolver.update(uri, values, Resources.RESOURCE_URI + " = ?", new String[]{resource.getResourceId()}) == 0) {
            contentResolver.insert(uri, values);
        }
    }

    /**
     * Makes the stored children of a folder those given: others below it are removed.
     */
    public static void replaceChildren(ContentResolver contentResolver, AccountId accountId, String parentId, List<Resource> children) {
        Set<String> kept = new HashSet<>();
        // Each child is stored first, so new or moved children already carry this parent when the
        // listing below is read. A duplicate child is simply stored twice.
        for (Resource child : children) {
            store(contentResolver, accountId, child);
            kept.add(child.getResourceId());
        }
        Uri uri = Contract.getBaseResourceUri(accountId);
        List<String> gone = new ArrayList<>();
        // Only ids are read. They are collected first and deleted after the cursor is closed.
        try (Cursor cursor = contentResolver.query(uri, new String[]{Resources.RESOURCE_URI}, Resources.PARENT_URI + " = ?",
                new String[]{parentId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String id = cursor.getString(0);
                // Null ids are skipped. With an empty children list, every stored child ends up in
                // gone.
                if (id != null && !kept.contains(id)) {
                    gone.add(id);
                }
            }
        }
        for (String id : gone) {
            // Matches on parent and id, so a row with the same id under another parent is kept.
            contentResolver.delete(uri, Resources.PARENT_URI + " = ? AND " + Resources.RESOURCE_URI + " = ?", new String[]{parentId, id});
        }
    }

    public static void update(ContentResolver contentResolver, AccountId accountId, String resourceId, ContentValues values) {
        // Changes only the given columns of rows with this id; if no row matches, nothing changes.
        contentResolver.update(Contract.getBaseResourceUri(accountId), values, Resources.RESOURCE_URI + " = ?", new String[]{resourceId});
    }

    public static void delete(ContentResolver contentResolver, AccountId accountId, String resourceId) {
        // Removes the resource row and the rows whose parent is this id, one level deep.
        contentResolver.delete(Contract.getBaseResourceUri(accountId), Resources.RESOURCE_URI + " = ? OR " + Resources.PARENT_URI + " = ?",
                new String[]{resourceId, resourceId});
    }

    /**
     * Column values for store. Booleans become 1 or 0, matching the "= 1" in the share queries.
     * The synced eTag is absent, so store never touches it.
     */
    static ContentValues toContentValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put(Resources.RESOURCE_URI, resource.getResourceId());
        values.put(Resources.PARENT_URI, resource.getParentResourceId());
        values.put(Resources.NAME, resource.getName());
        values.put(Resources.NORMALIZED_NAME, resource.getNormalizedName());
        values.put(Resources.MIME_TYPE, resource.getMimeType());
        values.put(Resources.RESOURCE_TYPE, resource.getResourceType().getValue());
        values.put(Resources.ETAG, resource.getETag());
        values.put(Resources.DOWNLOAD_URI, resource.getDownloadUri());
        values.put(Resources.THUMBNAIL_URI, resource.getThumbnailUri());
        values.put(Resources.SIZE, resource.getSize());
        values.put(Resources.CREATION_MILLIS, resource.getCreationMillis());
        values.put(Resources.MODIFICATION_MILLIS, resource.getModificationMillis());
        values.put(Resources.SERVER_CREATION_MILLIS, resource.getServerCreationMillis());
        values.put(Resources.CHILD_COUNT, resource.getChildCount());
        values.put(Resources.IS_SHARED, resource.isShared() ? 1 : 0);
        values.put(Resources.SHARE_EXPIRATION, resource.getShareExpirationDateMillis());
        values.put(Resources.SHARE_HAS_PIN, resource.getHasSharePin() ? 1 : 0);
        values.put(Resources.DESCRIPTION, resource.getDescription());
        return values;
    }

    /**
     * A sibling (not the resource itself) of the same name, case ignored, is a conflict.
     */
    public static boolean hasNameConflictsExcludingSelf(ContentResolver contentResolver, String parentId, String resourceId, String name, AccountId accountId) {
        // The name passes through normalizeFileName, so it matches rows whose stored normalized
        // name has the same form. The "!=" condition leaves out the resource's own row, and with
        // no match the result is false.
        try (Cursor cursor = contentResolver.query(Contract.getBaseResourceUri(accountId), new String[]{Resources.RESOURCE_URI},
                Resources.PARENT_URI + " = ? AND " + Resources.NORMALIZED_NAME + " = ? AND " + Resources.RESOURCE_URI + " != ?",
                new String[]{parentId, normalizeFileName(name), resourceId}, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }

    /**
     * Records that the local copy has the content of eTag (null: no local copy).
     */
    public static void markResourceSyncedStatus(ContentResolver contentResolver, String resourceId, String eTag, AccountId accountId) {
        ContentValues values = new ContentValues();
        // A null eTag is stored as a null value.
        values.put(Resources.SYNCED_ETAG, eTag);
        update(contentResolver, accountId, resourceId, values);
    }

    /**
     * The form names are compared and sorted by: composed and lower case.
     */
    public static String normalizeFileName(String name) {
        // NFC joins decomposed characters, e.g. e plus a combining acute accent becomes one é.
        // Lower-casing in the root locale then gives the same result on every device, and null
        // becomes an empty string.
        return name == null ? "" : Normalizer.normalize(name, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }

    public static String getNameFromFilePath(String path) {
        // With no slash lastIndexOf gives -1, so the whole string comes back. "a/b.jpg" gives
        // "b.jpg", and a trailing slash gives an empty name.
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The same source file always gets the same temporary id.
     */
    public static String getTempResourceId(File file) {
        // nameUUIDFromBytes hashes the UTF-8 bytes of the absolute path into a name-based UUID, so
        // the id depends on that path alone.
        return TEMP_RESOURCE_PREFIX + UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isTempResource(String resourceId) {
        // A null id is never temporary.
        return resourceId != null && resourceId.startsWith(TEMP_RESOURCE_PREFIX);
    }

    public static String getDisplayNameByUri(ContentResolver contentResolver, Uri uri) {
        try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Uses the provider's display name when the cursor has one that is not null.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        // Otherwise falls back to the last path segment; a null path yields an empty string.
        return getNameFromFilePath(uri.getPath());
    }
}
