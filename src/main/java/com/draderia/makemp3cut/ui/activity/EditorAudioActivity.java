/*
 * Lets the user pick a start and end time on two seek bars, play that part, and write it to a new
 * file. It can also first record a WAV file from the microphone and then edit it. Sound holds the
 * whole file in memory: for MP3 it lists each frame's byte range, for WAV it keeps the fmt chunk
 * and the place of the samples, and cut copies the chosen bytes under a fresh header. The fields
 * file and sound are set by openFile and read by play and save, and stopRecording must return
 * before openFile reads a new recording.
 */
package com.draderia.makemp3cut.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.ui.dialog.AfterSaveDialog;
import com.draderia.makemp3cut.ui.dialog.AudioSaveDialog;
import com.draderia.makemp3cut.util.AppConfigProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cuts a part out of an audio file and saves it as music, alarm, notification or ringtone.
 * "kFilename" holds the file's path, or "record" to record one from the microphone first. MP3
 * files are cut at whole frames and WAV files at whole sample frames, without re-encoding.
 */
public class EditorAudioActivity extends AppCompatActivity {

    /** The save types, in the order of AudioSaveDialog's spinner. */
    private static final int TYPE_MUSIC = 0;
    private static final int TYPE_ALARM = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_RINGTONE = 3;

    /**
     * Used both for AudioRecord and for the WAV header the record thread writes; the two must
     * agree, or the file would play at the wrong speed.
     */
    private static final int RECORD_SAMPLE_RATE = 44100;

    @BindView(R.id.adView) AdView adView;

    private TextView tvFileName;
    private TextView tvLength;
    private TextView tvStart;
    private TextView tvEnd;
    private TextView tvRecordTime;
    private SeekBar sbStart;
    private SeekBar sbEnd;
    private Button btnPlay;
    private View layoutRecord;
    private View layoutEditor;

    /**
     * Created on the UI thread, so stopAtEnd, showRecordTime and the dialog handlers all run
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * The file being edited; after recording it is the new WAV in the app folder.
     */
    private File file;
    /** Null when the file is neither MP3 nor WAV. */
    private Sound sound;
    /**
     * Non-null while a playback runs; the play button toggles on it.
     */
    private MediaPlayer player;

    private AudioRecord recorder;
    private Thread recordThread;
    /**
     * Written on the UI thread and read by the record thread's loop; volatile so the loop sees the
     * change and ends.
     */
    private volatile boolean recording;
    private long recordStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_audio);
        ButterKnife.bind(this);
        adView.loadAd(new AdRequest.Builder().build());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        tvFileName = (TextView) findViewById(R.id.tvFileName);
        tvLength = (TextView) findViewById(R.id.tvLength);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvEnd = (TextView) findViewById(R.id.tvEnd);
        tvRecordTime = (TextView) findViewById(R.id.tvRecordTime);
        sbStart = (SeekBar) findViewById(R.id.sbStart);
        sbEnd = (SeekBar) findViewById(R.id.sbEnd);
        btnPlay = (Button) findViewById(R.id.btnPlay);
        layoutRecord = findViewById(R.id.layoutRecord);
        layoutEditor = findViewById(R.id.layoutEditor);

        // Both bars share one listener that refreshes both labels; nothing here keeps start before
        // end, save checks that.
        SeekBar.OnSeekBarChangeListener timesListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbStart.setOnSeekBarChangeListener(timesListener);
        sbEnd.setOnSeekBarChangeListener(timesListener);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopPlaying();
                } else {
                    play();
                }
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSave();
            }
        });
        findViewById(R.id.btnStopRecord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the UI thread until the record thread has written the final header, so
                // openFile reads a complete file.
                openFile(stopRecording());
            }
        });

        // "record" starts the microphone and shows the record layout; any other value is taken as
        // a file path.
        String filename = getIntent().getStringExtra("kFilename");
        if ("record".equals(filename)) {
            startRecording();
        } else {
            openFile(new File(filename));
        }
    }

    /**
     * Shows the file's name and length, and sets both seek bars to the whole of it.
     */
    private void openFile(File file) {
        this.file = file;
        getSupportActionBar().setTitle(file.getName());
        tvFileName.setText(file.getName());
        layoutRecord.setVisibility(View.GONE);
        layoutEditor.setVisibility(View.VISIBLE);
        // A read failure is treated like an unsupported file: sound stays null, the bars get a
        // length of 0, and save refuses with the same toast.
        try {
            sound = Sound.read(file);
        } catch (IOException e) {
            Log.e("EditorAudioActivity", "cannot read " + file, e);
            sound = null;
        }
        // The length in ms becomes both bars' maximum, so bar progress is a time in ms, as
        // stopAtEnd, play and save assume.
        int length = sound == null ? 0 : (int) sound.durationMs();
        tvLength.setText(getString(R.string.editor_length, formatTime(length)));
        sbStart.setMax(length);
        sbEnd.setMax(length);
        sbStart.setProgress(0);
        sbEnd.setProgress(length);
        showTimes();
        if (sound == null) {
            Toast.makeText(this, R.string.editor_only_mp3_wav, Toast.LENGTH_LONG).show();
        }
    }

    private void showTimes() {
        tvStart.setText(getString(R.string.editor_start, formatTime(sbStart.getProgress())));
        tvEnd.setText(getString(R.string.editor_end, formatTime(sbEnd.getProgress())));
    }

    private static String formatTime(long ms) {
        // Minutes, seconds and tenths: 75430 ms gives 1, 75 % 60 = 15 and 754 % 10 = 4, so
        // "01:15.4"; minutes are not wrapped at an hour.
        return String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10);
    }

    // Playback of the chosen part

    private final Runnable stopAtEnd = new Runnable() {
        @Override
        public void run() {
            // stopPlaying may already have released the player while this run was queued.
            if (player == null) {
                return;
            }
            // Polls every 50 ms, so the stop can come up to about 50 ms past the end mark; it also
            // stops when the file ends first.
            if (!player.isPlaying() || player.getCurrentPosition() >= sbEnd.getProgress()) {
                stopPlaying();
            } else {
                handler.postDelayed(this, 50);
            }
        }
    };

    private void play() {
        // A new player for each play, prepared synchronously on the UI thread and started at the
        // start mark.
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.seekTo(sbStart.getProgress());
            player.start();
        } catch (Exception e) {
            Log.e("EditorAudioActivity", "cannot play " + file, e);
            stopPlaying();
            Toast.makeText(this, R.string.cannot_play, Toast.LENGTH_SHORT).show();
            return;
        }
        btnPlay.setText(R.string.editor_stop);
        handler.postDelayed(stopAtEnd, 50);
    }

    private void stopPlaying() {
        // Works with no player as well, so play's error path and onStop can share it.
        handler.removeCallbacks(stopAtEnd);
        if (player != null) {
            player.release();
            player = null;
        }
        btnPlay.setText(R.string.play);
    }

    // Recording

    private final Runnable showRecordTime = new Runnable() {
        @Override
        public void run() {
            tvRecordTime.setText(getString(R.string.editor_recording,
                    formatTime(System.currentTimeMillis() - recordStartTime)));
            handler.postDelayed(this, 500);
        }
    };

    /**
     * Records 16-bit mono PCM from the microphone into a WAV file in the app folder, on a thread of
     * its own, until stopRecording.
     */
    private void startRecording() {
        layoutRecord.setVisibility(View.VISIBLE);
        layoutEditor.setVisibility(View.GONE);
        String name = "record-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        final File target = new File(AppConfigProvider.getAppDirectory(), name + ".wav");
        tvFileName.setText(target.getName());
        // getMinBufferSize returns a negative error code for an unsupported format; the floor of
        // 4096 keeps the buffer size positive.
        int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(RECORD_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final byte[] buffer = new byte[bufferSize];
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORD_SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
        } catch (Exception e) {
            Log.e("EditorAudioActivity", "cannot record", e);
            Toast.makeText(this, R.string.editor_record_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // file and recording are set only after the microphone started, so onDestroy only stops a
        // recording that really began.
        file = target;
        recording = true;
        recordStartTime = System.currentTimeMillis();
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] format = Sound.pcmFormat(1, RECORD_SAMPLE_RATE, 16);
                try (RandomAccessFile out = new RandomAccessFile(target, "rw")) {
                    out.setLength(0);
                    // A header with a data length of 0 reserves the 44 bytes ahead of the samples;
                    // it is rewritten once the length is known.
                    out.write(Sound.wavHeader(format, 0));
                    while (recording) {
                        int read = recorder.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // 44 is wavHeader's size for a 16-byte fmt body: 12 for RIFF, 8 + 16 for fmt
                    // and 8 for the data chunk header, so out.length() - 44 is the number of
                    // sample bytes.
                    out.seek(0);
                    out.write(Sound.wavHeader(format, out.length() - 44));
                } catch (IOException e) {
                    Log.e("EditorAudioActivity", "cannot write " + target, e);
                }
            }
        });
        recordThread.start();
        // showRecordTime reposts itself every 500 ms until stopRecording removes it.
        handler.post(showRecordTime);
    }

    /**
     * Stops the microphone and waits until the WAV file is complete; returns it.
     */
    private File stopRecording() {
        handler.removeCallbacks(showRecordTime);
        // The record thread checks this flag between reads; the join waits for its last read and
        // the header rewrite, and only then is the recorder stopped and released, so the thread
        // does not read from a released recorder.
        recording = false;
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
        return file;
    }

    // Saving

    private void askSave() {
        if (sound == null) {
            Toast.makeText(this, R.string.editor_only_mp3_wav, Toast.LENGTH_LONG).show();
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name whose only dot is its first character keeps the whole name; song.mp3 gives song.
        String baseName = dot > 0 ? name.substring(0, dot) : name;
        // The handler reads the typed name from obj and the save type from arg1; created on the UI
        // thread, it calls save there.
        Message message = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                save(String.valueOf(msg.obj).trim(), msg.arg1);
            }
        });
        new AudioSaveDialog(this, getResources(), baseName, message).show();
    }

    /**
     * Writes the chosen part into the app folder under the given name and the source's extension,
     * adds it to the media store with its type's flag, and for a sound type offers what to do next.
     */
    private void save(String name, int type) {
        // Bar progress is in ms, the unit Sound.cut expects.
        long start = sbStart.getProgress();
        long end = sbEnd.getProgress();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.editor_empty_name, Toast.LENGTH_LONG).show();
            return;
        }
        if (end <= start) {
            Toast.makeText(this, R.string.editor_end_before_start, Toast.LENGTH_LONG).show();
            return;
        }
        // The extension follows the source, since cut copies bytes without converting; an existing
        // file of that name is overwritten.
        File target = new File(AppConfigProvider.getAppDirectory(), name + "." + sound.extension);
        long durationMs;
        try (OutputStream out = new FileOutputStream(target)) {
            durationMs = sound.cut(start, end, out);
        } catch (IOException e) {
            Log.e("EditorAudioActivity", "cannot write " + target, e);
            // Removes the partial file so no broken sound is left in the app folder.
            target.delete();
            Toast.makeText(this, R.string.editor_save_error, Toast.LENGTH_LONG).show();
            return;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.SIZE, target.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "mp3".equals(sound.extension) ? "audio/mpeg" : "audio/wav");
        values.put(MediaStore.Audio.Media.ARTIST, "");
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, getString(R.string.app_name));
        // For types 0 to 3 exactly one of the four flags is true.
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, type == TYPE_MUSIC);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == TYPE_RINGTONE);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath());
        // Any earlier row for the same path is removed first, so saving twice under one name
        // leaves one media store entry.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{target.getAbsolutePath()});
        final Uri savedUri = getContentResolver().insert(uri, values);
        Toast.makeText(this, getString(R.string.editor_saved, target.getName()), Toast.LENGTH_SHORT).show();

        // Only the alarm, notification and ringtone types get the follow-up dialog.
        if (type != TYPE_MUSIC) {
            final File saved = target;
            final int savedType = type;
            Message message = Message.obtain(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 carries the id of the button pressed; any other id does nothing.
                    if (msg.arg1 == R.id.button_make_default) {
                        makeDefault(savedUri, savedType);
                    } else if (msg.arg1 == R.id.btn_sharing) {
                        share(saved);
                    }
                }
            });
            new AfterSaveDialog(this, message).show();
        }
    }

    /**
     * Sets the saved sound as the default of its type, or first sends the user to the screen that
     * lets the app write settings.
     */
    private void makeDefault(Uri savedUri, int savedType) {
        // From API 23 writing system settings needs a permission granted on that screen; the sound
        // is not set then, and the user has to choose the option again after granting it.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
        }
        // Music never reaches here, since it skips the dialog; any type other than alarm or
        // notification maps to the ringtone.
        int ringtoneType = savedType == TYPE_ALARM ? RingtoneManager.TYPE_ALARM
                : savedType == TYPE_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION
                : RingtoneManager.TYPE_RINGTONE;
        RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, savedUri);
        Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
    }

    private void share(File saved) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, "com.draderia.makemp3cut.fileprovider", saved));
        intent.putExtra(Intent.EXTRA_SUBJECT, saved.getName());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Releases the MediaPlayer when the screen leaves view, so playback does not go on in the
        // background.
        if (player != null) {
            stopPlaying();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends a recording still running, so its thread stops and the microphone is released.
        if (recording) {
            stopRecording();
        }
        super.onDestroy();
    }

    /**
     * An MP3 or WAV file read far enough to cut it: the byte ranges of its MP3 frames, or the
     * format and place of its WAV samples.
     */
    static class Sound {
        /**
         * Kilobits per second by bitrate index, for MPEG 1 and for MPEG 2 and 2.5; readFrames
         * rejects indexes 0 and 15 and multiplies by 1000.
         */
        private static final int[] MPEG1_BITRATES = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] MPEG2_BITRATES = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        /**
         * Sample rates by rate index for MPEG 1; readFrames halves them for MPEG 2 and quarters
         * them for MPEG 2.5.
         */
        private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

        final String extension;
        /**
         * The whole file, read into memory; the frame offsets and WAV fields point into it.
         */
        private final byte[] bytes;
        /** MP3: the offset and length of each audio frame, and the length of one frame in ms. */
        private final List<int[]> frames = new ArrayList<>();
        /**
         * Taken from the last frame header read; durationMs and cut multiply it by a frame index
         * or count.
         */
        private double frameMs;
        /** WAV: the fmt chunk's body and where the samples lie. */
        private byte[] format;
        /**
         * Offset and byte count of the samples; dataLength is cut to what the file holds.
         */
        private int dataOffset;
        private int dataLength;
        /**
         * blockAlign is the bytes per sample frame and byteRate the bytes per second, both from
         * the fmt chunk.
         */
        private int blockAlign;
        private int byteRate;

        private Sound(String extension, byte[] bytes) {
            this.extension = extension;
            this.bytes = bytes;
        }

        /**
         * Returns null for any file that is not MP3 or WAV by its extension; throws when an MP3
         * holds no frame or a WAV lacks its fmt or data chunk.
         */
        static Sound read(File file) throws IOException {
            String name = file.getName().toLowerCase(Locale.US);
            // A name without a dot yields the whole name here, which then fails the check below.
            String extension = name.substring(name.lastIndexOf('.') + 1);
            if (!extension.equals("mp3") && !extension.equals("wav")) {
                return null;
            }
            // Reads the whole file at once; cut later copies slices of this array.
            Sound sound = new Sound(extension, Files.readAllBytes(file.toPath()));
            if (extension.equals("mp3")) {
                sound.readFrames();
            } else {
                sound.readWav();
            }
            return sound;
        }

        long durationMs() {
            // The cast to long keeps dataLength * 1000 from overflowing int: 88200 bytes at 88200
            // bytes per second gives 1000 ms.
            return format == null ? Math.round(frames.size() * frameMs) : (long) dataLength * 1000 / byteRate;
        }

        /**
         * Writes the part from start to end (ms) and returns its length in ms: the MP3 frames that
         * begin in it, or the WAV sample frames in it under a header for their length.
         */
        long cut(long start, long end, OutputStream out) throws IOException {
            // MP3: a frame belongs to the part when its start time lies in [start, end). With
            // 26.122 ms frames, 1000 to 2000 ms takes frames 39 to 76, as 38 × 26.122 = 992.6 and
            // 77 × 26.122 = 2011.4, so 38 frames and about 993 ms.
            if (format == null) {
                int count = 0;
                for (int i = 0; i < frames.size(); i++) {
                    double frameStart = i * frameMs;
                    if (frameStart >= start && frameStart < end) {
                        out.write(bytes, frames.get(i)[0], frames.get(i)[1]);
                        count++;
                    }
                }
                return Math.round(count * frameMs);
            }
            // WAV: ms turn into sample frames by the rate and are capped at the sample count. For
            // 16-bit mono at 44100 Hz, blockAlign is 2 and byteRate 88200; 1500 to 3000 ms gives
            // frames 66150 to 132300, 132300 bytes, and 1500 ms returned.
            long samples = dataLength / blockAlign;
            long sampleRate = (long) byteRate / blockAlign;
            long first = Math.min(samples, start * sampleRate / 1000);
            long last = Math.min(samples, end * sampleRate / 1000);
            int length = (int) ((last - first) * blockAlign);
            out.write(wavHeader(format, length));
            // The offset stays on a whole sample frame because first is multiplied by blockAlign.
            out.write(bytes, (int) (dataOffset + first * blockAlign), length);
            return (last - first) * 1000 / sampleRate;
        }

        /**
         * Walks the MPEG audio layer III frames from one header to the next, after any ID3v2 tag.
         * Bytes that hold no valid header are skipped until one does; a Xing or Info frame, which
         * holds no sound, is left out.
         */
        private void readFrames() throws IOException {
            int pos = 0;
            if (bytes.length > 10 && bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3') {
                // An ID3v2 header is 10 bytes and its size field holds 7 bits per byte, 28 bits in
                // all; the tag is skipped whole.
                pos = 10 + ((bytes[6] & 0x7f) << 21 | (bytes[7] & 0x7f) << 14 | (bytes[8] & 0x7f) << 7 | (bytes[9] & 0x7f));
            }
            while (pos + 4 <= bytes.length) {
                // Reads four bytes big-endian as a candidate frame header.
                int header = ByteBuffer.wrap(bytes, pos, 4).getInt();
                int version = (header >>> 19) & 3;    // 3: MPEG 1, 2: MPEG 2, 0: MPEG 2.5
                int layer = (header >>> 17) & 3;      // 1: layer III
                int bitrateIndex = (header >>> 12) & 15;
                int rateIndex = (header >>> 10) & 3;
                // Rejects a word without the 11 set sync bits, with the reserved version, a layer
                // other than III, bitrate index 0 or 15, or the reserved rate index; the search
                // then moves on by one byte.
                if ((header >>> 21) != 0x7ff || version == 1 || layer != 1
                        || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                    pos++;
                    continue;
                }
                boolean mpeg1 = version == 3;
                // Rate index 0 gives 44100 Hz for MPEG 1, 22050 for MPEG 2 and 11025 for MPEG 2.5.
                int sampleRate = MPEG1_SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
                int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
                // Bytes per frame plus the padding bit: MPEG 1 at 128 kbps and 44100 Hz gives 144
                // × 128000 / 44100 = 417, or 418 when padded.
                int length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + ((header >>> 9) & 1);
                // A frame cut short by the end of the file ends the walk and is left out.
                if (pos + length > bytes.length) {
                    break;
                }
                // Samples per frame over the rate: 1152 at 44100 Hz is about 26.122 ms.
                frameMs = (mpeg1 ? 1152 : 576) * 1000.0 / sampleRate;
                boolean mono = ((header >>> 6) & 3) == 3;
                // A Xing or Info tag sits after the 4-byte header and the side information, whose
                // length depends on version and on mono.
                int tag = pos + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                String tagName = tag + 4 <= bytes.length ? new String(bytes, tag, 4, "ISO-8859-1") : "";
                // The tag is checked only while no frame has been kept, so only a leading tag
                // frame is dropped.
                if (!(frames.isEmpty() && (tagName.equals("Xing") || tagName.equals("Info")))) {
                    frames.add(new int[]{pos, length});
                }
                pos += length;
            }
            // An MP3 with no valid frame counts as unreadable, so openFile sets sound to null.
            if (frames.isEmpty()) {
                throw new IOException("no MP3 frame found");
            }
        }

        /**
         * Reads the RIFF chunks: keeps the fmt chunk's body and finds the data chunk.
         */
        private void readWav() throws IOException {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // The words at offsets 0 and 8 are compared with fixed marks; a file shorter than 12
            // bytes or with other values is rejected.
            if (bytes.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) {
                throw new IOException("not a RIFF WAVE file");
            }
            int pos = 12;
            // Walks chunks from offset 12 until both fmt and data are found or fewer than 8 bytes
            // remain.
            while (pos + 8 <= bytes.length && (format == null || dataLength == 0)) {
                String id = new String(bytes, pos, 4, "ISO-8859-1");
                int size = buffer.getInt(pos + 4);
                if (id.equals("fmt ")) {
                    format = new byte[size];
                    System.arraycopy(bytes, pos + 8, format, 0, size);
                    // The fmt body starts at pos + 8, so byteRate is its bytes 8 to 11 and
                    // blockAlign its bytes 12 and 13.
                    byteRate = buffer.getInt(pos + 16);
                    blockAlign = buffer.getShort(pos + 20);
                } else if (id.equals("data")) {
                    dataOffset = pos + 8;
                    // A truncated file declares a size beyond its end; the length is cut to the
                    // bytes present.
                    dataLength = Math.min(size, bytes.length - dataOffset);
                }
                // Chunk bodies are padded to an even size, so an odd size skips one extra byte.
                pos += 8 + size + (size & 1);
            }
            // dataOffset is at least 20 once a data chunk is found, so 0 means none was;
            // blockAlign must be positive since cut divides by it.
            if (format == null || blockAlign <= 0 || dataOffset == 0) {
                throw new IOException("WAV file without fmt or data chunk");
            }
        }

        /** The body of a PCM fmt chunk. */
        static byte[] pcmFormat(int channels, int sampleRate, int bitsPerSample) {
            // For 16-bit mono at 44100 Hz this gives blockAlign 2 and a byte rate of 88200; the
            // first field, 1, marks PCM.
            int blockAlign = channels * bitsPerSample / 8;
            return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) 1).putShort((short) channels).putInt(sampleRate)
                    .putInt(sampleRate * blockAlign).putShort((short) blockAlign)
                    .putShort((short) bitsPerSample).array();
        }

        /** The RIFF header, fmt chunk and data chunk header for dataLength bytes of samples. */
        static byte[] wavHeader(byte[] format, long dataLength) {
            // The RIFF size counts everything after its own 8 bytes: 4 for WAVE, 8 plus the fmt
            // body, and 8 plus the data; for a 16-byte fmt that is 36 + dataLength.
            return ByteBuffer.allocate(20 + format.length + 8).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes()).putInt((int) (4 + 8 + format.length + 8 + dataLength))
                    .put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(format.length).put(format)
                    .put("data".getBytes()).putInt((int) dataLength).array();
        }
    }
}
