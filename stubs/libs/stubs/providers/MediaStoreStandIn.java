// Stand-in for Android's media provider (MediaStore), which Robolectric lacks: the external images and videos with the columns the
// auto backup reads (_id, _data, datetaken, bucket_id), in SQLite. Tests (and the start command) register it under MediaStore.AUTHORITY
// and insert a user's pictures and videos through the content resolver.
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * content://media/external/images/media and content://media/external/video/media: insert, query, delete.
 */
public final class MediaStoreStandIn extends ContentProvider {

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"images", "video"}) {
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, datetaken INTEGER,"
                            + " bucket_id TEXT, date_modified INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (!kind.equals("images") && !kind.equals("video")) {
            throw new IllegalArgumentException("Not a media uri: " + uri);
        }
        return kind;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, database.getWritableDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("images") ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
    }

    /** The authority the stand-in is registered under. */
    public static final String AUTHORITY = MediaStore.AUTHORITY;
}
