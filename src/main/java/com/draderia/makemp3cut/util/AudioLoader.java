/*
 * Reads audio entries from the MediaStore into AudioFile objects, newest-added first.
 * queryAudioFiles queries either the external or the internal audio table with the caller's
 * projection, optionally limited to paths inside the app's own folder. It skips paths under
 * system/media and copies each remaining row's columns into a new AudioFile. The two projection
 * arrays list the same columns, and the loop needs all of them except TITLE. Any error is logged
 * and yields an empty list, and the cursor is closed in every case.
 */
package com.draderia.makemp3cut.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.draderia.makemp3cut.model.AudioFile;

import java.io.File;
import java.util.ArrayList;

public class AudioLoader {

    /**
     * Columns requested by queryAudioFiles; each one except TITLE must be present, or
     * getColumnIndexOrThrow throws and the caller gets an empty list.
     */
    public static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.AudioColumns.DATE_MODIFIED
    };

    /**
     * Holds the same twelve columns in the same order as PROJECTION.
     */
    public static final String[] PROJECTION_COPY = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.AudioColumns.DATE_MODIFIED
    };

    public static ArrayList<AudioFile> queryAudioFiles(final Activity context, String[] projection, boolean internal, Object... args) {
        Cursor cursor = null;
        try {
            ArrayList<AudioFile> audioFileMap = new ArrayList<>();
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            if (internal) {
                contentUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            }

            // args counts as the folder flag only when exactly one argument is passed; that
            // argument must then be a Boolean, or the cast throws and the method returns an empty
            // list.
            final boolean isDirectory = args.length == 1 && (boolean) args[0];

            if (isDirectory) {
                // only files inside the app's own directory
                String where = "\"" + MediaStore.Audio.AudioColumns.DATA + "\"" + " LIKE '%" + "Ringroid" + "%'";
                cursor = context.getContentResolver().query(contentUri, projection, where, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            } else {
                cursor = context.getContentResolver().query(contentUri, projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
            }

            //Get columns
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int albumColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);

            int ringtoneColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
            int alarmColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
            int notificationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
            int musicColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED);
            int albumIdColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);

            //Loop through the cursor
            while (cursor.moveToNext()) {
                AudioFile audioFile = new AudioFile();
                audioFile.data = cursor.getString(pathColumn);
                // Rows whose path contains system/media are dropped before any other column is
                // read.
                if (audioFile.data.contains("system/media")) {
                    continue;
                }
                audioFile._id = cursor.getString(idColumn);
                audioFile.album = cursor.getString(albumColumn);

                // The title comes from the file name in the path, not from the TITLE column, so
                // /sdcard/Music/song.mp3 gives song.mp3 with its extension.
                audioFile.title = new File(audioFile.data).getName();
                audioFile.artist = cursor.getString(artistColumn);

                audioFile.isRingTone = cursor.getInt(ringtoneColumn);
                audioFile.isAlarm = cursor.getInt(alarmColumn);
                audioFile.isNotification = cursor.getInt(notificationColumn);
                audioFile.isMusic = cursor.getInt(musicColumn);
                // Records whether the row came from the folder-limited query.
                audioFile.isMyFile = isDirectory;
                audioFile.duration = cursor.getLong(durationColumn);
                audioFile.modified = cursor.getLong(dateModifiedColumn);
                audioFile.albumId = cursor.getLong(albumIdColumnIndex);
                audioFileMap.add(audioFile);
            }
            return audioFileMap;

        } catch (Exception e) {
            Log.e("exception", "error", e);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
