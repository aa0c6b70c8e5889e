/*
 * Holds one backup folder row in memory: the bucket id, path and subfolder flag are fixed, while
 * the last queued photo and video ids can change during a scan and are written back by bucket id
 * through SyncDatabaseHelper.updateFolders.
 */
package com.meltarix.portal.android.onlinestorage.mediabackup;

/**
 * A device folder chosen for auto backup, with the last photo and video ids already queued.
 */
public class BackupFolder {

    /**
     * Boxed because the stored bucket id may be null; queryEnabledFolders otherwise parses the
     * stored text as a Long.
     */
    private final Long bucketId;
    private final String path;
    private final boolean includeSubfolders;
    private long lastPhotoId;
    private long lastVideoId;

    BackupFolder(Long bucketId, String path, boolean includeSubfolders, long lastPhotoId, long lastVideoId) {
        this.bucketId = bucketId;
        this.path = path;
        this.includeSubfolders = includeSubfolders;
        this.lastPhotoId = lastPhotoId;
        this.lastVideoId = lastVideoId;
    }

    public Long getBucketID() {
        return bucketId;
    }

    public String getPath() {
        return path;
    }

    public boolean includeSubfolders() {
        return includeSubfolders;
    }

    public long getLastPhotoId() {
        return lastPhotoId;
    }

    public void setLastPhotoId(long lastPhotoId) {
        this.lastPhotoId = lastPhotoId;
    }

    public long getLastVideoId() {
        return lastVideoId;
    }

    public void setLastVideoId(long lastVideoId) {
        this.lastVideoId = lastVideoId;
    }
}
