/*
 * Writes real audio files and inserts matching media store rows for them, so activities reading
 * the content resolver find paths that really exist on disk; rowsOf lets tests look those rows up
 * again on the external volume.
 */
package com.draderia.makemp3cut;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Makes audio files on the device's storage and puts their rows into the media store, as the
 * media scanner would.
 */
final class MediaRows {

    /**
     * Static helpers only, so no instance is ever made.
     */
    private MediaRows() {
    }

    /**
     * Returns the given file so callers can keep it for later assertions; the stored title is the
     * whole file name with its extension, which is what the lists show.
     */
    static File add(Uri volume, File file, byte[] content, String artist, String album, long durationMs,
                    long dateAdded, long dateModified) throws IOException {
        // The parent folders may not exist yet, and without them the write would fail.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(volume, values);
        return file;
    }

    /** The external volume's rows for the file. */
    static Cursor rowsOf(File file) {
        // Matches the exact absolute path on the external volume only; the caller owns the
        // returned cursor and has to close it.
        return RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null);
    }
}
