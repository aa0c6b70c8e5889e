package com.meltarix.portal.android.onlinestorage.transfer;

import android.net.Uri;

/**
 * A file to upload: where it is read from and what kind of media it is.
 */
public abstract class Source {

    private final Uri uri;

    Source(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public abstract int getFileType();

    /**
     * Media the auto backup found: its MediaStore id, when it was taken and its type (1 photo,
     * 0 video).
     */
    public static final class Automatic extends Source {

        private final long id;
        private final long dateTaken;
        private final int fileType;

        public Automatic(Uri uri, long id, long dateTaken, int fileType) {
            super(uri);
            this.id = id;
            this.dateTaken = dateTaken;
            this.fileType = fileType;
        }

        @Override
        public int getFileType() {
            return fileType;
        }

        @Override
        public String toString() {
            return "Automatic{" + getUri() + ", id=" + id + ", taken=" + dateTaken + ", type=" + fileType + "}";
        }
    }
}
