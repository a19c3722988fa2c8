/*
 * Shows a list of audio files in a RecyclerView, with one hidden placeholder row at the end, and
 * gives each row a popup menu to share, delete, edit, play, or set the file as the default
 * notification sound or ringtone. Data comes in through setFiles, which keeps the full list in
 * sourceFiles, and through showFiles, which copies any list, such as a filtered subset, into
 * audioFiles and appends the placeholder. bindViewHolder hides the placeholder row, fills the
 * other rows and attaches the menu, whose actions look up the row's file by the holder's current
 * adapter position. One MediaPlayer is shared by every row and is reset after each play so it can
 * take a new source. setAsNotification and setAsRingtone register the file again in MediaStore and
 * then make the new entry the system default.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.util.AppUtils;
import com.draderia.makemp3cut.util.SimHelper;
import com.draderia.makemp3cut.analytics.ActionLogger;
import com.draderia.makemp3cut.analytics.ActionType;
import com.draderia.makemp3cut.model.AudioFile;
import com.draderia.makemp3cut.ui.activity.EditorAudioActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The raw RecyclerView.Adapter type is used, so onBindViewHolder receives a base ViewHolder and
 * casts it to ItemViewHolder.
 */
public class AudioCollectionAdapter extends RecyclerView.Adapter {

    /**
     * The list actually displayed. Its last element is an empty AudioFile placeholder whose index
     * is kept in addItemPosition, both after the constructor and after every showFiles or delete.
     */
    private List<AudioFile> audioFiles = new ArrayList<>();
    /**
     * The full list passed to setFiles. It is held by reference rather than copied, so removing a
     * file on delete also changes the caller's list.
     */
    private List<AudioFile> sourceFiles = new ArrayList<>();
    private Context context;
    /**
     * Index of the placeholder in audioFiles. bindViewHolder hides the row at this index, so it
     * must be recomputed whenever audioFiles changes size.
     */
    private int addItemPosition;
    /**
     * A new dialog is created for each play. The completion listener reads this field, so it
     * dismisses whichever dialog was created most recently.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once in the constructor and reused for every play. stopPlayer and the completion
     * listener reset it to the idle state.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holds the album-art query of the current play. It is closed in a finally block right after
     * the art is read.
     */
    private Cursor cursor;

    /**
     * Before setFiles is called the list holds only the placeholder at index 0, so getItemCount
     * returns 1 and that single row is hidden.
     */
    public AudioCollectionAdapter(Context context) {
        audioFiles.add(new AudioFile());
        this.context = context;
        this.addItemPosition = 0;
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only place holders are created, and it
        // always returns an ItemViewHolder.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // The count includes the placeholder, so an empty file list still reports one item.
        return audioFiles.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView artistText;
        private TextView albumText;
        private TextView durationText;
        private View rootView;
        private ImageView iconView;
        private ImageView actionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The views are looked up by hand with findViewById right after the ButterKnife call,
            // so every field is set even though none of them is annotated.
            ButterKnife.bind(this, itemView);
            rootView = itemView;
            titleText = itemView.findViewById(R.id.tvTitle);
            artistText = itemView.findViewById(R.id.tvSingle);
            albumText = itemView.findViewById(R.id.tvAlbum);
            durationText = itemView.findViewById(R.id.tvDuration);
            iconView = itemView.findViewById(R.id.imgIcon);
            actionView = itemView.findViewById(R.id.imvAction);
        }
    }

    /**
     * Converts milliseconds to "mm:ss", truncating rather than rounding the seconds. For example,
     * 125500 ms gives 125.5 s, so minutes is 2 and second is 5, giving "02:05". Minutes are not
     * folded into hours, so 3725000 ms gives "62:05".
     */
    private String formatDuration(long duration) {
        float totalSeconds = duration / 1000f;
        long minutes = (long) (totalSeconds / 60f);
        float seconds = totalSeconds % 60f;
        long second = (long) seconds;
        // The zero branch gives the same text as the general branch. Durations with a fractional
        // second, such as 59.9 s, still show the truncated whole second.
        return seconds == 0 ? String.format("%02d", minutes) + ":00" : String.format("%02d", minutes) + ":" + String.format("%02d", second);
    }

    /**
     * viewType is ignored, and every row is inflated from the same layout.
     */
    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_collection, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Returns the live list, not a copy, so callers see the removals made on delete.
     */
    public List<AudioFile> getSourceFiles() {
        return sourceFiles;
    }

    /**
     * Visibility is set in both branches because a recycled holder may have been hidden for the
     * placeholder earlier. The click listener is attached even to the hidden placeholder row.
     */
    public void bindViewHolder(ItemViewHolder holder, int position) {
        // The trailing placeholder item is kept hidden
        if (position == addItemPosition) {
            holder.rootView.setVisibility(View.GONE);
        } else {
            holder.rootView.setVisibility(View.VISIBLE);
            AudioFile audioFile = audioFiles.get(position);
            holder.titleText.setText(audioFile.title);
            holder.albumText.setText(audioFile.album);
            holder.durationText.setText(formatDuration(audioFile.duration));
            holder.artistText.setText(audioFile.artist);
        }

        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.options_menu, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // The file is looked up from holder.getAdapterPosition() at click time
                        // rather than from the bound position, so after earlier deletions the menu
                        // still acts on the row's current item. The file and its content Uri are
                        // built before the switch for every menu item, but only sharing uses the
                        // Uri.
                        final File saveFile = new File(audioFiles.get(holder.getAdapterPosition()).data);
                        Uri fileUri = FileProvider.getUriForFile(context, "com.draderia.makemp3cut.fileprovider", saveFile);
                        // Checked on every menu click. Only the notification and ringtone items
                        // use the result.
                        boolean isDualSIM = SimHelper.getInstance(context).hasDualDeviceIds();
                        switch (item.getItemId()) {
                            case R.id.itemSharing:
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);

                                    // A file that no longer exists on disk is skipped silently,
                                    // with no chooser and no toast.
                                    if (saveFile.exists()) {
                                        ActionLogger.log(context, ActionType.SHARE, "", audioFiles.get(position).title);
                                        intent.setType("audio/*");

                                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, audioFiles.get(position).title);
                                        intent.putExtra(Intent.EXTRA_TEXT, "Sharing File...");
                                        // The read grant lets the receiving app open the
                                        // FileProvider content Uri, which it otherwise could not
                                        // read.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        // Always show the chooser (if there are multiple options available)
                                        context.startActivity(Intent.createChooser(intent, "Share File"));
                                    }
                                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                                    Toast.makeText(context, "Sharing file was failed", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.itemDel:
                                try {
                                    AudioFile audioFile = audioFiles.get(holder.getAdapterPosition());
                                    final File file = new File(audioFile.data);
                                    // The MediaStore row matching the absolute path is removed
                                    // first and the file on disk second. If the file delete then
                                    // fails, the row is already gone and the error toast is shown.
                                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
                                    context.getContentResolver().delete(uri,
                                            MediaStore.MediaColumns.DATA + "=?",
                                            new String[]{file.getAbsolutePath()});
                                    if (file.delete()) {
                                        Toast.makeText(context, context.getString(R.string.del_msg), Toast.LENGTH_SHORT).show();

                                        // The deleted file itself is removed from both lists, so
                                        // a filtered list shown by showFiles takes out the same
                                        // file as sourceFiles.
                                        audioFiles.remove(audioFile);
                                        sourceFiles.remove(audioFile);
                                        // The placeholder is still the last element after the
                                        // removal, so its index is one less than the new size.
                                        addItemPosition = audioFiles.size() - 1;
                                        notifyDataSetChanged();
                                    } else {
                                        // Sends a failed disk delete into the same catch as
                                        // resolver errors, so both show the one error toast.
                                        throw new Exception("cannot delete");
                                    }
                                } catch (Exception err) {
                                    Log.e("delFile", err.getMessage());
                                    Toast.makeText(context, context.getString(R.string.del_err), Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.itemEdit:
                                // The editor receives the file's path as a string extra under
                                // "kFilename".
                                Intent intent = new Intent(context, EditorAudioActivity.class);
                                intent.putExtra("kFilename", audioFiles.get(holder.getAdapterPosition()).data);
                                context.startActivity(intent);
                                break;

                            case R.id.itemPlay:
                                AudioFile audioFile = audioFiles.get(holder.getAdapterPosition());

                                // Touching outside the dialog cancels it, and the cancel listener
                                // set below stops the player.
                                progressDialog = new ProgressDialog(context);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setIndeterminate(true);
                                progressDialog.setCanceledOnTouchOutside(true);
                                progressDialog.setMessage(context.getString(R.string.playing) +
                                        audioFile.title);

                                try {
                                    // Queries the albums table for the file's album id and reads
                                    // the path of its cover image. Media._ID is the "_id" column,
                                    // which in this table is the album id. When a row is found,
                                    // the decoded image replaces the spinner drawable. Any failure
                                    // is only logged, and the dialog keeps the default spinner.
                                    cursor = context.getContentResolver()
                                            .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                                   new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Albums.ALBUM_ART},
                                                   MediaStore.Audio.Media._ID + "=?",
                                                   new String[]{String.valueOf(audioFile.albumId)}, null);
                                    if (cursor.moveToFirst()) {
                                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                                        BitmapDrawable albumArt = new BitmapDrawable(context.getResources(),
                                                                                     BitmapFactory.decodeFile(path));
                                        progressDialog.setIndeterminateDrawable(albumArt);
                                    }
                                } catch (Exception err) {
                                    Log.e("AlbumArt", "err: " + err.getMessage());
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }

                                // The dialog is shown before playback starts, so it stays up for
                                // the whole time the synchronous prepare call runs.
                                progressDialog.show();

                                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        stopPlayer();
                                    }
                                });

                                // The player is reset on error (which also closes the dialog),
                                // on cancel and on completion, so it returns to the idle state
                                // and setDataSource can be called again on the next play.
                                try {
                                    // prepare() is synchronous and blocks the calling thread until
                                    // the source is ready. A new completion listener is set on
                                    // each play and replaces the previous one.
                                    mediaPlayer.setDataSource(audioFiles.get(holder.getAdapterPosition()).data);
                                    mediaPlayer.prepare();
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.reset();
                                            try {
                                                // The cast requires the adapter's context to be an
                                                // Activity. Any exception from this check or from
                                                // dismiss is swallowed, and the player has already
                                                // been reset by then.
                                                if (progressDialog != null &&
                                                        progressDialog.isShowing() &&
                                                        !((Activity) context).isFinishing()) {
                                                    progressDialog.dismiss();
                                                }
                                            } catch (Exception ignored) {

                                            }
                                        }
                                    });
                                    mediaPlayer.start();
                                } catch (Exception e) {
                                    Log.e("media error", "err: " + e.getMessage());
                                    // The player is reset before the dialog is closed, so a failed
                                    // setDataSource or prepare leaves it ready for the next play.
                                    stopPlayer();
                                    progressDialog.dismiss();
                                }

                                break;

                            case R.id.itemNotification:
                                // On dual-SIM devices a confirm dialog comes first. One listener
                                // opens the system sound settings, and the other sets the file as
                                // the notification sound anyway. Otherwise the file is set
                                // directly.
                                if (isDualSIM) {
                                    AppUtils.showConfirmDialog(context, R.string.dialog_notification,
                                                               R.string.dialog_device_has_dual,
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface
                                                                                               dialog,
                                                                                       int
                                                                                               which) {
                                                                       context.startActivity
                                                                               (new Intent(Settings.ACTION_SOUND_SETTINGS));
                                                                       dialog.dismiss();
                                                                   }
                                                               },
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface
                                                                                               dialog,
                                                                                       int
                                                                                               which) {
                                                                       setAsNotification
                                                                               (audioFiles.get
                                                                                (holder.getAdapterPosition
                                                                                        ()));
                                                                       dialog.dismiss();
                                                                   }
                                                               });
                                } else {
                                    setAsNotification(audioFiles.get(
                                            holder.getAdapterPosition()));
                                }
                                break;
                            case R.id.itemRingtone:
                                Log.e("CollectionAdapter", "isDualSIM: " + isDualSIM);

                                // Same confirm flow as the notification item, using the same
                                // dialog strings, but its second listener calls setAsRingtone.
                                if (isDualSIM) {
                                    AppUtils.showConfirmDialog(context, R.string.dialog_notification,
                                                               R.string.dialog_device_has_dual,
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface
                                                                                               dialog,
                                                                                       int
                                                                                               which) {
                                                                       context.startActivity
                                                                               (new Intent(Settings.ACTION_SOUND_SETTINGS));
                                                                       dialog.dismiss();
                                                                   }
                                                               },
                                                               new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface
                                                                                               dialog,
                                                                                       int
                                                                                               which) {
                                                                       setAsRingtone(audioFiles
                                                                                             .get(holder.getAdapterPosition()));
                                                                       dialog.dismiss();
                                                                   }
                                                               });
                                } else {
                                    setAsRingtone(audioFiles.get(holder.getAdapterPosition()));
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * stop() throws if the player was never prepared or has already been reset. The exception is
     * caught so that reset still runs and the player always returns to idle.
     */
    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception err) {
                Log.e("Playerstop", "err: " + err.getMessage());
            }
            mediaPlayer.reset();
        }
    }

    /**
     * Chooses a MIME type from the file extension, then deletes any MediaStore row for the same
     * path and inserts a fresh row flagged only as a notification. The Uri of that new row becomes
     * the default notification sound. On API 23 and later without write-settings permission, it
     * opens the permission screen instead; the row is still inserted, but the default is not
     * changed until the user picks the action again.
     */
    private void setAsNotification(AudioFile file) {
        File soundFile = new File(file.data);

        long fileSize = soundFile.length();

        String mimeType = "";

        // The extension test is case-sensitive, and any other ending falls back to audio/mpeg. For
        // example, "clip.wav" gives audio/wav, while "CLIP.WAV" and "clip.ogg" both give
        // audio/mpeg.
        if (file.data.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (file.data.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else {
            mimeType = "audio/mpeg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.data);
        values.put(MediaStore.MediaColumns.TITLE, file.title);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, file.artist);
        values.put(MediaStore.Audio.Media.DURATION, file.duration);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        // The album is set to the app name, so every entry set this way shares one album in
        // MediaStore.
        values.put(MediaStore.Audio.AudioColumns.ALBUM, context.getString(R.string.app_name));

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
        // Deleting first means the insert below creates a row with the new flags, even when the
        // path was already indexed, for example as music.
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                new String[]{soundFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ActionLogger.log(context, ActionType.SET_NOTIFICATION_DEFAULT, "", file.title);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
                                                            newUri);
                Toast.makeText(context, R.string.default_ringtone_success_message, Toast
                        .LENGTH_SHORT).show();
            }
        } else {
            ActionLogger.log(context, ActionType.SET_NOTIFICATION_DEFAULT, "", file.title);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
                                                        newUri);
            Toast.makeText(context, R.string.default_ringtone_success_message, Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Does the same as setAsNotification, except that the row is flagged only as a ringtone and
     * the new Uri becomes the default ringtone, logged as SET_RING_DEFAULT.
     */
    private void setAsRingtone(AudioFile file) {
        File soundFile = new File(file.data);

        long fileSize = soundFile.length();
        String mimeType = "";

        if (file.data.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (file.data.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else {
            mimeType = "audio/mpeg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.data);
        values.put(MediaStore.MediaColumns.TITLE, file.title);
        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, file.artist);
        values.put(MediaStore.Audio.Media.DURATION, file.duration);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, context.getString(R.string.app_name));

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                new String[]{soundFile.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);

        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ActionLogger.log(context, ActionType.SET_RING_DEFAULT, "", file.title);
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                                                            newUri);
                Toast.makeText(context, R.string.default_ringtone_success_message, Toast
                        .LENGTH_SHORT).show();
            }
        } else {
            ActionLogger.log(context, ActionType.SET_RING_DEFAULT, "", file.title);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
                                                        newUri);
            Toast.makeText(context, R.string.default_ringtone_success_message, Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the given list as the full source and then displays all of it.
     */
    public void setFiles(List<AudioFile> files, TextView emptyView) {
        this.sourceFiles = files;
        showFiles(sourceFiles, emptyView);
    }

    /**
     * Copies the given list, so appending the placeholder never changes the caller's list. The
     * empty view depends on the list passed in, not counting the placeholder. For example, 3 files
     * give an audioFiles size of 4 with the placeholder at index 3, and 0 files give a size of 1
     * with the empty view shown.
     */
    public void showFiles(List<AudioFile> files, TextView emptyView) {
        audioFiles = new ArrayList<>(files);
        audioFiles.add(new AudioFile());
        this.addItemPosition = audioFiles.size() - 1;
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        notifyDataSetChanged();
    }
}
