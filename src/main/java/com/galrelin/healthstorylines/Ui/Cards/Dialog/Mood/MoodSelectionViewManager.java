package com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood;

import android.view.View;

import com.galrelin.healthstorylines.R;

public class MoodSelectionViewManager {

    /**
     * Wires the negative, neutral and positive choices and the close button of the mood_selection
     * layout. Each choice reports its mood with the content type it was opened for.
     */
    public static void initialize(View moodSelectionLayout,
                                  final MoodSelectionViewListener listener,
                                  final MoodDialog.MoodDialogContentType contentType) {
        setMoodListener(moodSelectionLayout.findViewById(R.id.mood_negative), MoodDialog.MoodType.MOOD_NEGATIVE, listener, contentType);
        setMoodListener(moodSelectionLayout.findViewById(R.id.mood_neutral), MoodDialog.MoodType.MOOD_NEUTRAL, listener, contentType);
        setMoodListener(moodSelectionLayout.findViewById(R.id.mood_positive), MoodDialog.MoodType.MOOD_POSITIVE, listener, contentType);

        View closeButton = moodSelectionLayout.findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeButtonPressed();
            }
        });
    }

    private static void setMoodListener(View moodView, final MoodDialog.MoodType mood,
                                        final MoodSelectionViewListener listener,
                                        final MoodDialog.MoodDialogContentType contentType) {
        moodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoodSelected(mood, contentType);
            }
        });
    }
}
