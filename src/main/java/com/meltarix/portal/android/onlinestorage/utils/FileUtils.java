package com.meltarix.portal.android.onlinestorage.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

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

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The largest unit (0 bytes, 1 KB, 2 MB, ...) of which the size holds at least one, at most maxOrdinal.
     */
    public static int getSizeUnitOrdinal(long size, int maxOrdinal) {
        int ordinal = 0;
        while (ordinal < maxOrdinal && ordinal < UNITS.length - 1 && size >= 1024L << (10 * ordinal)) {
            ordinal++;
        }
        return ordinal;
    }

    public static int normalizeForUnit(long size, int unitOrdinal) {
        return (int) (size >> (10 * unitOrdinal));
    }

    public static String unitOrdinalToString(int unitOrdinal) {
        return UNITS[unitOrdinal];
    }

    /**
     * The resource's MIME type, or, when the system would not know it, the one its file name's
     * extension stands for.
     */
    public static String tryGettingSystemSupportedMimeType(Context context, String mimeType, String name) {
        MimeTypeMap map = MimeTypeMap.getSingleton();
        if (mimeType != null && map.hasMimeType(mimeType)) {
            return mimeType;
        }
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String byExtension = dot < 0 ? null : map.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return byExtension != null ? byExtension : mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * The downloaded copy of the resource's current version, kept offline or in the cache; null
     * when there is none.
     */
    public static File getFileForUri(AccountId accountId, Resource resource) {
        File permanent = new File(getResourcePermanentDirectory(accountId), SmartDriveFileUtils.getFileName(resource));
        if (permanent.exists()) {
            return permanent;
        }
        File cached = getCacheFile(accountId, resource);
        return cached.exists() ? cached : null;
    }

    public static boolean canHandleMimeType(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setType(mimeType);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    private static Context context() {
        return ComponentProvider.getApplicationComponent().getContext();
    }
}
