/*
 * Holds the data behind one card container: a quest, its objectives keyed by remote id, and
 * whether the container is shown expanded, which starts as true. Objectives are added, looked up
 * and removed by remote id, and equality compares only the quest id and the set of objective ids.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CardContainerItem {
    public CardContainerItem() {
    }

    /**
     * Builds a new map but puts the same Quest and Objective objects into it, so changes to those
     * objects show in both items; the copy's expanded flag matches the source.
     */
    public CardContainerItem(CardContainerItem container) {
        mQuest = container.getQuest();
        mIsExpanded = container.isExpanded();
        for (Objective objective : container.getObjectives()) {
            mObjectives.put(objective.getRemote_id(), objective);
        }
    }

    public enum CardContainerItemType {
        Medication,
        Mood,
        Symptom,
        Vital
    }

    private CardContainerItemType cardContainerItemType;
    private Quest mQuest;
    /**
     * Keyed by remote id, so adding an objective whose id is already present replaces the earlier
     * one.
     */
    private Map<Long, Objective> mObjectives = new HashMap<>();
    private boolean mIsExpanded = true;

    public void setQuest(Quest quest) {
        mQuest = quest;
    }

    public Quest getQuest() {
        return mQuest;
    }

    /**
     * This and getObjectiveIds return live views of the map, so later adds and removes are visible
     * through them.
     */
    public Collection<Objective> getObjectives() {
        return mObjectives.values();
    }

    public Objective getObjective(long objectiveRemoteId) {
        return mObjectives.get(objectiveRemoteId);
    }

    public void addObjective(Objective objective) {
        mObjectives.put(objective.getRemote_id(), objective);
    }

    public void removeObjective(long remoteObjectiveId) {
        if (mObjectives.containsKey(remoteObjectiveId)) {
            mObjectives.remove(remoteObjectiveId);
        }
    }

    public boolean containsObjectiveId(long objectiveRemoteId) {
        return mObjectives.containsKey(objectiveRemoteId);
    }

    public Collection<Long> getObjectiveIds() {
        return mObjectives.keySet();
    }

    public int getObjectiveCount() {
        return mObjectives.size();
    }

    public String getQuestTitle() {
        return mQuest.getTitle();
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }

    /**
     * Two items are equal when both have a quest with the same remote id and the same objective
     * ids in any order; expanded state and objective contents are ignored, and an item without a
     * quest is never equal, not even to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CardContainerItem) {
            CardContainerItem cardContainerItem= (CardContainerItem) o;
            if (cardContainerItem.getQuest()!=null && getQuest()!=null && cardContainerItem.getQuest().getRemote_id()==getQuest().getRemote_id()) {
                Set<Long> newObjectives = new HashSet<>(cardContainerItem.getObjectiveIds());
                Set<Long> oldObjectives = new HashSet<>(getObjectiveIds());
                return newObjectives.equals(oldObjectives);
            }
        }
        return false;
    }

    public void setCardContainerItemType(CardContainerItemType type) {
        cardContainerItemType = type;
    }
}
