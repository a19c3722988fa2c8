/*
 * Fills the activity's nine view fields from the inflated layout and clears them again. The
 * constructor looks up each id with findRequiredViewAsType, which fails at once if a view is
 * missing or has another type. ButterKnife.bind in onCreate creates this binding, so the fields
 * stay non-null from then until unbind. unbind nulls every field, and a second call throws
 * IllegalStateException.
 */
package com.draderia.makemp3cut.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;

public class RingOnlineActivity_ViewBinding implements Unbinder {
  private RingOnlineActivity target;

  public RingOnlineActivity_ViewBinding(RingOnlineActivity target, View source) {
    this.target = target;

    target.rvListAudio = Utils.findRequiredViewAsType(source, R.id.rvListAudio, "field 'rvListAudio'", RecyclerView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.itemProgressBar = Utils.findRequiredViewAsType(source, R.id.itemProgressBar, "field 'itemProgressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtSearchApp = Utils.findRequiredViewAsType(source, R.id.edtSearchApp, "field 'edtSearchApp'", EditText.class);
    target.btnClearSearch = Utils.findRequiredViewAsType(source, R.id.btnClearSearch, "field 'btnClearSearch'", Button.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rvCategory, "field 'rvCategory'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    RingOnlineActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind throw instead of silently running
    // again.
    this.target = null;

    target.rvListAudio = null;
    target.pbLoading = null;
    target.itemProgressBar = null;
    target.toolbar = null;
    target.edtSearchApp = null;
    target.btnClearSearch = null;
    target.tvEmpty = null;
    target.rvCategory = null;
    target.adView = null;
  }
}
