/*
 * Collects new photos and videos from the user's enabled backup folders and hands them to the bulk
 * upload service for the autobackup account. startMediaBackup first checks that backup is active
 * and that read permission is granted. It then queries the media store, for each folder, for rows
 * whose _id exceeds that folder's last seen photo or video id, and turns each usable row into a
 * Source. The highest added id is written back into the folder and the folders are saved, so the
 * next run only sees newer media. The first batch found after auto upload is enabled also has its
 * counts and total sizes reported to the tracker.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.meltarix.portal.android.lib.cursorutil.BetterCursor;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.GenericBreadcrumb;
import com.meltarix.portal.android.lib.util.Io;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.crashtracking.CrashInfo;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;
import com.meltarix.portal.android.onlinestorage.tracking.Tracker;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection;
import com.meltarix.portal.android.onlinestorage.tracking.TrackerStore;
import com.meltarix.portal.android.onlinestorage.transfer.CancellableExecutor;
import com.meltarix.portal.android.onlinestorage.transfer.Source;
import com.meltarix.portal.android.onlinestorage.transfer.service.BulkUploadService;
import com.meltarix.portal.android.onlinestorage.utils.SystemPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * This class finds new media in the enabled backup folders and starts their upload.
 */
public class MediaUploader {

    /**
     * Resource name passed both to the crash breadcrumb and to BulkUploadService.
     */
    private static final String AUTOBACKUP_RESOURCE_PLACEHOLDER = "autobackup";

    @Inject
    SyncDatabaseHelper syncDatabaseHelper;

    @Inject
    CancellableExecutor transferServiceExecutor;

    @Inject
    AutoUploadManager autoUploadManager;

    @Inject
    SystemPermission systemPermission;

    @Inject
    Tracker tracker;

    @Inject
    TrackerStore trackerStore;

    @Inject
    OnlineStorageAccountManager accountManager;

    public MediaUploader() {
        ComponentProvider.getApplicationComponent().inject(this);
    }

    public void startMediaBackup(final Context context) {
        CrashInfo.addBreadcrumb(new GenericBreadcrumb("MediaUploader createBackupMedia", AUTOBACKUP_RESOURCE_PLACEHOLDER));

        // Leaves without scanning when there is no autobackup account or auto upload is off.
        if (!isMediaBackupActive()) {
            return;
        }

        List<Source> mediaToBeBackedUp = new ArrayList<>();

        // Without read permission the backup setting is switched off instead of scanning, and the
        // folders and their last ids are left unchanged.
        if (isReadPermissionGranted()) {
            List<BackupFolder> backupFolders = syncDatabaseHelper.queryEnabledFolders();

            // Photos and videos of all folders go into one list, so a single upload request
            // carries the whole batch.
            for (final BackupFolder currentBackupFolder : backupFolders) {
                findPhotosToBackup(context, mediaToBeBackedUp, currentBackupFolder);
                findVideosToBackup(context, mediaToBeBackedUp, currentBackupFolder);
            }

            // Tracking runs before the list reaches the upload service, and it runs even when the
            // list is empty.
            maybeTrackInitialAutoBackup(mediaToBeBackedUp);

            // Saves the last ids advanced by the find methods before the upload starts; without
            // this step the same media would be found and queued again on the next run.
            syncDatabaseHelper.updateFolders(backupFolders);

            if (!mediaToBeBackedUp.isEmpty()) {
                Timber.v("Uploading photos %s", mediaToBeBackedUp);
                startUploadService(context, mediaToBeBackedUp);
            }
        } else {
            autoUploadManager.setBackupEnabled(false);
        }
    }

    /**
     * Queries photos newer than the folder's last photo id, appends them, and closes the cursor in
     * finally even if the query or parsing throws. Math.max keeps the stored id when nothing was
     * added: with a last id of 40 and no new rows, addMediaToUpload returns -1 and the id stays
     * 40; with new rows 41 and 43 it becomes 43.
     */
    private void findPhotosToBackup(final Context context, final List<Source> mediaToBeBackedUp, final BackupFolder currentBackupFolder) {
        Cursor newMedia = null;

        try {
            newMedia = findMediaToBackup(context, currentBackupFolder, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, currentBackupFolder.getLastPhotoId());

            // file type 1 marks photos
            currentBackupFolder.setLastPhotoId(Math.max(addMediaToUpload(newMedia, mediaToBeBackedUp, 1), currentBackupFolder.getLastPhotoId()));
        } finally {
            Io.closeQuietly(newMedia);
        }
    }

    /**
     * Same steps as the photo path, applied to the video table and the folder's last video id.
     */
    private void findVideosToBackup(final Context context, final List<Source> mediaToBeBackedUp, final BackupFolder currentBackupFolder) {
        Cursor newMedia = null;

        try {
            newMedia = findMediaToBackup(context, currentBackupFolder, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, currentBackupFolder.getLastVideoId());

            // file type 0 marks videos
            currentBackupFolder.setLastVideoId(Math.max(addMediaToUpload(newMedia, mediaToBeBackedUp, 0), currentBackupFolder.getLastVideoId()));
        } finally {
            Io.closeQuietly(newMedia);
        }
    }

    /**
     * Folders that include subfolders are matched by path prefix; all others are matched by their
     * media-store bucket id.
     */
    private Cursor findMediaToBackup(final Context context, final BackupFolder currentBackupFolder, final Uri contentUri, final long lastLoadedId) {
        Cursor newMedia;
        if (currentBackupFolder.includeSubfolders()) {
            Timber.d("Retrieving media including the subfolders of %s", currentBackupFolder.getPath());
            newMedia = retrieveCursorOfMediaInBucketIncludingSubfolders(context, contentUri, currentBackupFolder.getPath(), lastLoadedId);
        } else {
            Timber.d("Retrieving media using bucket id %s", currentBackupFolder.getPath());
            newMedia = retrieveCursorOfMediaInBucket(context, contentUri, currentBackupFolder.getBucketID(), lastLoadedId);
        }

        return newMedia;
    }

    /**
     * Looks up the autobackup account again and does nothing when there is none; the folder ids
     * have already been saved by then.
     */
    void startUploadService(final Context context, final List<Source> mediaToBeBackedUp) {
        OnlineStorageAccount account = accountManager.getAutobackupAccount();

        if (account != null) {
            BulkUploadService.startAsyncUpload(transferServiceExecutor, context, AUTOBACKUP_RESOURCE_PLACEHOLDER, mediaToBeBackedUp, true, account.getAccountId());
        }
    }

    /**
     * Reports the first batch once: after the two tracker calls the pixel-sent flag is set, and
     * later calls skip everything. An empty first batch also clears the enabled timestamp to -1
     * and marks the duration pixel as sent. Example: two photos of 100 and 300 bytes and no videos
     * send "count=2&size=400" and "count=0&size=0".
     */
    private void maybeTrackInitialAutoBackup(final List<Source> mediaToBeBackedUp) {
        if (!trackerStore.isInitialAutoUploadPixelSent()) {

            if (mediaToBeBackedUp.isEmpty() && trackerStore.getAutoUploadEnabledTimestamp() > -1L) {
                trackerStore.setAutoUploadEnabledTimestamp(-1L);
                trackerStore.setInitialAutoUploadDurationPixelSent();
            }

            long photoFileSizes = 0L;
            int photoCount = 0;

            long videoFileSizes = 0L;
            int videoCount = 0;

            // Sources whose file type is neither 1 nor 0 are counted in neither total.
            for (Source file : mediaToBeBackedUp) {
                if (file.getFileType() == 1) {
                    photoCount++;
                    photoFileSizes += getFileSizeFromUri(file.getUri());
                } else if (file.getFileType() == 0) {
                    videoCount++;
                    videoFileSizes += getFileSizeFromUri(file.getUri());
                }
            }

            Timber.d("Sending Initial Auto Upload Count Pixels. Nice! Images: " + photoCount + " Videos: " + videoCount);
            Timber.d("Sending Initial Auto Upload Size Pixels. Nice! Images: " + photoFileSizes + " Videos: " + videoFileSizes);

            String photoParams = "count=" + photoCount + "&size=" + photoFileSizes;
            String videoParams = "count=" + videoCount + "&size=" + videoFileSizes;

            tracker.callTracker(TrackerSection.INITIAL_UPLOAD_PHOTOS, photoParams);
            tracker.callTracker(TrackerSection.INITIAL_UPLOAD_VIDEOS, videoParams);

            trackerStore.setInitialAutoUploadPixelSent();
        }
    }

    /**
     * Returns the length of the file at the uri's path, or 0 for a null uri, a missing file or an
     * empty file.
     */
    private long getFileSizeFromUri(Uri uri) {
        long photoSize = 0L;
        if (uri != null) {
            File sizeFile = new File(uri.getPath());
            if (sizeFile.exists() && sizeFile.length() > 0L) {
                photoSize = sizeFile.length();
            }
        }
        return photoSize;
    }

    /**
     * parse cursor to list of files to upload.
     *
     * @param cursor       the input
     * @param filesToFill  the output
     * @param uploadedType the type of the input
     * @return the maximum id of the added files, -1 if none was added or the cursor is null.
     */
    protected long addMediaToUpload(final Cursor cursor, final List<Source> filesToFill, final int uploadedType) {
        // -1 is below every media-store id, so it also means "nothing added" for the Math.max in
        // the callers.
        long maxId = -1L;
        if (cursor != null) {
            BetterCursor betterCursor = new BetterCursor(cursor);
            while (cursor.moveToNext()) {
                long id = betterCursor.getLong(BaseColumns._ID);
                long dateTaken = betterCursor.getLong(MediaStore.Images.ImageColumns.DATE_TAKEN);
                String path = betterCursor.getString(MediaStore.MediaColumns.DATA);

                // Rows without a path, or whose file is missing or zero length, are skipped and do
                // not raise maxId, so such a row can be returned again by the next query.
                if (path != null) {
                    File file = new File(path);
                    if (file.length() != 0L) {
                        if (dateTaken == -1L) {
                            // use the current time instead
                            dateTaken = System.currentTimeMillis();
                        }
                        Source source = new Source.Automatic(Uri.fromFile(file), id, dateTaken, uploadedType);
                        filesToFill.add(source);

                        maxId = Math.max(id, maxId);
                    }
                } else {
                    Timber.d("Could not find path for Media file with id: %d", id);
                }
            }
        }
        return maxId;
    }

    protected boolean isReadPermissionGranted() {
        return systemPermission.isReadPermissionGranted();
    }

    boolean isMediaBackupActive() {
        return accountManager.getAutobackupAccount() != null && autoUploadManager.isAutoUploadEnabled();
    }

    /**
     * Matches rows in one media-store bucket whose id is above maxId; both values are bound as
     * strings.
     */
    Cursor retrieveCursorOfMediaInBucket(final Context context, final Uri contentUri, final Long bucketId, final long maxId) {
        List<String> bindArgs = new ArrayList<>();
        bindArgs.add(String.valueOf(maxId));
        bindArgs.add(String.valueOf(bucketId));

        return getMediaInBucket(context, contentUri, "_id > ? AND bucket_id = ?", bindArgs);
    }

    /**
     * The trailing % makes LIKE match every row whose _data path starts with bucketPath, which
     * takes in files in nested folders.
     */
    Cursor retrieveCursorOfMediaInBucketIncludingSubfolders(
            final Context context, final Uri contentUri, final String bucketPath, final long maxId) {
        List<String> bindArgs = new ArrayList<>();
        bindArgs.add(String.valueOf(maxId));
        bindArgs.add(bucketPath + "%");

        return getMediaInBucket(context, contentUri, "_id > ? AND _data LIKE ?", bindArgs);
    }

    /**
     * Rows come back in ascending _id order, and the projection names exactly the three columns
     * that addMediaToUpload reads.
     */
    private Cursor getMediaInBucket(final Context context, final Uri contentUri, final String where, final List<String> bindArgs) {
        return context.getContentResolver().query(contentUri,
                getPhotoProjection(),
                where,
                bindArgs.toArray(new String[bindArgs.size()]),
                BaseColumns._ID + " ASC");
    }

    private String[] getPhotoProjection() {
        return new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN};
    }
}
