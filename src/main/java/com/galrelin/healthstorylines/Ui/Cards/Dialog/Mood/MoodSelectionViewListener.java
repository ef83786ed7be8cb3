/*
 * Callbacks for closing mood selection or reporting a chosen mood with its content type.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

public interface MoodSelectionViewListener {
    void closeButtonPressed();

    void onMoodSelected(MoodDialog.MoodType mood, MoodDialog.MoodDialogContentType type);
}
