/*
 * Callbacks for the back, edit and delete buttons of a single option view.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

public interface StorylinesDialogOptionListener {

    void backButtonPressed();

    void editButtonPressed();

    void deleteButtonPressed();
}
