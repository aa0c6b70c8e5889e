package com.meltarix.portal.core;

import android.net.Uri;

import java.io.File;

/**
 * The files holding downloaded mail bodies, named by the file URI in the mail's "body" column.
 */
public class BodyFileHelper {

    /**
     * Null unless the text is a file URI.
     */
    public Uri getUriFromString(String uriString) {
        if (uriString == null || uriString.isEmpty()) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        return "file".equals(uri.getScheme()) && uri.getPath() != null ? uri : null;
    }

    public static File getFileFromFileUri(Uri uri) {
        return new File(uri.getPath());
    }
}
