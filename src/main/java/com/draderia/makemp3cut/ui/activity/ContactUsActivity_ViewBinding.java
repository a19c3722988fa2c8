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

        this.target.tvContent = Utils.a(source, R.id.tvContent, "field 'tvContent'", TextView.class);
        this.target.layoutDefault = Utils.a(source, R.id.layoutDefault, "field 'layoutDefault'", LinearLayout.class);
        this.target.layoutWeb = Utils.a(source, R.id.layoutWeb, "field 'layoutWeb'", FrameLayout.class);
        this.target.wvHelpContent = Utils.a(source, R.id.wvHelpContent, "field 'wvHelpContent'", WebView.class);
        this.target.pbLoading = Utils.a(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    }
}
