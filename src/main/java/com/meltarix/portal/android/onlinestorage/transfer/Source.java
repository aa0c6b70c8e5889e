package com.meltarix.portal.android.onlinestorage.transfer;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * 1 photo and 0 video for media the auto backup found, 2 for a file the user picked.
     */
    public abstract int getFileType();

    /**
     * Files the user picked, none of them known to exist in the target yet.
     */
    public static List<Source> fromUris(List<Uri> uris) {
        List<Source> sources = new ArrayList<>();
        for (Uri uri : uris) {
            sources.add(new Manual(uri, null));
        }
        return sources;
    }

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

    /**
     * A file the user picked; duplicateKey names the existing resource it is to replace, if any.
     */
    public static final class Manual extends Source {

        private final String duplicateKey;

        public Manual(Uri uri, String duplicateKey) {
            super(uri);
            this.duplicateKey = duplicateKey;
        }

        public String getDuplicateKey() {
            return duplicateKey;
        }

        @Override
        public int getFileType() {
            return 2;
        }

        @Override
        public String toString() {
            return "Manual{" + getUri() + ", replaces=" + duplicateKey + "}";
        }
    }
}
