/*
 * Assigns EditorAudioActivity's ad banner field by looking up its id under the given root view,
 * and clears the field again in unbind. A second unbind throws, because target is already null.
 */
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

        this.target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind()
    {
        EditorAudioActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adView = null;
    }
}
