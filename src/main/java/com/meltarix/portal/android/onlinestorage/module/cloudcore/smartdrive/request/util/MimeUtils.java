/*
 * Tells images and videos apart by the MIME type's top-level prefix.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.util;

/**
 * Kinds of files told by their MIME type.
 */
public final class MimeUtils {

    private MimeUtils() {
    }

    public static boolean isImage(String mimeType) {
        // The prefix match is case-sensitive, and null gives false.
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
