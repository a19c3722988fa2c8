/*
 * Connects HelpActivity to its four views and releases them again. The constructor finds each view
 * by id under the root view and assigns the matching field; a view that is missing or of the wrong
 * class makes the lookup throw. unbind nulls those fields so the views can be freed.
 */
package com.draderia.makemp3cut.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draderia.makemp3cut.R;

public class HelpActivity_ViewBinding implements Unbinder
{
    private HelpActivity target;

    
    public HelpActivity_ViewBinding(HelpActivity target, View source)
    {
        this.target = target;

        this.target.layoutDefault = Utils.findRequiredViewAsType(source, R.id.layoutDefault, "field 'layoutDefault'", LinearLayout.class);
        this.target.layoutWeb = Utils.findRequiredViewAsType(source, R.id.layoutWeb, "field 'layoutWeb'", FrameLayout.class);
        this.target.wvHelpContent = Utils.findRequiredViewAsType(source, R.id.wvHelpContent, "field 'wvHelpContent'", WebView.class);
        this.target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        HelpActivity target = this.target;
        // Guards against a second unbind: the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutDefault = null;
        target.layoutWeb = null;
        target.wvHelpContent = null;
        target.pbLoading = null;
    }
}
