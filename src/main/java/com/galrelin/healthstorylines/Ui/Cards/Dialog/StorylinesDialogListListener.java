/*
 * Callbacks from a dialog list: an option row tapped by position, add, and close.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

public interface StorylinesDialogListListener {

    void optionButtonPressed(int position);

    void addButtonPressed();

    void closeButtonPressed();
}
