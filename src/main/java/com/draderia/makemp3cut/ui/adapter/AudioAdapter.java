/*
 * Lists local audio files as rows of title, artist and album, and opens the editor for the file
 * the user taps. It keeps two lists: audioFiles holds the rows actually shown, and sourceFiles
 * holds a separate list that callers can read back or replace. A tap resolves the holder's current
 * position and passes that file's data path to EditorAudioActivity under the kFilename extra.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.model.AudioFile;
import com.draderia.makemp3cut.ui.activity.EditorAudioActivity;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {

    private Context context;
    private List<AudioFile> audioFiles;
    private List<AudioFile> sourceFiles;

    public AudioAdapter(Context context, List<AudioFile> audioFiles) {
        this.context = context;
        this.audioFiles = audioFiles;
        // audioFiles keeps the caller's own list, while sourceFiles is a snapshot of it, so later
        // edits to one leave the other alone.
        this.sourceFiles = new ArrayList<>(audioFiles);
    }

    public List<AudioFile> getSourceFiles() {
        return sourceFiles;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(audioFiles.get(position).title);
        holder.tvArtist.setText(audioFiles.get(position).artist);
        holder.tvAlbum.setText(audioFiles.get(position).album);

        holder.rootView.setOnClickListener(view -> {
            // The position is read at tap time rather than captured at bind time, so a row that
            // has moved still opens the right file. A negative position, which RecyclerView gives
            // for a row with no adapter position, shows the cannot-play toast instead.
            int pos = holder.getAdapterPosition();
            if (pos < 0) {
                Toast.makeText(context, context.getResources().getString(R.string.cannot_play), Toast.LENGTH_LONG).show();
                return;
            }

            AudioFile audioFile = audioFiles.get(pos);
            startEditor(audioFile);
        });

    }

    private void startEditor(AudioFile audioFile) {
        // Any exception while building or starting the intent is logged and shown as a short toast
        // instead of ending the app.
        try {
            Intent intent = new Intent(context, EditorAudioActivity.class);
            intent.putExtra("kFilename", audioFile.data);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AudioAdapter", e.getMessage());
            Toast.makeText(context, "Couldn't start editor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces only the shown rows and redraws them, leaving sourceFiles untouched so that
     * getSourceFiles still returns the earlier list.
     */
    public void setAudioFiles(List<AudioFile> audioFiles) {
        this.audioFiles = audioFiles;
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists, with the shown rows becoming a copy of the new source. It does not call
     * notifyDataSetChanged, so the caller must redraw.
     */
    public void setSourceFiles(List<AudioFile> sourceFiles) {
        this.sourceFiles = sourceFiles;
        this.audioFiles = new ArrayList<>(sourceFiles);
    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        @BindView(R.id.tvTitle)
        TextView tvTitle;
        @BindView(R.id.tvArtist)
        TextView tvArtist;
        @BindView(R.id.tvAlbum)
        TextView tvAlbum;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The whole row view is kept as the click target that onBindViewHolder sets.
            rootView = view;
        }
    }

}
