/*
 * Callbacks for the detailed mood screen: a chosen mood id with its content type, back, or cancel.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

public interface DetailedMoodSelectionViewListener {

    void onDetailedMoodSelected(Long detailedMoodId, MoodDialog.MoodDialogContentType contentType);

    void onBackButtonPressed();

    void onCancelButtonPressed();
}
