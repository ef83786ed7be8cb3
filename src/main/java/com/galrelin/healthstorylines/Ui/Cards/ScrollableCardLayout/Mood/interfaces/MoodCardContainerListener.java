/*
 * Callback contract between a mood card container and its host. On top of the general container
 * callbacks, it reports a finished card with its quest, objective and entry, and supplies the
 * MoodCard to show.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCard;

public interface MoodCardContainerListener extends CardContainer.CardContainerListener {
    void onCardCompletion(Quest quest, Objective objective, Entry entry);

    MoodCard getMoodCard();
}
