/*
 * Option listener that also receives the edit-text button press used by mood dialogs.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

public interface  StorylinesDialogMoodOptionListener extends StorylinesDialogOptionListener {

    void editTextButtonPressed();
}
