/*
 * Robolectric tests that drive EditorAudioActivity with generated audio files and check the bytes
 * it writes, the media rows it adds and what its save dialog leads to. mp3 and wav build sources
 * whose frames or samples carry their own index, so a cut's content shows exactly where it began
 * and ended. Each test opens the editor with a path in the kFilename extra and moves the two seek
 * bars. It then saves through the dialog and reads the result back from the app directory.
 */
package com.draderia.makemp3cut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draderia.makemp3cut.ui.activity.EditorAudioActivity;
import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.draderia.makemp3cut.util.AppConfigProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import host.Host;

/**
 * EditorAudioActivity: cutting MP3 and WAV files, recording, saving and what follows a save.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** MPEG 1 layer III, 128 kbit/s, 48 kHz, mono: 384 bytes and 24 ms a frame. */
    private static final byte[] FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x94, (byte) 0xC0};
    /**
     * 128 kbit/s for 24 ms is 128000 × 0.024 / 8 = 384 bytes, header included.
     */
    private static final int FRAME_LENGTH = 384;

    /**
     * Source files are written here, under external storage, and the editor opens them by absolute
     * path.
     */
    private File music;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
    }

    /** An ID3v2 tag, an Info frame, then frames whose bodies hold their index. */
    static byte[] mp3(int frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This writes exactly 16 bytes, so the first frame starts at offset 16, and the cut checks
        // below count from there.
        out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 6, 1, 2, 3, 4, 5, 6});
        // i = -1 writes the Info frame, with "Info" placed 17 bytes after its header. Frames 0
        // onward follow it, so data frame i starts at 16 + 384 × (i + 1).
        for (int i = -1; i < frames; i++) {
            byte[] frame = new byte[FRAME_LENGTH];
            System.arraycopy(FRAME_HEADER, 0, frame, 0, 4);
            if (i < 0) {
                System.arraycopy("Info".getBytes(), 0, frame, 4 + 17, 4);
            } else {
                // The header stays and the rest of the frame holds i, so frames can be told apart
                // in a saved file.
                Arrays.fill(frame, 4, FRAME_LENGTH, (byte) i);
            }
            out.write(frame);
        }
        return out.toByteArray();
    }

    /** 8 kHz, 16-bit mono samples numbered from 0, with a LIST chunk before the data. */
    static byte[] wav(int samples) {
        // The size is 44 header bytes, a 12-byte LIST chunk (id, size 4 and "INFO") and two bytes
        // a sample.
        ByteBuffer buffer = ByteBuffer.allocate(44 + 12 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its first 8 bytes. fmt gives PCM, mono, 8000 Hz,
        // 16000 bytes a second, 2-byte blocks and 16 bits.
        buffer.put("RIFF".getBytes()).putInt(36 + 12 + samples * 2).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16)
                .put("LIST".getBytes()).putInt(4).put("INFO".getBytes())
                .put("data".getBytes()).putInt(samples * 2);
        // Sample k holds k, so the first sample of a cut tells where it started; 16000 samples
        // still fit in a short.
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) i);
        }
        return buffer.array();
    }

    /**
     * The kFilename extra carries an absolute path; the recorder test passes "record" instead.
     */
    private static EditorAudioActivity open(String filename) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorAudioActivity.class).putExtra("kFilename", filename);
        return Robolectric.buildActivity(EditorAudioActivity.class, intent).setup().get();
    }

    private static String text(EditorAudioActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Progress is in milliseconds, as the shown Start and End times and the 24 ms frames in the
     * MP3 test bear out.
     */
    private static void choose(EditorAudioActivity editor, int startMs, int endMs) {
        ((SeekBar) editor.findViewById(R.id.sbStart)).setProgress(startMs);
        ((SeekBar) editor.findViewById(R.id.sbEnd)).setProgress(endMs);
    }

    /** Saves through AudioSaveDialog under a name and type (0 music to 3 ringtone); returns the file. */
    private static File save(EditorAudioActivity editor, String name, int type) {
        // This opens AudioSaveDialog; the type and name are set before its save button is clicked.
        editor.findViewById(R.id.btnSave).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(type);
        ((EditText) dialog.findViewById(R.id.filename)).setText(name);
        dialog.findViewById(R.id.save).performClick();
        // Idling runs any work the save posted to the main looper before the caller looks at the
        // file.
        shadowOf(Looper.getMainLooper()).idle();
        // The returned path always ends in .mp3, so WAV tests build their .wav path themselves.
        return new File(AppConfigProvider.getAppDirectory(), name + ".mp3");
    }

    private static Cursor row(File file) {
        Cursor cursor = MediaRows.rowsOf(file);
        // Fails the test unless the file has a media row.
        assertTrue(cursor.moveToFirst());
        return cursor;
    }

    private static int flag(Cursor row, String column) {
        return row.getInt(row.getColumnIndexOrThrow(column));
    }

    @Test
    public void cutsAnMp3AtWholeFramesAndSavesItAsMusic() throws Exception {
        byte[] source = mp3(100);
        File file = new File(music, "Song.mp3");
        Files.write(file.toPath(), source);
        EditorAudioActivity editor = open(file.getAbsolutePath());
        assertEquals("Song.mp3", text(editor, R.id.tvFileName));
        // 100 frames of 24 ms make 2400 ms.
        assertEquals("Length: 00:02.4", text(editor, R.id.tvLength));

        editor.findViewById(R.id.btnSave).performClick();
        // The name field starts as the source name without its extension plus " Ringtone". The
        // dialog is then closed without saving.
        assertEquals("Song Ringtone", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filename)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        choose(editor, 490, 1200);
        // 490 ms is shown cut down to tenths, as 00:00.4.
        assertEquals("Start: 00:00.4", text(editor, R.id.tvStart));
        assertEquals("End: 00:01.2", text(editor, R.id.tvEnd));
        File saved = save(editor, "Song cut", 0);

        // frames 21 to 49 begin at 504 ms and up to 1176 ms
        int first = 16 + FRAME_LENGTH * 22;
        // Frame 21 is the first to start at or after 490 ms (frame 20 starts at 480), and frame 49
        // is the last to start before 1200 ms, which gives 29 frames. Because the Info frame comes
        // first, frame 21 sits at 16 + 384 × 22.
        assertArrayEquals(Arrays.copyOfRange(source, first, first + 29 * FRAME_LENGTH), Files.readAllBytes(saved.toPath()));
        Cursor row = row(saved);
        assertEquals(1, flag(row, MediaStore.Audio.Media.IS_MUSIC));
        assertEquals(0, flag(row, MediaStore.Audio.Media.IS_RINGTONE));
        // 29 frames × 24 ms = 696 ms.
        assertEquals(696, flag(row, MediaStore.Audio.Media.DURATION));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cutsAWavAtWholeSamplesUnderANewHeader() throws Exception {
        File file = new File(music, "Voice.wav");
        Files.write(file.toPath(), wav(16000));
        EditorAudioActivity editor = open(file.getAbsolutePath());
        assertEquals("Length: 00:02.0", text(editor, R.id.tvLength));
        // At 8 kHz, 500 ms and 1500 ms are samples 4000 and 12000, so 8000 samples or 16000 bytes
        // are kept.
        choose(editor, 500, 1500);
        save(editor, "Voice cut", 0);

        ByteBuffer saved = ByteBuffer.wrap(Files.readAllBytes(new File(AppConfigProvider.getAppDirectory(), "Voice cut.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The saved file has the plain 44-byte header and no LIST chunk.
        assertEquals(44 + 16000, saved.capacity());
        assertEquals(36 + 16000, saved.getInt(4));
        assertEquals(8000, saved.getInt(24));
        assertEquals(16000, saved.getInt(40));
        for (int i = 0; i < 8000; i++) {
            assertEquals(4000 + i, saved.getShort(44 + 2 * i));
        }
    }

    @Test
    public void refusesAnEmptyNameAnEndBeforeTheStartAndOtherFormats() throws Exception {
        File file = new File(music, "Song.mp3");
        Files.write(file.toPath(), mp3(50));
        EditorAudioActivity editor = open(file.getAbsolutePath());
        File[] before = AppConfigProvider.getAppDirectory().listFiles();

        // A name of spaces counts as empty; the returned path is ignored because nothing is
        // written.
        save(editor, "  ", 0);
        assertEquals(editor.getString(R.string.editor_empty_name), ShadowToast.getTextOfLatestToast());
        // An end equal to the start is refused just like one before it.
        choose(editor, 600, 600);
        save(editor, "Late", 0);
        assertEquals(editor.getString(R.string.editor_end_before_start), ShadowToast.getTextOfLatestToast());
        // Neither refused save added a file to the app directory.
        assertEquals(Arrays.asList(before), Arrays.asList(AppConfigProvider.getAppDirectory().listFiles()));

        File ogg = new File(music, "Tune.ogg");
        Files.write(ogg.toPath(), new byte[]{1, 2, 3});
        EditorAudioActivity other = open(ogg.getAbsolutePath());
        // Reset so the earlier toast cannot satisfy the next check.
        ShadowToast.reset();
        other.findViewById(R.id.btnSave).performClick();
        assertEquals(editor.getString(R.string.editor_only_mp3_wav), ShadowToast.getTextOfLatestToast());
        // No save dialog may be showing for an .ogg source.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playsTheChosenPartAndStopsAtItsEnd() throws Exception {
        File file = new File(music, "Song.mp3");
        Files.write(file.toPath(), mp3(100));
        // Tells the shadow player the file lasts 2400 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2400, 0));
        EditorAudioActivity editor = open(file.getAbsolutePath());
        choose(editor, 480, 960);
        Button play = editor.findViewById(R.id.btnPlay);

        play.performClick();
        assertEquals("Stop", play.getText().toString());
        // 400 ms into the 480 ms part the button still reads Stop. 200 ms more passes the 960 ms
        // end, and playback stops on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Stop", play.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Play", play.getText().toString());

        // Two clicks start and then stop playback, which leaves Play.
        play.performClick();
        play.performClick();
        assertEquals("Play", play.getText().toString());
    }

    /** What the user allows on the system's "modify system settings" screen. */
    static void mayWriteSettings(boolean allowed) {
        // Sets the write-settings app op for the app's uid, then checks that
        // Settings.System.canWrite follows it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), "com.draderia.makemp3cut", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        assertEquals(allowed, Settings.System.canWrite(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedRingtoneIsMadeDefaultOrSharedAfterTheSave() throws Exception {
        File file = new File(music, "Song.mp3");
        Files.write(file.toPath(), mp3(50));
        EditorAudioActivity editor = open(file.getAbsolutePath());
        File saved = save(editor, "Ring", 3);
        assertEquals(1, flag(row(saved), MediaStore.Audio.Media.IS_RINGTONE));
        // Without the permission, Make default sends the user to the manage-write-settings screen
        // and leaves the default ringtone unset.
        mayWriteSettings(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(editor).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_RINGTONE));

        mayWriteSettings(true);
        // Type 1 saves an alarm. With the permission granted, the default alarm becomes the URI of
        // the file's media row.
        File alarm = save(editor, "Wake", 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Cursor row = row(alarm);
        assertEquals(1, flag(row, MediaStore.Audio.Media.IS_ALARM));
        Uri expected = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getString(row.getColumnIndexOrThrow("_id")));
        assertEquals(expected, RingtoneManager.getActualDefaultRingtoneUri(editor, RingtoneManager.TYPE_ALARM));

        File notification = save(editor, "Ping", 2);
        // Type 2 saves a notification sound. Sharing offers it through a chooser as a FileProvider
        // content URI and keeps the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sharing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.draderia.makemp3cut.fileprovider/external/Ringroid/Ping.mp3", shared.toString());
        assertTrue(notification.exists());

        save(editor, "Quiet", 2);
        // Do nothing only closes the dialog and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_do_nothing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void recordsFromTheMicrophoneIntoAWavThenCutsIt() throws Exception {
        // Each read waits 5 ms and fills the buffer with alternating 0x11 and 0x22 bytes, which
        // read little-endian give the sample 0x2211.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) (i % 2 == 0 ? 0x11 : 0x22);
                }
                return sizeInBytes;
            }
        });
        EditorAudioActivity editor = open("record");
        // Lets the recorder collect some buffers before it is stopped.
        Thread.sleep(200);
        editor.findViewById(R.id.btnStopRecord).performClick();

        String name = text(editor, R.id.tvFileName);
        // The recording is named record- followed by eight digits, a dash and six digits.
        assertTrue(name, name.matches("record-\\d{8}-\\d{6}\\.wav"));
        ByteBuffer recording = ByteBuffer.wrap(Files.readAllBytes(new File(AppConfigProvider.getAppDirectory(), name).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // The data size field equals everything after the 44-byte header.
        assertEquals(recording.capacity() - 44, recording.getInt(40));
        assertEquals(44100, recording.getInt(24));
        assertEquals(16, recording.getShort(34));
        assertTrue(recording.capacity() > 44 + 4096);
        assertEquals(0x2211, recording.getShort(44));

        choose(editor, 0, 20);
        save(editor, "Voice", 0);
        ByteBuffer saved = ByteBuffer.wrap(Files.readAllBytes(new File(AppConfigProvider.getAppDirectory(), "Voice.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // 20 ms at 44100 Hz is 882 samples, or 1764 bytes, and the last of them still holds the
        // recorded value.
        assertEquals(882 * 2, saved.getInt(40));
        assertEquals(0x2211, saved.getShort(44 + 2 * 881));
    }

    @Test
    public void recordItemOpensTheRecorderOnceTheMicrophoneIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The permission is denied first, then granted. The menu item asks for RECORD_AUDIO both
        // times, and only the grant may start the editor.
        for (int result : new int[]{android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_GRANTED}) {
            shadowOf(home).clearNextStartedActivities();
            home.onOptionsItemSelected(new RoboMenuItem(R.id.itemVoice));
            assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                    Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
            // Feeds the answer back as the system would after the permission prompt.
            home.onRequestPermissionsResult(2312, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{result});
        }
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorAudioActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("record", editor.getStringExtra("kFilename"));
        // Exactly one activity was started: the one after the grant.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Exactly one analytics log line starting with "record " was written, so the denied
        // attempt logged nothing.
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(item -> item.msg.startsWith("record ")).count());
    }
}
