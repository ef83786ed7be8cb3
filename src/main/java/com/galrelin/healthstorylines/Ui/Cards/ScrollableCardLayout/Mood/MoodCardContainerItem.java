/*
 * Holds a mood container's answers grouped by objective remote id and marks the item as the Mood
 * type. addAnswer stamps each answer with its objective ids before filing it, and those ids are
 * later used to find the objective again.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoodCardContainerItem extends CardContainerItem {

	/**
	 * Each list holds the answers filed under one objective remote id, in the order they were
	 * added.
	 */
	Map<Long, List<Answer>> mObjectiveRemoteIdToAnswer = new HashMap<>();

	public MoodCardContainerItem() {
		setCardContainerItemType(CardContainerItemType.Mood);
	}

	public MoodCardContainerItem(MoodCardContainerItem item) {
		super(item);
		setCardContainerItemType(CardContainerItemType.Mood);
		// The map is copied but the answer lists are shared, so answers added to an existing list
		// appear in both items.
		mObjectiveRemoteIdToAnswer = new HashMap<>(item.getAllAnswers());
	}

	public void addAnswer(Answer answer, long objectiveId, long objectiveRemoteId) {
		answer.setObjective_id(objectiveId);
		answer.setObjective_remote_id(objectiveRemoteId);
		List<Answer> answers = mObjectiveRemoteIdToAnswer.get(objectiveRemoteId);
		// The list is created on the first answer for an objective.
		if (answers == null) {
			answers = new ArrayList<Answer>();
			mObjectiveRemoteIdToAnswer.put(objectiveRemoteId, answers);
		}
		answers.add(answer);
	}

	public List<Answer> getAnswers(long objectiveRemoteId) {
		return mObjectiveRemoteIdToAnswer.get(objectiveRemoteId);
	}

	public Map<Long, List<Answer>> getAllAnswers() {
		// Returns the live map, not a copy.
		return mObjectiveRemoteIdToAnswer;
	}

	/**
	 * True only when no objective has any answers; a present key always holds at least one.
	 */
	public boolean isAnswersEmpty() {
		return mObjectiveRemoteIdToAnswer.isEmpty();
	}
}
