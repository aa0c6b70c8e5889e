package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util;

import android.database.Cursor;
import android.os.Environment;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

import timber.log.Timber;

public class SmartDriveFileUtils {

    /**
     * Every cache and offline file name is built from this separator, so changing it orphans files
     * already on disk. It is public and not final, so any code can reassign it at runtime.
     */
    public static String ETAG_SPLITTER = "___";

    /**
     * Caches one directory per account. The base location passed on the first lookup wins; later
     * calls for the same account return the cached File even if given another base. These HashMaps
     * are not synchronized.
     */
    private static final Map<AccountId, File> sUserPermanentDirectories = new HashMap<>();
    private static final Map<AccountId, File> sUserCacheDirectories = new HashMap<>();
    /**
     * Matches a UUID only as a whole path segment with slashes on both sides, e.g.
     * "/…/0a1b2c3d-0000-1111-2222-333344445555/x".
     */
    private static final Pattern UUID_PATTERN = Pattern.compile("/[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}/");

    private SmartDriveFileUtils() {
    }

    /**
     * Deprecated method to locate offline files.
     *
     * @param storageLocation the base storage Location
     * @param accountId accountId
     * @param resource file resource
     * @return the absolute path to a offline file
     */
    @Deprecated
    public static File getOfflineFile(File storageLocation, AccountId accountId, Resource resource) {
        return new File(getUserPermanentDirectory(storageLocation, accountId),
                getFileName(resource));
    }

    /**
     * Deprecated method to locate offline files.
     *
     * @param storageLocation the base storage Location
     * @param accountId accountId
     * @param cursor cursor
     * @return the absolute path to a offline file
     */
    @Deprecated
    public static File getOfflineFile(File storageLocation, AccountId accountId, Cursor cursor) {
        return getOfflineFile(storageLocation, accountId, new Resource(cursor));
    }

    /**
     * Builds the legacy offline file name from the resource id and the file extension.
     *
     * @param resource the resource to analyse
     * @return the deprecated file name
     */
    @Deprecated
    public static String getDeprecatedOfflineFileName(Resource resource) {
        String fileExtension = FilenameUtils.getExtension(resource.getName());
        // Example: resource id "42" with name "photo.jpg" gives "42.jpg". The ETag is not part of
        // the name, so every version of a resource maps to the same file.
        return String.format("%s.%s",
                resource.getResourceId(),
                fileExtension);
    }

    /**
     * Generate a file name for a given resource.
     *
     * @param resource resource
     * @return filename
     */
    public static String getFileName(Resource resource) {
        String fileExtension = FilenameUtils.getExtension(resource.getName());
        // Example: id "42", ETag "7", name "photo.jpg" gives "42___7.jpg". A name without an
        // extension yields an empty extension, so the result ends with a dot, e.g. "42___7.".
        return String.format("%s%s%s.%s",
                resource.getResourceId(),
                ETAG_SPLITTER,
                resource.getETag(),
                fileExtension);
    }

    /**
     * Provides the absolute path to a cache file in the local filesystem.
     *
     * @param cacheLocation the base cache Location
     * @param accountId accountId
     * @param resource the resource for this cache location
     * @return Absolute path which points to the related file
     */
    public static File getCacheFile(File cacheLocation, AccountId accountId, Resource resource) {
        return new File(getUserCacheDirectory(cacheLocation, accountId), getFileName(resource));
    }

    /**
     * Provides the absolute path to the cache directory of a specific user.
     * If the directory does not yet exist, this directory will be created.
     *
     * @param cacheLocation the base cache Location
     * @param accountId the accountId of a user
     * @return Absolute path to the users cache directory
     */
    public static File getUserCacheDirectory(File cacheLocation, AccountId accountId) {
        File usersDirectory = sUserCacheDirectories.get(accountId);
        if (usersDirectory == null) {
            // cacheLocation is only read on the first call for this account.
            usersDirectory = new File(cacheLocation + "/" + accountId.getValue());
            createDirectoryIfNeeded(usersDirectory);
            // The entry is cached even if createDirectoryIfNeeded failed to create the directory,
            // so the directory is not retried on later calls.
            sUserCacheDirectories.put(accountId, usersDirectory);
        }
        return usersDirectory;
    }

    /**
     * Provides the absolute path to the permanent offline directory of a specific user.
     * If the directory does not yet exist, this directory will be created.
     *
     * @param offlineLocation the base location for offline files
     * @param accountId the accountId of a user
     * @return Absolute path to the users permanent offline directory
     */
    public static File getUserPermanentDirectory(File offlineLocation, AccountId accountId) {
        File usersDirectory = sUserPermanentDirectories.get(accountId);
        if (usersDirectory == null) {
            usersDirectory = new File(offlineLocation + "/" + accountId.getValue());

            createDirectoryIfNeeded(usersDirectory);

            sUserPermanentDirectories.put(accountId, usersDirectory);
        }
        return usersDirectory;
    }

    /**
     * Deletes the file on the given path from the local filesystem.
     *
     * @param file File to delete
     * @return True, if successful, otherwise False
     */
    public static boolean delete(File file) {
        // Throws IllegalArgumentException before anything is removed if the path is outside the
        // allowed locations.
        assertFileInInternalDirectoryOrInDownloads(file);
        return file.delete();
    }

    /**
     * Deletes the given file object if it exists.
     *
     * @param file file to delete
     */
    public static void deleteIfExists(File file) {
        assertFileInInternalDirectoryOrInDownloads(file);

        // A null file is accepted here and ignored. A failed delete is only logged, not reported
        // to the caller.
        if (file != null && file.exists()) {
            if (!file.delete()) {
                Timber.e("Failed to delete file: %s", file);
            }
        }
    }

    /**
     * Passes without throwing for a null file or an empty path. It also passes if the path
     * contains ".mail", ".onlinestorage" or a UUID segment, lies under a known account directory,
     * or lies under the public Downloads directory. All of these are substring tests on the
     * absolute path.
     */
    private static void assertFileInInternalDirectoryOrInDownloads(File gonne) {
        if (gonne != null) {
            final String absolutePath = gonne.getAbsolutePath();
            if (!absolutePath.isEmpty()
                    && !absolutePath.contains(".mail")
                    && !absolutePath.contains(".onlinestorage")
                    && !UUID_PATTERN.matcher(absolutePath).find()
                    && !isFileInAppDirectories(gonne)
                    && !isFileInDownloadDirectory(gonne)) {
                throw new IllegalArgumentException("Trying to delete a file not from internal app storage or in download directory: " + absolutePath);
            }
        }
    }

    /**
     * Only directories already resolved through getUserPermanentDirectory or getUserCacheDirectory
     * in this process count. While both maps are empty, this always returns false.
     */
    private static boolean isFileInAppDirectories(File gonne) {
        for (File file : sUserPermanentDirectories.values()) {
            if (isSubDirectory(file, gonne)) {
                return true;
            }
        }
        for (File file : sUserCacheDirectories.values()) {
            if (isSubDirectory(file, gonne)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFileInDownloadDirectory(File gonne) {
        return isSubDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), gonne);
    }

    private static boolean isSubDirectory(File directory, File file) {
        // The trailing separator keeps "/a/b" from matching "/a/bc/f" and excludes the directory
        // itself. contains() accepts the directory path anywhere in the file path, not just as a
        // prefix.
        return file.getAbsolutePath().contains(directory.getAbsolutePath() + File.separator);
    }

    /**
     * Creates the directory on the given path in the local filesystem if it's not already existing.
     *
     * @param file File object to create directory
     */
    public static void createDirectoryIfNeeded(File file) {
        if (!file.exists()) {
            // Failure is only logged. Callers get no signal and must not assume the directory
            // exists.
            if (!file.mkdirs()){
                Timber.e("Creation of directory failed: %s", file);
            }
        }
    }
}
