/*
 * Connects ContactUsActivity to its five views and releases them again. The constructor looks up
 * each view by id under the given root view and assigns the matching field. unbind clears those
 * fields and can run only once per binding.
 */
package com.draderia.makemp3cut.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draderia.makemp3cut.R;

public class ContactUsActivity_ViewBinding implements Unbinder
{
    private ContactUsActivity target;


    public ContactUsActivity_ViewBinding(ContactUsActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view has a different class;
        // the quoted field name is used in that error message.
        this.target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        this.target.layoutDefault = Utils.findRequiredViewAsType(source, R.id.layoutDefault, "field 'layoutDefault'", LinearLayout.class);
        this.target.layoutWeb = Utils.findRequiredViewAsType(source, R.id.layoutWeb, "field 'layoutWeb'", FrameLayout.class);
        this.target.wvHelpContent = Utils.findRequiredViewAsType(source, R.id.wvHelpContent, "field 'wvHelpContent'", WebView.class);
        this.target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        ContactUsActivity target = this.target;
        // A second call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvContent = null;
        target.layoutDefault = null;
        target.layoutWeb = null;
        target.wvHelpContent = null;
        target.pbLoading = null;
    }
}
