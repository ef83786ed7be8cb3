/*
 * Single callback through which a mood card hands back the chosen Answer and any journal text.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;

public interface MoodCardListener {
    void onActionCompleted(Answer answer, String journalMessage);
}
