/*
 * A dialog that asks for a file name and a sound type before saving, and reports the answer
 * through a Message from the caller. The spinner lists four type labels in a fixed order and
 * starts on the last one; its position is what comes back in arg1. The name field is prefilled
 * with the base name, a space and the type label. On each type change it is rewritten only while
 * it still holds the previous suggestion. Cancel closes the dialog without sending anything.
 */
package com.draderia.makemp3cut.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.draderia.makemp3cut.R;

import java.util.ArrayList;

public class AudioSaveDialog extends Dialog
{
    private Spinner typeSpinner;
    private ArrayList<String> typeNames;
    private EditText filenameInput;
    private String baseName;
    private Message resultMessage;
    /**
     * Index of the type whose label is in the current suggested name; updateFilename compares
     * against it to detect user edits.
     */
    private int selectedIndex;
    private View.OnClickListener saveListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // obj is the field's live Editable, not a String copy; arg1 is the spinner position, 0
            // to 3 in the order the labels were added.
            resultMessage.obj = filenameInput.getText();
            resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
            resultMessage.sendToTarget();
            dismiss();
        }
    };
    private View.OnClickListener cancelListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            dismiss();
        }
    };

    public AudioSaveDialog(Context context, Resources resources, String baseName, Message resultMessage)
    {
        super(context);

        setContentView(R.layout.dialog_audio_save);
        setTitle(resources.getString(R.string.file_save_title));
        // This order sets the arg1 codes sent on save: 0 music, 1 alarm, 2 notification, 3
        // ringtone.
        this.typeNames = new ArrayList<>();
        this.typeNames.add(resources.getString(R.string.type_music));
        this.typeNames.add(resources.getString(R.string.type_alarm));
        this.typeNames.add(resources.getString(R.string.type_notification));
        this.typeNames.add(resources.getString(R.string.type_ringtone));
        this.filenameInput = findViewById(R.id.filename);
        this.baseName = baseName;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, this.typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.typeSpinner = findViewById(R.id.ringtone_type);
        this.typeSpinner.setAdapter(adapter);
        // Position 3, the ringtone label, is the default; selectedIndex is kept in step so the
        // first later comparison uses that same label.
        this.typeSpinner.setSelection(3);
        this.selectedIndex = 3;
        // Fills the field unconditionally, since nothing has been typed yet.
        updateFilename(false);
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                updateFilename(true);
            }


            public void onNothingSelected(AdapterView<?> parent) { }
        });
        findViewById(R.id.save).setOnClickListener(this.saveListener);
        findViewById(R.id.cancel).setOnClickListener(this.cancelListener);
        // Assigned last; it is read only when save is clicked.
        this.resultMessage = resultMessage;
    }


    // Only replaces the file name if the user has not edited the suggested one
    private void updateFilename(boolean mustMatch)
    {
        if (mustMatch)
        {
            Editable currentText = this.filenameInput.getText();
            // Example: with base name Intro and the alarm label at selectedIndex, the text must
            // equal Intro, a space and that label. Any edit by the user makes the match fail, and
            // the name is left as typed.
            if (!(this.baseName + " " + this.typeNames.get(this.selectedIndex)).contentEquals(currentText))
            {
                return;
            }
        }
        int position = this.typeSpinner.getSelectedItemPosition();
        String name = this.typeNames.get(position);
        this.filenameInput.setText(this.baseName + " " + name);
        // Records the type just applied, so the next selection compares against this new
        // suggestion.
        this.selectedIndex = this.typeSpinner.getSelectedItemPosition();
    }
}
