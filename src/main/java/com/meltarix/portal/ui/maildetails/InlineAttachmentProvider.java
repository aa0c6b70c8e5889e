/*
 * Serves two app files as read-only attachments, chosen by the exact URI path. The file() method
 * maps /mdb to the database file and /log to a cache file rewritten from the buffered log lines;
 * any other path fails. openFile, query and getType all depend on that mapping, and every write
 * operation is refused.
 */
package com.meltarix.portal.ui.maildetails;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import io.jaldenia.debugdrawer.timber.data.LumberYard;

/**
 * Hands files of the app to a mail as attachments, read only: the recent log lines (/log) and the
 * mail database (/mdb).
 */
public class InlineAttachmentProvider extends ContentProvider {
    private static final String LOG = "/log";
    private static final String MAIL_DATABASE = "/mdb";

    /**
     * The authority is the package name plus a suffix; a package a.b gives a.b.inlineattachment.
     */
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".inlineattachment";
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up: every file is located again on each request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        // The requested mode is ignored, so even a write mode opens the file read only.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private File file(Uri uri) throws FileNotFoundException {
        // Matching compares the whole path, so a path such as /mdb/ or /log.txt falls through to
        // the FileNotFoundException.
        if (MAIL_DATABASE.equals(uri.getPath())) {
            return getContext().getDatabasePath("mail.db");
        }
        if (LOG.equals(uri.getPath())) {
            // FileOutputStream truncates the file. Each call writes a fresh snapshot of the
            // buffered lines, and an empty buffer gives an empty file.
            File log = new File(getContext().getCacheDir(), "log.txt");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(log), StandardCharsets.UTF_8)) {
                for (String line : LumberYard.getInstance(getContext()).bufferedLogs()) {
                    writer.write(line);
                    writer.write('\n');
                }
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so a write failure is passed on
                // as one, with its message.
                throw new FileNotFoundException(e.getMessage());
            }
            return log;
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // query calls file() too, so a query on /log rewrites the log file. The size it
            // reports is that new snapshot's size.
            File file = file(uri);
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        } catch (FileNotFoundException e) {
            // An unknown path gives a null cursor, not an exception.
            return null;
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Every path other than /log reports octet-stream, including paths that openFile rejects.
        return LOG.equals(uri.getPath()) ? "text/plain" : "application/octet-stream";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Like delete and update, this always throws, so a client can never change the files.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
