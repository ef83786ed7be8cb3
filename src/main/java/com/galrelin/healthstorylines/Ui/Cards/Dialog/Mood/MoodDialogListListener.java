/*
 * Single callback a mood list view uses to report a close-button press.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

public interface MoodDialogListListener {

    void closeButtonPressed();
}
