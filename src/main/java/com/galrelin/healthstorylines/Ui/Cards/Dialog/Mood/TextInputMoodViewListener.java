/*
 * Callbacks for the text input mood view's save, cancel and back buttons; save and back also carry
 * the typed text and content type.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

public interface TextInputMoodViewListener {
    void onSaveButtonPressed(String text, MoodDialog.MoodDialogContentType moodType);

    void onCancelButtonPressed();

    void onBackButtonPressed(String text, MoodDialog.MoodDialogContentType moodType);
}
