package com.meltarix.portal.android.lib.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

/**
 * Closes what may be null or already broken, where a failure to close changes nothing.
 */
public final class Io {

    private Io() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.d(e, "close failed");
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
