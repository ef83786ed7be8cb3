/*
 * Callbacks for a yes/no choice, each receiving the caller-supplied content type.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

public interface YesNoViewListener {

    void yesButtonPressed(Object contentType);

    void noButtonPressed(Object contentType);
}
