package com.meltarix.portal.android.onlinestorage.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.CurrentTime;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.CDashCalculatorInputStream;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.file.CDashResult;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util.SmartDriveFileUtils;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ResourceHelper;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.UploadFile;
import com.meltarix.portal.android.onlinestorage.transfer.Source;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownServiceException;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class FileImportHelper {

    /**
     * Read buffer size, used only by the drain loop in `calculateFileCDash`.
     */
    private final static int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Supplies the fallback timestamp for content Uris and the numeric prefix used by
     * `copyToTemporaryFileFromUri`.
     */
    private final CurrentTime currentTime;

    @Inject
    public FileImportHelper(CurrentTime currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Any scheme other than file or content, for example http, ends in `FileNotFoundException`.
     */
    public UploadFile copyToInternalStorage(final Context context, final AccountId accountId, final Uri inputUri) throws IOException {

        // Built from the Uri path for both schemes. For a content Uri it is not a readable file:
        // only its name and temp resource id are used.
        File inputFile = new File(inputUri.getPath());
        UploadFile targetFile;
        String scheme = inputUri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            targetFile = copyToInternalStorageSchemeFile(accountId, inputFile);
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            targetFile = copyToInternalStorageSchemeContent(context, accountId, inputUri, inputFile);
        } else {
            throw new FileNotFoundException("Uri scheme unknown");
        }
        return targetFile;
    }

    /**
     * At the moment this code is "almost" duplicate of copyToInternalStorageSchemeContent().
     */
    private UploadFile copyToInternalStorageSchemeFile(final AccountId accountId, final File inputFile) throws IOException {
        String displayedName = ResourceHelper.getNameFromFilePath(inputFile.getPath());
        File targetFile = null;
        CDashResult calculatedCDash;
        // The cache file first takes the source's modification time; `doCopyFile` sets it again
        // after copying.
        targetFile = createFileInUploadCache(accountId, inputFile, displayedName, inputFile.lastModified());
        if (targetFile == null) {
            throw new IOException("Failed to createFileInUploadCache()");
        }

        try {
            calculatedCDash = copyFile(inputFile, targetFile);
        } catch (NoSuchAlgorithmException e) {
            Timber.d(e, "no such algorithm");
            // `UnknownServiceException` is an `IOException`, so the method's throws clause stays
            // `IOException` only.
            throw new UnknownServiceException("NoSuchAlgorithmException during MessageDigest.getInstance(\"MD5\")");
        } catch (IOException ex) {
            Timber.w(ex, "We got IOException while copying file. Maybe we are out of space");
            // Removes the partial cache copy so a failed copy leaves no half-written upload
            // behind.
            FileUtils.deleteFileIfItsTemporaryUpload(accountId, targetFile);
            throw ex;
        } finally {
            // Runs on success and on failure, so a source that counts as a temporary upload is
            // consumed whatever the outcome.
            FileUtils.deleteFileIfItsTemporaryUpload(accountId, inputFile);
        }

        return new UploadFile(targetFile, displayedName, calculatedCDash);
    }


    private UploadFile copyToInternalStorageSchemeContent(final Context context, final AccountId accountId, final Uri inputUri, final File targetFile) throws IOException {
        Cursor cursor = null;
        File cachedTargetFile = null;
        try {
            // Fallback display name is the last segment of the Uri path, used when the provider
            // gives no usable name.
            String displayedName = targetFile.getName();
            long fileTimestamp = currentTime.getMillis();
            cursor = context.getContentResolver().query(inputUri, null, null, null, null);
            // A null or empty cursor keeps both fallbacks: the path name and the current time.
            if (cursor != null && cursor.moveToFirst()) {
                int displayNameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayNameColumnIndex != -1) {
                    // `getName` strips any directory part, e.g. "a/b/photo.jpg" gives "photo.jpg".
                    // The checks below also reject empty, "." and "..", so the name cannot point
                    // outside the file itself.
                    String providedName = FilenameUtils.getName(cursor.getString(displayNameColumnIndex));
                    if (providedName != null && !providedName.isEmpty()
                            && !".".equals(providedName) && !"..".equals(providedName)) {
                        displayedName = providedName;
                    }
                }

                int dateModifiedColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                if (dateModifiedColumnIndex != -1) {
                    // MediaStore keeps seconds; setLastModified takes milliseconds
                    fileTimestamp = cursor.getLong(dateModifiedColumnIndex) * 1000L;
                } else {
                    fileTimestamp = currentTime.getMillis();
                }
            }


            // The cache file exists before the stream is opened, so an `IOException` from
            // `openInputStream` is caught below and deletes it.
            cachedTargetFile = createFileInUploadCache(accountId, targetFile, displayedName, fileTimestamp);
            InputStream inputStream = context.getContentResolver().openInputStream(inputUri);

            if (inputStream == null) {
                throw new IllegalArgumentException("This format of uri is not supported");
            }

            // The stream overload closes `inputStream` itself.
            CDashResult calculatedCDash = copyFile(inputStream, cachedTargetFile);

            return new UploadFile(cachedTargetFile, displayedName, calculatedCDash);
        } catch (NoSuchAlgorithmException e) {
            Timber.d(e, "no such algorithm");
            throw new UnknownServiceException("NoSuchAlgorithmException during MessageDigest.getInstance(\"SHA1\")");
        } catch (IOException ex) {
            Timber.w(ex, "We got IOException while copying file. Maybe we are out of space");
            if (cachedTargetFile != null) {
                FileUtils.deleteFileIfItsTemporaryUpload(accountId, cachedTargetFile);
            }
            throw ex;
        } finally {
            // Closes the cursor on every path, including the early return above.
            Io.closeQuietly(cursor);
        }


    }

    /**
     * The 4194304 argument is passed straight to the calculator. `copyInputStreamToFile` creates
     * or overwrites the target and reads to the end. `finalizeCalculation` must run after all
     * bytes are read and before `getCDashResult`.
     */
    @NonNull
    private CDashResult copyFile(InputStream in, File targetFile) throws NoSuchAlgorithmException, IOException {
        CDashCalculatorInputStream calculationIn = null;
        try {
            calculationIn = new CDashCalculatorInputStream(in, 4194304);
            org.apache.commons.io.FileUtils.copyInputStreamToFile(calculationIn, targetFile);
            calculationIn.finalizeCalculation();
            return calculationIn.getCDashResult();
        } finally {
            Io.closeQuietly(in);
            Io.closeQuietly(calculationIn);
        }
    }

    /**
     * Checks existence and type before opening, so a missing file or a directory gets a
     * descriptive `IOException` instead of an error from the stream constructor.
     */
    public CDashResult calculateFileCDash(File sourceFile) throws IOException {
        CDashCalculatorInputStream calculationIn = null;
        if (!sourceFile.exists()) {
            throw new IOException("Source file '" + sourceFile + "' doesn't exists");
        }
        if (sourceFile.isDirectory()) {
            throw new IOException("Source file '" + sourceFile + "' exists but is a directory");
        }
        try {
            calculationIn = new CDashCalculatorInputStream(new BufferedInputStream(new FileInputStream(sourceFile)), 4194304);
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            // Reading is the only way to feed the calculator, so the stream is drained until
            // `read` returns -1 and the bytes are discarded.
            while (calculationIn.read(buffer) > 0) {
                //just read the content we don't care about the bytes themselves
            }
            calculationIn.finalizeCalculation();
            return calculationIn.getCDashResult();
        } catch (NoSuchAlgorithmException e) {
            Timber.d(e, "no such algorithm");
            throw new UnknownServiceException("NoSuchAlgorithmException during MessageDigest.getInstance(\"SHA1\")");
        } finally {
            Io.closeQuietly(calculationIn);
        }
    }


    /**
     * Cache path comes from the account, a temp resource id derived from `targetFile`, and the
     * display name's extension, e.g. "photo.JPG" gives "JPG". Create and timestamp failures are
     * only logged, so a file object is returned even if nothing was created on disk.
     */
    private File createFileInUploadCache(AccountId accountId, File targetFile, String displayedName, long fileTimestamp) throws IOException {

        File cachedTargetFile = FileUtils.getCacheUploadFile(
                accountId,
                ResourceHelper.getTempResourceId(targetFile),
                FilenameUtils.getExtension(displayedName));
        SmartDriveFileUtils.createDirectoryIfNeeded(cachedTargetFile.getParentFile());
        if (!cachedTargetFile.exists()) {
            if (!cachedTargetFile.createNewFile()) {
                Timber.e("Failed to create new file: %s", cachedTargetFile);
            }
        }
        if (!cachedTargetFile.setLastModified(fileTimestamp)) {
            Timber.w("Failed to set last modified for the file: %s", cachedTargetFile);
        }
        return cachedTargetFile;
    }

    /**
     * File-to-file copy: validate first, then copy with the date preserved.
     */
    @NonNull
    private CDashResult copyFile(File srcFile, File destFile) throws IOException, NoSuchAlgorithmException {
        assertInput(srcFile, destFile);
        return doCopyFile(srcFile, destFile, true);
    }

    private void assertInput(File srcFile, File destFile) throws IOException {
        validateSource(srcFile, destFile);
        validateDestination(destFile);
    }

    /**
     * `mkdirs` returns false when the directory already exists, so `isDirectory` tells "already
     * there" from "could not be created".
     */
    private void validateDestination(File destFile) throws IOException {
        if (destFile == null) {
            throw new IllegalArgumentException("Destination must not be null");
        }
        if (destFile.exists() && destFile.canWrite() == false) {
            throw new IOException("Destination '" + destFile + "' exists but is read-only");
        }
        File parentFile = destFile.getParentFile();
        if (parentFile != null) {
            if (!(parentFile.mkdirs()) && !(parentFile.isDirectory())) {
                throw new IOException("Destination '" + parentFile + "' directory cannot be created");
            }
        }
    }

    /**
     * Runs before `validateDestination`.
     */
    private void validateSource(File srcFile, File destFile) throws IOException {
        if (srcFile == null) {
            throw new IllegalArgumentException("Source must not be null");
        }
        if (srcFile.exists() == false) {
            throw new FileNotFoundException("Source '" + srcFile + "' does not exist");
        }
        if (srcFile.isDirectory()) {
            throw new IOException("Source '" + srcFile + "' exists but is a directory");
        }
        // Canonical paths resolve ".." and symbolic links. Copying a file onto itself would
        // otherwise truncate it when `FileOutputStream` opens it below.
        if (srcFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            throw new IOException("Source '" + srcFile + "' and destination '" + destFile + "' are the same");
        }
    }

    private CDashResult doCopyFile(File srcFile, File destFile, boolean preserveFileDate) throws IOException, NoSuchAlgorithmException {
        if (destFile.exists() && destFile.isDirectory()) {
            throw new IOException("Destination '" + destFile + "' exists but is a directory");
        }

        FileOutputStream fileOutputStream =  null;
        CDashCalculatorInputStream calcInStream = null;
        CDashResult calculatedCDash;

        try {
            // Opening the output creates the destination or truncates it to zero length.
            fileOutputStream = new FileOutputStream(destFile);
            calcInStream = new CDashCalculatorInputStream(new BufferedInputStream(new FileInputStream(srcFile)),
                    4194304);

            // Bytes are hashed as they pass through `calcInStream` on their way to the output, so
            // one read pass gives both the copy and the CDash.
            IOUtils.copy(calcInStream, fileOutputStream);
            calcInStream.finalizeCalculation();

            calculatedCDash = calcInStream.getCDashResult();
        } finally {
            // Both streams are closed before the lengths are compared below.
            Io.closeQuietly(fileOutputStream);
            Io.closeQuietly(calcInStream);
        }

        // Catches a short copy, e.g. a 10-byte source that left 6 bytes at the destination; the
        // caller's `IOException` handler then deletes the cache file.
        if (srcFile.length() != destFile.length()) {
            throw new IOException("Failed to copy full contents. Source file size " + srcFile.length()
                    + " dest file size '" + destFile.length());
        }
        if (preserveFileDate) {
            if (!destFile.setLastModified(srcFile.lastModified())) {
                Timber.w("setLastModified failed");
            }
        }

        return calculatedCDash;
    }

    /**
     * Copies into the cache, then renames within the same directory to "#millis#name", e.g. millis
     * 1234 and name "a.pdf" give "#1234#a.pdf". If the rename fails, the cache file is returned
     * under its original name.
     */
    public File copyToTemporaryFileFromUri(final Context context, final AccountId accountId, final Uri uri) throws IOException {
        UploadFile uploadFile = copyToInternalStorage(context, accountId, uri);

        final File target = new File(uploadFile.getParent(), '#' + String.valueOf(currentTime.getMillis()) + '#' + uploadFile.getDisplayedName());

        if (!uploadFile.renameTo(target)) {
            Timber.e("rename failed for %s", target.getAbsolutePath());
            return uploadFile;

        } else {
            return target;
        }
    }

    public static boolean isResourceExternalSource(final Source uploadSource) {
        return ContentResolver.SCHEME_CONTENT.equals(uploadSource.getUri().getScheme());
    }

}
