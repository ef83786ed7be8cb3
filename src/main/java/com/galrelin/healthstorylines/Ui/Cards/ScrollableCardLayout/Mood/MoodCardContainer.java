/*
 * Hosts a MoodCard inside a card container and turns its result into a synced response. setItem
 * finds the item's multiple-choice and text objectives and adds a mood card only when both exist
 * and the item holds answers. The card calls back into onActionCompleted. That method builds mood
 * and comment entries, records an analytics event, hands the combined response to
 * ResponseSyncHelper, notifies the MoodCardContainerListener, and removes the card. The container
 * listener may also supply the MoodCard instance and receives expand or collapse toggles.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardContainerListener;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.interfaces.MoodCardListener;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoodCardContainer extends CardContainer implements MoodCardListener {

	private Context mContext;
	private MoodCardContainerListener mListener;
	private MoodCardContainerItem mMoodCardItem;
	private View mItemView;

	private Objective mMultipleChoiceObjective;
	private Objective mTextObjective;
	private MoodCard mMoodCard;

	public MoodCardContainer(View itemView) {
		super(itemView);
		mItemView = itemView;
		mContext = mItemView.getContext();
		init();
	}

	private void init() {
		setCardTimeVisibility(View.GONE);
		setEditDisabled();
	}

	@Override
	public void setItem(CardContainerItem item) {
		mMoodCardItem = (MoodCardContainerItem) item;
		Collection<Objective> objectiveCollection = item.getObjectives();
		List<Objective> objectives = new ArrayList<Objective> (objectiveCollection);
		// Cleared first because containers are reused for different items, so nothing from the
		// previous item carries over.
		mMultipleChoiceObjective = null;
		mTextObjective = null;
		mMoodCard = null;
		for (Objective objective : objectives) {
			// Objectives are matched by comparing their type with resource strings; when several
			// share a type, the last one wins.
			if (objective.getType().equals(mContext.getResources().getString(R.string.storylines_multiple_choice_objective))) {
				mMultipleChoiceObjective = objective;
			} else if (objective.getType().equals(mContext.getResources().getString(R.string.storylines_text_objective))) {
				mTextObjective = objective;

			}
		}
		// The card is built only when both objectives are present and the item has at least one
		// answer list.
		if (mTextObjective != null && mMultipleChoiceObjective != null && !mMoodCardItem.isAnswersEmpty()) {
			MoodCard moodCard = getMoodCard();
			mMoodCard = moodCard;
			long objectiveId = mMultipleChoiceObjective.getRemote_id();
			// Answers are looked up by the multiple-choice objective's remote id, the same key
			// MoodCardContainerItem.addAnswer stores them under.
			List<Answer> answer = mMoodCardItem.getAnswers(objectiveId);
			moodCard.setAnswers(answer);
			moodCard.setListener(this);
			addView(moodCard);
		}
		setContainerExpanded(mMoodCardItem.isExpanded(), false);
	}

	private MoodCard getMoodCard() {
		// A listener-supplied card is used when available, otherwise a new one is made.
		return mListener != null ? mListener.getMoodCard() : new MoodCard(mContext);
	}

	@Override
	public void onActionCompleted(Answer answer, String textEntryText) {
		Quest quest = mMoodCardItem.getQuest();
		MultipleChoiceEntry multipleChoiceEntry = MoodsHelper.getMoodEntry(answer);
		TextEntry textEntry = null;
		// The comment entry is only built for non-empty text, so a mood without a comment sends
		// just the multiple-choice entry.
		if (textEntryText != null && !textEntryText.isEmpty()) {
			textEntry = MoodsHelper.getTextEntry(textEntryText, mTextObjective);
		}
		String eventName = mContext.getString(R.string.analytics_cards_mood_track);
		AndroidApplication.trackMixPanelEvent(eventName);
		Response combinedResponse = ResponseSyncHelper.getMoodEntryResponse(quest, multipleChoiceEntry, textEntry);
		ResponseSyncHelper.handleResponse(mContext, combinedResponse);
		if (mListener != null) {
			long answerObjectiveRemoteId = answer.getObjective_remote_id();
			// The objective comes from the remote id stamped on the answer by addAnswer.
			Objective objective = mMoodCardItem.getObjective(answerObjectiveRemoteId);
			mListener.onCardCompletion(quest, objective, multipleChoiceEntry);
		}
		MoodCard card = mMoodCard;
		// The card is removed once its answer has been handled.
		removeCard(card);
	}

	public void setListener(MoodCardContainerListener listener) {
		mListener = listener;
	}

	@Override
	public String getContainerTypeName(Context context) {
		return context.getString(R.string.mood);
	}

	@Override
	public int getColor() {
		return R.color.tool_color_1;
	}

	@Override
	public void onContentToggled(boolean isExpanded) {
		if (mListener != null) {
			String analyticsEventName = isExpanded ? mContext.getString(R.string.analytics_cards_mood_expand) : mContext.getString(R.string.analytics_cards_mood_collapse);
			AndroidApplication.trackMixPanelEvent(analyticsEventName);
			mListener.onContentToggled(mItemView, mMoodCardItem, isExpanded);
		}
	}

	@Override
	public void onEditButtonClicked() { // will not be called since editing is disabled
	}

	public static List<View> recycleViews(MoodCardContainer container) {
		// Recycles this container's views using MoodCard's simple class name as the key.
		return container.recycleViews(MoodCard.class.getSimpleName());
	}
}
