/*
 * Fills the five view fields of an AudioOnlineAdapter.ViewHolder from a row view, and nulls them
 * again on unbind. The constructor looks each field up by resource id and expected type; unbind
 * drops its own target first, so it can run only once per binding.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draderia.makemp3cut.R;

/**
 * Binds the ViewHolder fields to their views by id. findRequiredViewAsType is given the field
 * name, which serves as the label for that binding.
 */
public class AudioOnlineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioOnlineAdapter.ViewHolder target;

  public AudioOnlineAdapter$ViewHolder_ViewBinding(AudioOnlineAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type, so a layout lacking any of these five ids cannot be bound.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.btnPlayAudio = Utils.findRequiredViewAsType(source, R.id.btnPlayAudio, "field 'btnPlayAudio'", RelativeLayout.class);
    target.imvPause = Utils.findRequiredViewAsType(source, R.id.imvPause, "field 'imvPause'", ImageView.class);
    target.imvPlay = Utils.findRequiredViewAsType(source, R.id.imvPlay, "field 'imvPlay'", ImageView.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AudioOnlineAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnPlayAudio = null;
    target.imvPause = null;
    target.imvPlay = null;
    target.btnDownload = null;
  }
}
