/*
 * Public-field medication objective whose medication appears both as medication_id and as a nested
 * MedicationJSON. Its id is a boxed Long, so unlike the other numbers it can be null.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

public class MedicationObjectiveJSON {
    public Long id;
    public String type;
    public String search;
    public int selectedFrequency;
    public long medication_id;
    public String note;

    public MedicationJSON medication;
    public Reminder[] reminders;

    public int order;

}
