/*
 * Binds HomeActivity's annotated view fields to views found under a source view, and clears them
 * again on unbind. The constructor does every lookup at once through Utils.findRequiredViewAsType,
 * which names the field in its error when an id is missing or has the wrong type; unbind nulls the
 * same ten fields and drops the target.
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
import com.draderia.makemp3cut.widget.FlowLayout;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which checks it to detect a second call.
   */
  private HomeActivity target;

  /**
   * Lookups run in field order, so the first missing view throws and leaves the later fields
   * unset.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.rvListAudio = Utils.findRequiredViewAsType(source, R.id.rvListAudio, "field 'rvListAudio'", RecyclerView.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.itemProgressBar = Utils.findRequiredViewAsType(source, R.id.itemProgressBar, "field 'itemProgressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.edtSearchApp = Utils.findRequiredViewAsType(source, R.id.edtSearchApp, "field 'edtSearchApp'", EditText.class);
    target.btnClearSearch = Utils.findRequiredViewAsType(source, R.id.btnClearSearch, "field 'btnClearSearch'", Button.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rvCategory, "field 'rvCategory'", RecyclerView.class);
    target.flowLayoutSearchSuggestionHotKey = Utils.findRequiredViewAsType(source, R.id.flowLayoutSearchSuggestionHotKey, "field 'flowLayoutSearchSuggestionHotKey'", FlowLayout.class);
  }

  @Override
  public void unbind() {
    HomeActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases the activity's references to the bound views.
    target.adView = null;
    target.rvListAudio = null;
    target.pbLoading = null;
    target.itemProgressBar = null;
    target.toolbar = null;
    target.edtSearchApp = null;
    target.btnClearSearch = null;
    target.tvEmpty = null;
    target.rvCategory = null;
    target.flowLayoutSearchSuggestionHotKey = null;
  }
}
