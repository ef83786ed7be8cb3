/*
 * Binds a text-entry medication layout to a listener. It fills the edit field with a starting
 * reason, shows the medication name, and routes the back, cancel and save buttons to the
 * listener's three callbacks. Nothing is stored between calls; the click handlers capture the edit
 * field, the content type and the listener instead.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class TextEntryMedicationViewManager {

    /**
     * The layout must contain every id looked up here. Calling this again on the same layout
     * replaces the three click handlers, because a view holds only one click listener.
     */
    public static void initialize(final MedicationDialog.MedicationDialogContentType contentType,
                                  View medicationTextEntryLayout,
                                  String medicationName,
                                  String initialReason,
                                  final TextEntryMedicationViewListener listener) {
        final EditText editText = (EditText) medicationTextEntryLayout.findViewById(R.id.edit_text);
        editText.setText(initialReason);

        View backButton = medicationTextEntryLayout.findViewById(R.id.dialog_text_entry_medication_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.backButtonPressed();
            }
        });
        View cancelButton = medicationTextEntryLayout.findViewById(R.id.dialog_text_entry_medication_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.cancelButtonPressed();
            }
        });
        View saveButton = medicationTextEntryLayout.findViewById(R.id.dialog_text_entry_medication_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time, so save passes whatever the user has typed by
                // then, not initialReason.
                Editable text = editText.getText();
                listener.textEntered(contentType, text);
            }
        });

        TextView nameTextView = (TextView) medicationTextEntryLayout.findViewById(R.id.name);
        nameTextView.setText(medicationName);
    }

}
