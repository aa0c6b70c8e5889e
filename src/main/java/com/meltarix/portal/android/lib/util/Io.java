package com.meltarix.portal.android.lib.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

import timber.log.Timber;

/**
 * Closing that cannot fail the caller: for finally blocks, where the work's own outcome matters.
 */
public final class Io {

    private Io() {
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Timber.w(e, "close failed");
            }
        }
    }
}
