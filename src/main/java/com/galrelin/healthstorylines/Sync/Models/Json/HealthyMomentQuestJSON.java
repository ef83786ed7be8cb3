package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One quest of a healthy moment: its type ("Moods", "Medication" or "Symptom") and the objectives
 * to ask.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthyMomentQuestJSON {
    public long quest_id;
    public String type;
    public LongListJSON objective_ids;

    public long getQuest_id() {
        return quest_id;
    }

    public String getType() {
        return type;
    }

    public LongListJSON getObjective_ids() {
        return objective_ids;
    }

    @Override
    public String toString() {
        return "quest_id: " + quest_id + " type: " + type + " objective_ids: " + objective_ids;
    }
}
