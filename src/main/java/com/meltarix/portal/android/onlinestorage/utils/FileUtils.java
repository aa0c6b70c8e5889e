package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Context;

import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.SmartDriveFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

/**
 * Where the module keeps an account's files: downloaded copies in the app's cache (the system may
 * clear it), files kept available offline in the app's files, uploads waiting in the cache.
 */
public final class FileUtils {

    static final String MODULE_DIRECTORY = "onlinestorage";

    static final String UPLOAD_DIRECTORY = "upload";

    private FileUtils() {
    }

    public static File getResourceCacheDirectory(AccountId accountId) {
        return SmartDriveFileUtils.getUserCacheDirectory(new File(context().getCacheDir(), MODULE_DIRECTORY), accountId);
    }

    public static File getResourcePermanentDirectory(AccountId accountId) {
        return SmartDriveFileUtils.getUserPermanentDirectory(new File(context().getFilesDir(), MODULE_DIRECTORY), accountId);
    }

    public static File getCacheFile(AccountId accountId, Resource resource) {
        return new File(getResourceCacheDirectory(accountId), SmartDriveFileUtils.getFileName(resource));
    }

    /**
     * A file waiting for upload, named by the temporary resource id it is queued under.
     */
    public static File getCacheUploadFile(AccountId accountId, String tempResourceId, String extension) {
        String name = extension == null || extension.isEmpty() ? tempResourceId : tempResourceId + "." + extension;
        return new File(new File(getResourceCacheDirectory(accountId), UPLOAD_DIRECTORY), name);
    }

    /**
     * Deletes the file only if it is one of the account's waiting uploads; a user's own file that
     * was picked for upload stays.
     */
    public static void deleteFileIfItsTemporaryUpload(AccountId accountId, File file) {
        if (file == null) {
            return;
        }
        File uploads = new File(getResourceCacheDirectory(accountId), UPLOAD_DIRECTORY);
        try {
            if (file.getCanonicalPath().startsWith(uploads.getCanonicalPath() + File.separator)) {
                SmartDriveFileUtils.deleteIfExists(file);
            }
        } catch (IOException e) {
            Timber.w(e, "Could not resolve %s", file);
        }
    }

    /**
     * Deletes the account's cached, offline and waiting files with their folders.
     */
    public static void deleteAllFiles(AccountId accountId) {
        deleteRecursively(getResourceCacheDirectory(accountId));
        deleteRecursively(getResourcePermanentDirectory(accountId));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        SmartDriveFileUtils.deleteIfExists(file);
    }

    // Cloud 3
    /**
     * A file size as a transfer row shows it: bytes up to 1023, then one decimal in KB, MB, GB.
     */
    public static String getDisplaySize(Long size) {
        if (size == null || size < 0) {
            return "";
        }
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.getDefault(), "%.1f %sB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
    // end Cloud 3

    private static Context context() {
        return ComponentProvider.getApplicationComponent().getContext();
    }
}
