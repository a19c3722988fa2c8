package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (content://media), which the host lacks: the audio table
 * of each volume, content://media/VOLUME/audio/media, on SQLite, with the columns that
 * AudioLoader.PROJECTION lists and those that the app inserts. Rows arrive by insert, as the
 * media scanner would put them. As on a device, a row belongs to the volume that holds its file:
 * external when the file lies on the external storage, else the volume that the URI names;
 * "external_primary" is "external". A delete or update reaches the rows of every volume, as one
 * file is one row wherever it is listed. Other tables, such as albums, answer null.
 */
public class MediaStoreProvider extends ContentProvider {

    /** Every cursor that a query answered, so that a test can see that the app closed them. */
    public static final List<Cursor> CURSORS = new ArrayList<>();

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, "
                        + "_data TEXT, title TEXT, artist TEXT, album TEXT, album_id INTEGER DEFAULT 0, "
                        + "is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                        + "is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, "
                        + "duration INTEGER DEFAULT 0, date_added INTEGER, date_modified INTEGER, "
                        + "_size INTEGER, mime_type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The volume that an audio URI names, or null for any other table. */
    private static String volume(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !segments.get(1).equals("audio") || !segments.get(2).equals("media")) {
            return null;
        }
        return segments.get(0).equals("external_primary") ? "external" : segments.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String volume = volume(uri);
        if (volume == null) {
            return null;
        }
        String where = "volume=?" + (selection == null ? "" : " AND (" + selection + ")");
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = volume;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        Cursor cursor = db.query("audio", projection, where, args, null, null, sortOrder);
        CURSORS.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String volume = volume(uri);
        if (volume == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        if (file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
            volume = "external";
        }
        row.put("volume", volume);
        long now = System.currentTimeMillis() / 1000;
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.exists() ? file.lastModified() / 1000 : now);
        }
        long id = db.insert("audio", null, row);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUri(volume), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return volume(uri) == null ? 0 : db.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return volume(uri) == null ? 0 : db.update("audio", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return volume(uri) == null ? null : "vnd.android.cursor.dir/audio";
    }
}
