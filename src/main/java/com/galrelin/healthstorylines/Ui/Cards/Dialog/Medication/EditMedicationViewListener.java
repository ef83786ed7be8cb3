/*
 * Callbacks for the close, edit-missed and edit-taken actions of a medication view.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

public interface EditMedicationViewListener {
    void closeButtonPressed();
    void editMissedPressed();
    void editTakenPressed();
}
