/*
 * Lists online audio items, each row with a title, a play/pause toggle that streams the item's
 * URL, and a download button. Playback uses one MediaPlayer for all rows and one background task
 * kept in a static field; stopPlaying resets both and redraws, and each row's isPlaying flag
 * decides which icon it shows. A download tap checks permissions, then, if the app config enables
 * ads, shows a confirm dialog and a rewarded video whose reward callback starts the download from
 * the pending fields. DownloadTask writes the file into the app's audio directory behind a
 * progress dialog and a wake lock, then asks the media scanner to index it.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.util.FileNameUtils;
import com.draderia.makemp3cut.util.PermissionConstants;
import com.draderia.makemp3cut.util.PermissionUtils;
import com.draderia.makemp3cut.analytics.ActionLogger;
import com.draderia.makemp3cut.analytics.ActionType;
import com.draderia.makemp3cut.model.AppConfig;
import com.draderia.makemp3cut.model.AudioOnline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Rows read entries of the caller's list by position; the list reference is kept as given, so the
 * isPlaying flags written here are seen by whoever owns that list.
 */
public class AudioOnlineAdapter extends RecyclerView.Adapter<AudioOnlineAdapter.ViewHolder> {

    private Context context;
    private List<AudioOnline> audios;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Passed to requestPermissions when download is tapped without the permissions in
     * PermissionConstants.PERMISSIONS; the answer goes to the hosting activity, not to this
     * adapter.
     */
    private int permissionRequestCode = 3342;
    /**
     * The pending fields hold the item chosen for download while the ad plays; onRewarded reads
     * them, and DownloadTask.onPostExecute clears them back to empty strings.
     */
    private String pendingAudioUrl = "";
    private String pendingAudioName = "";
    private String pendingAudioId = "";
    /**
     * Static, so one task reference is shared by every adapter instance; stopPlaying cancels it
     * and sets it back to null.
     */
    private static AsyncTask playTask;
    /**
     * One player serves every row; stopPlaying resets it before each new stream because
     * setDataSource works only on a player in the idle state.
     */
    private MediaPlayer mediaPlayer;
    private ProgressDialog progressDialog;

    public AudioOnlineAdapter(Context context, List<AudioOnline> audios) {
        this.audios = audios;
        this.context = context;
        mediaPlayer = new MediaPlayer();

        // progress dialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // Touching outside cancels the dialog, which triggers the cancel listener set in bindItem
        // and so stops the stream that is loading.
        progressDialog.setCanceledOnTouchOutside(true);

        // set up the rewarded video ad
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem r) {
                // The pending fields are filled just before show(), so a reward that arrives after
                // a finished download has cleared them starts nothing.
                if (StringUtils.isNotBlank(pendingAudioName) && StringUtils.isNotBlank(pendingAudioUrl)) {
                    new DownloadTask(context, pendingAudioId, pendingAudioName).execute(pendingAudioUrl);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {
                // load the next ad
                loadRewardAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        // Until this first load completes, isLoaded() is false and a download tap falls back to
        // downloading without an ad.
        loadRewardAd();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    public void bindItem(AudioOnlineAdapter.ViewHolder holder, int position) {
        final AudioOnline audio = audios.get(position);
        // The click handlers close over this item and index, so they act on the entry this row
        // showed when it was last bound.
        final int itemPos = position;
        holder.tvTitle.setText(audio.name);

        // isPlaying alone picks the icon: pause while this item is streaming, play otherwise.
        if (audio.isPlaying) {
            holder.imvPause.setVisibility(View.VISIBLE);
            holder.imvPlay.setVisibility(View.GONE);
        } else {
            holder.imvPause.setVisibility(View.GONE);
            holder.imvPlay.setVisibility(View.VISIBLE);
        }

        holder.btnPlayAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset playing state to other audios
                for (int i = 0; i < audios.size(); i++) {
                    if (i != itemPos) {
                        AudioOnline other = audios.get(i);
                        if (other.isPlaying) {
                            audios.get(i).isPlaying = false;
                        }
                    }
                }

                // stop playing; a row that was playing stays stopped
                boolean wasPlaying = audio.isPlaying;
                stopPlaying(audio);

                // Tapping a playing row acts as pause: wasPlaying is true, stopPlaying has cleared
                // the flag, and nothing restarts. Tapping a stopped row sets its flag, redraws to
                // show pause, and starts a new prepare.
                if (!wasPlaying) {
                    audio.isPlaying = true;
                    // The redraw comes before buffering so the pause icon and the other rows'
                    // cleared flags show while the dialog spins.
                    notifyDataSetChanged();
                    progressDialog.show();

                    // add action log
                    ActionLogger.log(context, ActionType.LISTEN, audio.id, audio.name);

                    // play this item
                    try {
                        // The task gets the dialog as its only argument and prepares the stream
                        // off the UI thread, because prepare() blocks until enough of the URL has
                        // buffered.
                        playTask = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] objects) {
                                try {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mediaPlayer.setDataSource(audio.audioUrl);
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            stopPlaying(audio);
                                        }
                                    });
                                    // play it immediately when prepare is done; the listener is
                                    // set first, as the prepared event may come before
                                    // prepare() returns here.
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            mediaPlayer.start();
                                        }
                                    });
                                    mediaPlayer.prepare(); // might take long! (for buffering, etc)

                                    ((ProgressDialog) objects[0]).dismiss();
                                } catch (Exception e) {
                                    // Any failure, such as a bad URL or network error, resets the
                                    // player and the row so that the play icon shows again, and
                                    // closes the dialog. A task that was already stopped (another
                                    // row tapped, or the dialog cancelled) leaves the player, the
                                    // newer task and the dialog alone.
                                    if (!isCancelled()) {
                                        stopPlaying(audio);
                                        ((ProgressDialog) objects[0]).dismiss();
                                    }
                                }
                                return null;
                            }
                        }.execute(progressDialog);
                    } catch (Exception e) {
                        // Only errors from creating or starting the task land here; failures while
                        // preparing are handled inside doInBackground.
                        Log.e("playOnlErr", e.getMessage());
                    }

                    // Set again on each play, so cancelling the dialog stops the item that is
                    // loading now.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            stopPlaying(audio);
                        }
                    });
                }
            }
        });

        // handle user click on Download button
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the permissions, the tap only asks for them; the user must tap again
                // after granting, since nothing here retries the download.
                if (!PermissionUtils.hasPermissions(context, PermissionConstants.PERMISSIONS)) {
                    // check for permissions
                    ActivityCompat.requestPermissions((Activity) context,
                            PermissionConstants.PERMISSIONS,
                            permissionRequestCode
                    );
                } else {
                    // read app config to check if reward video ads enabled or not
                    AppConfig config = AppConfigProvider.loadAppConfig(context);
                    // When showAdsInterstitial is set, the download waits behind a confirm dialog
                    // and a rewarded video; a null config or a false flag downloads at once.
                    if (config != null && config.showAdsInterstitial) {
                        // show confirm dialog before showing reward video ads
                        AppUtils.showConfirmDialog(context, R.string.dialog_confirm, R.string.confirm_watch_ads, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // These fields carry the item to onRewarded, which fires later
                                // from the ad listener; they are the only link between this tap
                                // and that download.
                                pendingAudioUrl = audio.audioUrl;
                                pendingAudioName = audio.name;
                                pendingAudioId = audio.id;
                                // If no ad has loaded, the download starts at once from the same
                                // pending values, so a missing ad does not block the user.
                                if (rewardedVideoAd.isLoaded()) {
                                    // show video then let's downloading
                                    rewardedVideoAd.show();
                                } else {
                                    // video not ready, just let users download the file
                                    if (StringUtils.isNotBlank(pendingAudioName) && StringUtils.isNotBlank(pendingAudioUrl)) {
                                        new DownloadTask(context, pendingAudioId, pendingAudioName).execute(pendingAudioUrl);
                                    }
                                }
                            }
                        });
                    } else {
                        // ads disabled, let's start downloading
                        new DownloadTask(context, audio.id, audio.name).execute(audio.audioUrl);
                    }
                }
            }
        });
    }

    private void loadRewardAd() {
        // The ad unit id comes from string resources; load results arrive through the listener set
        // in the constructor.
        rewardedVideoAd.loadAd(context.getString(R.string.ads_reward_id),
                new AdRequest.Builder().build());
    }

    public AudioOnlineAdapter.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_online, parent, false);

        return new AudioOnlineAdapter.ViewHolder(v);
    }

    /**
     * Works with or without an item: stopPlayback passes none, so only the player and task are
     * reset, while row callbacks pass their item so its flag is cleared too. Only the first
     * argument is read.
     */
    private void stopPlaying(AudioOnline... audios) {
        if (mediaPlayer != null) {
            try {
                // stop() throws IllegalStateException when the player never reached a started or
                // prepared state, so that error is ignored and reset() returns it to idle either
                // way.
                mediaPlayer.stop();
            } catch (Exception e) {
            }
            mediaPlayer.reset();
        }

        // stop playing async task
        if (playTask != null) {
            // cancel(true) interrupts the task's thread and makes isCancelled() true, so a prepare
            // that fails in that task skips its own reset and dialog dismissal.
            playTask.cancel(true);
            playTask = null;
        }

        if (audios.length > 0) {
            audios[0].isPlaying = false;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Public entry point that stops any stream and shows every row as stopped.
     */
    public void stopPlayback() {
        // All flags are cleared here because stopPlaying() called with no item clears none.
        for (AudioOnline audio : audios) {
            audio.isPlaying = false;
        }
        stopPlaying();
    }

    /**
     * Holds one row's views; ButterKnife fills the annotated fields by id when the holder is
     * built.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.btnPlayAudio)
        RelativeLayout btnPlayAudio;
        @BindView(R.id.imvPause)
        ImageView imvPause;
        @BindView(R.id.imvPlay)
        ImageView imvPlay;
        @BindView(R.id.btnDownload)
        LinearLayout btnDownload;

        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Must run before any field is read; it fills them through the matching ViewBinding
            // class.
            ButterKnife.bind(this, itemView);

            this.itemView = itemView;
        }
    }

    /**
     * Runs one download per instance: onPreExecute on the UI thread takes the wake lock and shows
     * the dialog, doInBackground writes the file and returns null on success or an error text, and
     * onPostExecute releases the lock and reports the outcome. The fileName field is the item's
     * display name and becomes the saved file's name.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock wakeLock;
        private ProgressDialog progressDialog;
        private String audioId;
        private String fileName;

        public DownloadTask(Context context, String audioId, String fileName) {
            this.audioId = audioId;
            this.fileName = fileName;
            this.context = context;

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                Log.e("AudioOnlineAdapter", "audioUrl: " + sUrl[0]);

                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();

                // file name from url
                String fileName = FileNameUtils.getFileName(sUrl[0]);
                String extension = "";

                // split the file name to get its extension
                String[] exFileName = fileName.split("\\.");

                // Only the extension comes from the URL's name. For example song.ogg splits into
                // song and ogg, giving <audio dir>/<item name>.ogg; a.b.mp3 takes its last part,
                // mp3; a name with no dot yields one part and falls back to mp3.
                if (exFileName.length > 1) {
                    extension = exFileName[exFileName.length - 1];
                    // this.fileName is the item name given to the constructor; the local fileName
                    // is overwritten with the full target path.
                    fileName = getAudioFilePath(this.fileName, extension);
                } else {
                    extension = "mp3";
                    fileName = getAudioFilePath(this.fileName, extension);
                }

                // the file has to stay inside the audio directory
                String audioDir = getAudioFilePath(this.fileName, extension, true);
                // Canonical paths resolve .. segments, so an item name such as ../x gives a path
                // outside the directory and is rejected before any file is opened.
                if (!isInsideDirectory(new File(audioDir), new File(fileName)))
                    return "Invalid file name: " + this.fileName;

                // output will be stored to this path
                output = new FileOutputStream(fileName);

                // Copies in 4 KB chunks; total is a long so that total * 100 does not overflow on
                // large files.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }

                // Tell the media scanner to scan the downloaded file
                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Uri.fromFile gives a file URI for the full path, so the scanner indexes exactly
                // the file just written.
                Uri contentUri = Uri.fromFile(new File(fileName));
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);

                Log.e("prepare", "Path: " + fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AudioOnlineAdapter", e.getMessage());
                return e.toString();
            } finally {
                // Runs on every path, including the early returns for a non-200 status or a
                // rejected name; a failing close is ignored so that disconnect still runs.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // acquire() is given no timeout, so the lock is held until onPostExecute releases it.
            wakeLock.acquire();
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known, now set indeterminate to false
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The lock taken in onPreExecute is released here on success and on each error result
            // alike.
            wakeLock.release();
            progressDialog.dismiss();

            // add action log
            ActionLogger.log(context, ActionType.DOWNLOAD, audioId, this.fileName);

            // Clearing these means a later reward with no new download tap starts nothing, because
            // onRewarded checks for blank values.
            pendingAudioUrl = "";
            pendingAudioName = "";
            pendingAudioId = "";

            // null means success; any non-null string from doInBackground counts as failure,
            // though its text is not shown to the user.
            if (result != null)
                Toast.makeText(context, "Download error, please try again! ", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, "File downloaded!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares canonical paths with a trailing separator on the base, so /x/music/ does not match
     * a sibling such as /x/music2/a.mp3. getCanonicalPath may throw IOException, which
     * doInBackground's catch turns into an error result.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Builds <app dir>/media/audio/music/<name>.<ext>, creating the folders when needed and
     * falling back to the app directory if they cannot be made. Passing true returns only the
     * directory, ending in a slash, which the containment check uses as its base. Example: app dir
     * /data/app, name Song, extension mp3 gives /data/app/media/audio/music/Song.mp3.
     */
    public static String getAudioFilePath(String fileName, String extension, Boolean... basePath) {
        String appDir = AppConfigProvider.getAppDirectory().getAbsolutePath();
        // The slash lets the subfolder path be appended directly.
        if (!appDir.endsWith("/")) appDir += "/";
        String audioDir = appDir + "media/audio/music/";

        File file = new File(audioDir);
        file.mkdirs();

        // isDirectory, not the mkdirs result, decides, so a folder that already existed is still
        // used.
        if (!file.isDirectory()) audioDir = appDir;

        // Only the first vararg counts; a null passed there would throw when unboxed.
        if (basePath.length > 0 && basePath[0]) return audioDir;

        return audioDir + fileName + "." + extension;
    }
}
