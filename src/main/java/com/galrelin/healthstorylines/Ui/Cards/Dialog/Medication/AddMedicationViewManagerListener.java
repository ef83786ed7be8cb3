/*
 * Callbacks for a medication dialog's close, missed and taken buttons; missed and taken also
 * receive the content type.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

public interface AddMedicationViewManagerListener {
    void closeButtonPressed();
    void missButtonClicked(MedicationDialog.MedicationDialogContentType type);
    void takenButtonClicked(MedicationDialog.MedicationDialogContentType type);
}
