/*
 * Shows one SymptomCard per objective of a CardContainerItem, with an add-symptom footer at the
 * bottom. setItem builds the cards and asks the listener for card instances when one is set. It
 * wires each card so that a completed card is reported upward with its quest and objective and
 * then removed. The footer and the edit button both open the tool web page for the item's quest
 * through the listener. Call setListener before setItem, because cards are created and wired
 * there, and call setItem before any click that reaches showToolWebView, which reads the stored
 * item.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Symptom;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.AddCardsView;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.ArrayList;
import java.util.List;

public class SymptomCardContainer extends CardContainer {
    private Context mContext;
    private View mItemView;
    private SymptomCardContainerListener mListener;
    private CardContainerItem mCardContainerItem;

    public SymptomCardContainer(View view) {
        super(view);
        // Kept for onContentToggled, which passes this holder's root view back to the listener.
        mItemView = view;
        mContext = view.getContext();

        init();
    }

    private void init() {
        setCardTimeVisibility(View.GONE);

        AddCardsView cardsView = new AddCardsView(mContext);
        cardsView.setText(mContext.getResources().getString(R.string.add_symptom_container));
        // The add event is tracked even when no listener is set; in that case showToolWebView does
        // nothing.
        cardsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String action = mContext.getString(R.string.analytics_cards_symptoms_add);
                AndroidApplication.trackMixPanelEvent(action);
                showToolWebView();
            }
        });
        setFooter(cardsView);
    }

    @Override
    public void setItem(CardContainerItem item) {
        mCardContainerItem = item;

        // Copied so that the reordering below leaves the item's own objective list untouched.
        List<Objective> objectives = new ArrayList<>(item.getObjectives());
        Objective sliderObjective = CardsHelper.getObjectiveByType(objectives, mContext.getString(R.string.storylines_slider_objective));
        // Moves the slider-type objective to the end so its card is added last; for example [A, S,
        // B] becomes [A, B, S]. List.remove(Object) matches by equals and drops only the first
        // match.
        if (sliderObjective != null) {
            objectives.remove(sliderObjective);
            objectives.add(sliderObjective);
        }

        for (final Objective objective : objectives) {
            final SymptomCard card = createCard(objective);
            // Each listener captures its own objective and card, so a completion reports and
            // removes exactly the card it came from.
            SymptomCard.SymptomCardListener cardListener = new SymptomCard.SymptomCardListener() {
                @Override
                public void onActionCompleted(Entry entry) {
                    if (mListener != null) {
                        Quest quest = mCardContainerItem.getQuest();
                        mListener.onCardCompletion(quest, objective, entry);
                    }

                    // The card is removed whether or not a listener received the completion.
                    removeSymptomCard(card);
                }
            };
            card.setListener(cardListener);

            addSymptomCard(card);
        }

        // Applies the item's saved expanded state only after all cards have been added.
        setContainerExpanded(mCardContainerItem.isExpanded(), false);
    }

    private SymptomCard createCard(Objective objective) {
        SymptomCard card;
        // Lets the listener supply the card instance; without a listener a new card is built for
        // the objective.
        if (mListener != null) {
            card = mListener.getSymptomCard(objective);
        } else {
            card = new SymptomCard(mContext, objective);
        }

        String detailName = objective.getDetail_name();
        // The detail name wins when present; otherwise the description is shown, even if it is
        // null.
        if (detailName != null) {
            card.setContent(detailName);
        } else {
            String description = objective.getDescription();

            card.setContent(description);
        }

        return card;
    }

    private void addSymptomCard(SymptomCard card) {
        addView(card);
    }

    private void removeSymptomCard(SymptomCard card) {
        removeCard(card);
    }

    public void setListener(SymptomCardContainerListener listener) {
        mListener = listener;
    }

    public interface SymptomCardContainerListener extends CardContainer.CardContainerListener {
        void onCardCompletion(Quest quest, Objective objective, Entry entry);
        SymptomCard getSymptomCard(Objective objective);
    }

    private void showToolWebView() {
        if (mListener != null) {
            // Needs setItem to have run first; with a listener set but no item, getQuest is called
            // on null.
            String categoryName = mCardContainerItem.getQuest().getCategory_name();
            long remoteQuestId = mCardContainerItem.getQuest().getRemote_id();
            String toolUrl = CardContainer.getFormattedUrl(categoryName, remoteQuestId, mContext);
            mListener.showWebView(toolUrl);
        }
    }

    @Override
    public String getContainerTypeName(Context context) {
        return context.getString(R.string.symptom);
    }

    @Override
    public int getColor() {
        return R.color.tool_color_2;
    }

    @Override
    public void onContentToggled(boolean expanded) {
        // Both the analytics event and the callback happen only while a listener is set.
        if (mListener != null) {
            String action = expanded
                    ? mContext.getString(R.string.analytics_cards_symptoms_expand)
                    : mContext.getString(R.string.analytics_cards_symptoms_collapse);

            AndroidApplication.trackMixPanelEvent(action);
            mListener.onContentToggled(mItemView, mCardContainerItem, expanded);
        }
    }

    @Override
    public void onEditButtonClicked() {
        String action = mContext.getString(R.string.analytics_cards_symptoms_settings);
        AndroidApplication.trackMixPanelEvent(action);
        showToolWebView();
    }

    public static List<View> recycleViews(SymptomCardContainer viewHolder) {
        // Delegates to the instance recycleViews, using SymptomCard's simple class name as the
        // key.
        return viewHolder.recycleViews(SymptomCard.class.getSimpleName());
    }
}
