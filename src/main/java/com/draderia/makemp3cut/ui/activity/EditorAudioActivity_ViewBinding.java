package com.draderia.makemp3cut.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.draderia.makemp3cut.R;

public class EditorAudioActivity_ViewBinding implements Unbinder
{
    private EditorAudioActivity target;

    
    public EditorAudioActivity_ViewBinding(EditorAudioActivity target, View source)
    {
        this.target = target;

        this.target.adView = Utils.a(source, R.id.adView, "field 'adView'", AdView.class);
    }
}
