/*
 * Builds the content URIs of the module's provider and names the table columns that callers and
 * the provider share. The authority comes from the package name and must be set by initBaseUris
 * before any URI is built. Every URI starts from the account's base URI and adds a path suffix
 * that the provider maps to a table, or to all tables for deletion. The base URI on its own is the
 * one that change notifications use.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db;

import android.content.Context;
import android.net.Uri;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;

/**
 * URIs and columns of the module's content provider. Every URI starts with the account, so that
 * one account's rows can be read, observed and wiped alone.
 */
public final class Contract {

    /**
     * Appended to the package name, so a package P gives the authority P.onlinestorage.
     */
    static final String AUTHORITY_SUFFIX = ".onlinestorage";

    static final String PATH_RESOURCE = "resource";

    static final String PATH_USERINFO_ACCOUNT = "userinfo/account";

    static final String PATH_ALL = "all";

    /**
     * Volatile so that a value set on one thread is seen by URI builders on any other thread.
     * Until it is set, getAuthority throws.
     */
    private static volatile String authority;

    private Contract() {
    }

    /**
     * The authority follows the app's package, as the manifest declares the provider under it.
     */
    public static void initBaseUris(Context context) {
        // Calling this again with the same package gives the same authority, so repeated calls are
        // harmless.
        authority = context.getPackageName() + AUTHORITY_SUFFIX;
    }

    public static String getAuthority() {
        if (authority == null) {
            throw new IllegalStateException("Contract.initBaseUris was not called");
        }
        return authority;
    }

    /**
     * The account id becomes the first path segment. The provider rejects this bare URI for data
     * calls, but uses it for notifying and observing every table of the account.
     */
    public static Uri getURI(AccountId accountId) {
        return new Uri.Builder().scheme("content").authority(getAuthority()).appendPath(accountId.getValue()).build();
    }

    public static Uri getBaseResourceUri(AccountId accountId) {
        return getURI(accountId).buildUpon().appendPath(PATH_RESOURCE).build();
    }

    public static Uri getUserinfoAccountUri(AccountId accountId) {
        // appendEncodedPath keeps the slash, so the URI gets the two segments userinfo and
        // account, which the provider joins back to match this path.
        return getURI(accountId).buildUpon().appendEncodedPath(PATH_USERINFO_ACCOUNT).build();
    }

    /**
     * Deleting this URI removes the rows of every table of the account.
     */
    public static Uri getAllTablesUri(AccountId accountId) {
        return getURI(accountId).buildUpon().appendPath(PATH_ALL).build();
    }

    /**
     * Column names of the resource table. ACCOUNT is filled by the provider from the URI, and
     * together with RESOURCE_URI it forms the primary key.
     */
    public static final class Resources {
        public static final String TABLE = "resource";
        public static final String ACCOUNT = "account";
        /**
         * Holds the resource id, and Resource reads it back as resourceId. PARENT_URI likewise
         * holds the parent's id, or "" for the root.
         */
        public static final String RESOURCE_URI = "resourceURI";
        public static final String PARENT_URI = "parentResourceURI";
        public static final String NAME = "name";
        public static final String NORMALIZED_NAME = "normalizedName";
        public static final String MIME_TYPE = "mimeType";
        public static final String RESOURCE_TYPE = "resourceType";
        public static final String ETAG = "eTag";
        /**
         * A non-null value marks the resource as synced when a Resource is built from a row.
         */
        public static final String SYNCED_ETAG = "syncedETag";
        public static final String DOWNLOAD_URI = "downloadURI";
        public static final String THUMBNAIL_URI = "thumbnailURI";
        public static final String SIZE = "size";
        public static final String CREATION_MILLIS = "creationMillis";
        public static final String MODIFICATION_MILLIS = "modificationMillis";
        public static final String SERVER_CREATION_MILLIS = "serverCreationMillis";
        public static final String CHILD_COUNT = "childCount";
        /**
         * Stored as an integer, where 0 means false and anything else means true. SHARE_EXPIRATION
         * defaults to -1 and SHARE_HAS_PIN to 0.
         */
        public static final String IS_SHARED = "isShared";
        public static final String SHARE_EXPIRATION = "shareExpirationMillis";
        public static final String SHARE_HAS_PIN = "shareHasPin";
        public static final String DESCRIPTION = "description";

        private Resources() {
        }
    }

    /**
     * Column names of the user info table. ACCOUNT is its primary key, so each account has at most
     * one row.
     */
    public static final class UserinfoAccount {
        public static final String TABLE = "userinfo_account";
        public static final String ACCOUNT = "account";
        public static final String OS_SERVICE_ID = "osServiceId";
        public static final String LOGIN_NAME = "loginName";
        public static final String USED_BYTES = "usedBytes";
        public static final String TOTAL_BYTES = "totalBytes";

        private UserinfoAccount() {
        }
    }
}
