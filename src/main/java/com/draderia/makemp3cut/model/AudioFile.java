package com.draderia.makemp3cut.model;

/**
 * One audio file of the media store, as AudioLoader reads it. The is* flags hold the store's
 * 0/1 columns; isMyFile marks a file of the app's own folder.
 */
public class AudioFile {
    public String _id;
    public String data;
    public String title;
    public String artist;
    public String album;
    public long albumId;
    public int isRingTone;
    public int isAlarm;
    public int isNotification;
    public int isMusic;
    public boolean isMyFile;
    /** Milliseconds. */
    public long duration;
    /** Seconds since the epoch, as the store gives DATE_MODIFIED. */
    public long modified;
}
