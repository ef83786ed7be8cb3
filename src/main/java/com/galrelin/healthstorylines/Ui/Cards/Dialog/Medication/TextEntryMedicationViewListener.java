package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.text.Editable;

/**
 * Callbacks of the skip-reason view; textEntered hands back the type it was opened for.
 */
public interface TextEntryMedicationViewListener {
    void backButtonPressed();
    void cancelButtonPressed();
    void textEntered(MedicationDialog.MedicationDialogContentType contentType, Editable text);
}
