/*
 * Pairs one chosen medication with its reminder schedule. The medication is fixed at construction,
 * while the reminder list starts empty and can be replaced as a whole through setReminders.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MedicationItem implements Serializable {

    private final MedicationJSON medicationJSON;

    private List<Reminder> reminders = new ArrayList<Reminder>();

    public MedicationItem(MedicationJSON medicationJSON) {
        this.medicationJSON = medicationJSON;
    }

    public List<Reminder> getReminders() {
        return reminders;
    }

    /**
     * Stores fresh Reminder objects rather than the given ones. Each copy keeps only time, repeat
     * type, day number, user_id and report_type, with every other constructor argument null. Later
     * changes to the caller's list therefore do not alter this item's list.
     */
    public void setReminders(List<Reminder> reminders) {
        ArrayList<Reminder> copyReminders = new ArrayList<Reminder>();
        // A null list throws NullPointerException here, and the previously stored reminders are
        // kept.
        for(Reminder r: reminders) {
            Reminder copyReminder = new Reminder(null, null,null,
                    null,
                    r.getTime(),
                    null,
                    r.getRepeatType(),
                    null,
                    null,
                    null,
                    r.getDayNumber(),
                    null);
            copyReminder.user_id = r.user_id;
            copyReminder.report_type = r.report_type;
            copyReminders.add(copyReminder);
        }
        this.reminders = copyReminders;
    }

    public String getName() {
        // A null medication yields an empty name; otherwise display_name is returned, not name.
        return (medicationJSON == null) ? "" : medicationJSON.display_name;
    }

    public MedicationJSON getMedicationJSON() {
        return medicationJSON;
    }
}
