/*
 * Holds one unchanging snapshot of a download. It records which progress entry it belongs to,
 * which phase it is in, the percent reached, the size and the file name. Every field is set once
 * in the constructor and is only read after that.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event;

/**
 * How a download goes, for the progress dialog: result code 1 started, 2 progress (percent of
 * fileSize, -1 while unknown), 3 finished, 7 failed; idInTable names the download's progress.
 */
public class DownloadProgressEvent {

    public static final int STARTED = 1;
    public static final int PROGRESS = 2;
    public static final int FINISHED = 3;
    public static final int FAILED = 7;

    private final String idInTable;
    private final int resultCode;
    /**
     * Kept exactly as given. Nothing here checks it against 0–100 or against the result code.
     */
    private final int progress;
    private final long fileSize;
    private final String filename;

    public DownloadProgressEvent(String idInTable, int resultCode, int progress, long fileSize, String filename) {
        this.idInTable = idInTable;
        this.resultCode = resultCode;
        this.progress = progress;
        this.fileSize = fileSize;
        this.filename = filename;
    }

    public String getIdInTable() {
        return idInTable;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getProgress() {
        return progress;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString() {
        // For example, id "a", code 2, progress 40, size 2048 and name "x.pdf" print as
        // "DownloadProgressEvent{a, code=2, 40% of 2048, x.pdf}". A progress of -1 prints as
        // "-1%".
        return "DownloadProgressEvent{" + idInTable + ", code=" + resultCode + ", " + progress + "% of " + fileSize + ", " + filename + "}";
    }
}
