/*
 * Wires ListAudioActivity's annotated view fields to the views with matching ids under a root
 * view, and clears them again on unbind. The constructor fills all seven fields in one pass.
 * unbind nulls them and may be called only once.
 */
package com.draderia.makemp3cut.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.widget.MySpinner;

public class ListAudioActivity_ViewBinding implements Unbinder {
  private ListAudioActivity target;

  public ListAudioActivity_ViewBinding(ListAudioActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has the
    // wrong type. After construction, none of these fields is null.
    target.rvListAudio = Utils.findRequiredViewAsType(source, R.id.rvListAudio, "field 'rvListAudio'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.clearText = Utils.findRequiredViewAsType(source, R.id.clear_search_btn, "field 'clearText'", Button.class);
    // focusView is needed only as a View, so no type check is applied.
    target.focusView = Utils.findRequiredView(source, R.id.focus_area, "field 'focusView'");
    target.sortBy = Utils.findRequiredViewAsType(source, R.id.spSort, "field 'sortBy'", MySpinner.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchApp = Utils.findRequiredViewAsType(source, R.id.search_app, "field 'searchApp'", EditText.class);
  }

  @Override
  public void unbind() {
    ListAudioActivity target = this.target;
    // The target is copied locally and the field nulled first, so a second unbind call throws
    // instead of repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvListAudio = null;
    target.adView = null;
    target.clearText = null;
    target.focusView = null;
    target.sortBy = null;
    target.toolbar = null;
    target.searchApp = null;
  }
}
