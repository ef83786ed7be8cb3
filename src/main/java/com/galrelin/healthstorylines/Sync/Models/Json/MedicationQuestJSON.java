/*
 * Public-field holder that pairs a quest id with an array of MedicationObjectiveJSON.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

public class MedicationQuestJSON {
    public long id;

    public MedicationObjectiveJSON[] objectives;
}
