/*
 * Binds a healthy-moment record from JSON through its public fields or accessors, ignoring unknown
 * properties, and nests its quests as a HealthyMomentQuestJSONList. isValid reports whether the
 * record has at least one quest and a nonzero max_objectives. toString shows the quest list inside
 * brackets, using that list's own comma-joined form.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthyMomentJSON {
    public long id;
    public String created_at;
    public int max_objectives;
    public HealthyMomentQuestJSONList healthy_moments_quests;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getMax_objectives() {
        return max_objectives;
    }

    public void setMax_objectives(int max_objectives) {
        this.max_objectives = max_objectives;
    }

    public HealthyMomentQuestJSONList getHealthy_moments_quests() {
        return healthy_moments_quests;
    }

    public void setHealthy_moments_quests(HealthyMomentQuestJSONList healthy_moments_quests) {
        this.healthy_moments_quests = healthy_moments_quests;
    }

    @Override
    public String toString() {
        return "HealthyMoment id " + id + " created_at " + created_at + " max_objective " + max_objectives + " Quests [" + healthy_moments_quests + "]";
    }

    /**
     * Any nonzero max_objectives passes, including a negative one. For example, two quests with
     * max_objectives 0 give false, while the same quests with 3 give true, and a null or empty
     * quest list gives false.
     */
    public boolean isValid() {
        if (healthy_moments_quests != null && !healthy_moments_quests.isEmpty() && max_objectives != 0) {
            return true;
        } else {
            return false;
        }
    }
}
