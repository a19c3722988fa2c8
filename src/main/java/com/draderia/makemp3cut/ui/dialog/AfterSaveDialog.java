/*
 * A success dialog offering three follow-up actions after a save. Whichever button is pressed, its
 * view id goes into arg1 of the Message the caller supplied, the message is delivered to its
 * handler, and the dialog closes. The caller tells the choices apart by comparing arg1 with those
 * same ids.
 */
package com.draderia.makemp3cut.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.draderia.makemp3cut.R;

public class AfterSaveDialog extends Dialog
{
    private Message message;

    
    public AfterSaveDialog(Context context, Message message)
    {
        super(context);

        setContentView(R.layout.dialog_after_save_action);
        setTitle(R.string.alert_title_success);
        findViewById(R.id.button_make_default).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                sendResult(R.id.button_make_default);
            }
        });
        findViewById(R.id.btn_sharing).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                sendResult(R.id.btn_sharing);
            }
        });
        findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View view) 
            {
                sendResult(R.id.button_do_nothing);
            }
        });
        // Stored after the listeners are attached, which is fine because they read it only when
        // clicked.
        this.message = message;
    }


    private void sendResult(int which)
    {
        // arg1 carries the button's layout id, not a small index. Dismissing straight away keeps
        // the dialog from sending a second choice.
        message.arg1 = which;
        message.sendToTarget();
        dismiss();
    }
}
