/*
 * Fills a text input mood layout and wires its three buttons to a listener. initialize looks up
 * every view under root, then shows the icon, the answer text and the starting input. A stored
 * text entry in data can override that input, and a stored measurement time supplies a formatted
 * timestamp. The back and save buttons read the edit text when clicked, not at setup, and pass it
 * on with the given content type; cancel passes nothing.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;

public class TextInputMoodViewManager {

    public static void initialize(Drawable iconDrawable,
                                  String answerText,
                                  String inputText,
                                  MoodViewDataItem data,
                                  Context context,
                                  View root,
                                  final TextInputMoodViewListener listener,
                                  final MoodDialog.MoodDialogContentType type){

        final EditText editText = (EditText) root.findViewById(R.id.edit_text);
        // Starting text only; it is replaced below when data holds a non-empty text entry.
        editText.setText(inputText);

        View icon = root.findViewById(R.id.icon);

        icon.setBackground(iconDrawable);

        TextView name = (TextView) root.findViewById(R.id.name);
        name.setText(answerText);

        TextView timeStamp = (TextView) root.findViewById(R.id.time);

        // With no data the timestamp is cleared; with data but no usable measured_at, the
        // timestamp view is left unchanged.
        if(data != null){


            Entry multipleChoiceEntry = data.getMultipleChoiceEntry();

            if (multipleChoiceEntry != null) {

                String measured_at = multipleChoiceEntry.getMeasured_at();

                // Null or empty measurement times are skipped, so the date formatter never
                // receives them.
                if(measured_at != null && !measured_at.isEmpty()) {
                    String formatString = context.getString(R.string.card_time_format_simple);
                    String dateTime = DialogHelper.formatDate(measured_at, formatString);
                    timeStamp.setText(dateTime);
                }
            }

            Entry textEntry = data.getTextEntry();

            // An empty or null stored text keeps inputText in the field rather than blanking it.
            if (textEntry != null) {
                String entry = textEntry.getText();
                if(entry != null && !entry.isEmpty()){
                    editText.setText(entry);
                }
            }

        }else{
            timeStamp.setText(null);
        }

        View cancelButton = root.findViewById(R.id.dialog_cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancelButtonPressed();
            }
        });

        View backButton = root.findViewById(R.id.dialog_back_button);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the callback gets whatever the user typed after setup.
                String inputString = getInputString(editText);

                listener.onBackButtonPressed(inputString, type);
            }
        });

        View saveButton = root.findViewById(R.id.dialog_save_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputString = getInputString(editText);

                listener.onSaveButtonPressed(inputString, type);
            }
        });

    }

    /**
     * Converts the field's content to a String; a null Editable yields null instead of throwing.
     */
    private static String getInputString(EditText editText) {
        Editable inputEditable = editText.getText();

        return (inputEditable == null) ? null :inputEditable.toString();

    }

}
