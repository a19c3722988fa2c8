/*
 * Binds the three text views of an audio row to the ViewHolder's fields and releases them again.
 * The constructor requires each id to exist as a TextView, and unbind nulls the fields and throws
 * if it is called twice.
 */
package com.draderia.makemp3cut.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draderia.makemp3cut.R;

public class AudioAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.ViewHolder target;

  public AudioAdapter$ViewHolder_ViewBinding(AudioAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvArtist = Utils.findRequiredViewAsType(source, R.id.tvArtist, "field 'tvArtist'", TextView.class);
    target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tvAlbum, "field 'tvAlbum'", TextView.class);
  }

  @Override
  public void unbind() {
    AudioAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvArtist = null;
    target.tvAlbum = null;
  }
}
