/*
 * Groups medication reminders that share one time value into buckets, one per objective, and turns
 * a server time string into a display header. add files each medication under its objective remote
 * id. It creates a StorylinesMedicationObjectiveGroup the first time an objective appears.
 * Iteration and size both work over those buckets. getHeader is static and reads no instance
 * state: it turns a digit string of up to four characters into a 12-hour label, and falls back to
 * a no-reminders label for anything else.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StorylinesMedicationTimeGroup implements Iterable<StorylinesMedicationObjectiveGroup> {

    /**
     * The only server value that maps straight to the midnight header; every other one-digit value
     * goes through the padded midnight format.
     */
    private static final String MIDNIGHT_SERVER_VALUE = "0";
    private static final String MIDNIGHT_HEADER = "Medication @ 12:00AM";
    /**
     * Placeholders are the hour, the two-digit minutes and the AM or PM suffix, in that order.
     */
    private static final String MEDICATION_HEADER = "Medication @ %s:%s%s";
    private static final String MIDNIGHT_NO_PADDING_HEADER = "Medication @ 12:%sAM";
    private static final String MIDNIGHT_PADDING_HEADER = "Medication @ 12:0%sAM";
    private static final String NO_REMINDER_MEDICATION_HEADER = "No Reminders";
    private static final String PM = "PM";
    private static final String AM = "AM";
    private static final int NOON = 12;

    public String getTime() {
        return mTime;
    }

    private final String mTime;
    /**
     * Keyed by objective remote id, holding one group per objective. A group's quest id comes from
     * the first medication added for that objective, and later medications join the same group
     * whatever their quest id.
     */
    private final Map<Long, StorylinesMedicationObjectiveGroup> mObjectiveStorylineMedicationsMap;

    public StorylinesMedicationTimeGroup(String time) {
        mObjectiveStorylineMedicationsMap = new HashMap<Long, StorylinesMedicationObjectiveGroup>();
        mTime = time;

    }

    /**
     * Silently ignores null medications and those missing an objective or quest remote id, so
     * every stored group has both ids.
     */
    protected void add(StorylinesMedication storylinesMedication) {
        if (storylinesMedication == null) {
            return;
        }

        final Long objectiveRemoteId = storylinesMedication.getObjectiveRemoteId();
        final Long questRemoteId = storylinesMedication.getQuestRemoteId();
        if (objectiveRemoteId == null || questRemoteId == null) {
            return;
        }

        // An existing group is reused, so medications for the same objective gather in one bucket.
        if (mObjectiveStorylineMedicationsMap.containsKey(objectiveRemoteId)) {
            final StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup = mObjectiveStorylineMedicationsMap.get(objectiveRemoteId);
            storylinesMedicationObjectiveGroup.add(storylinesMedication);
        } else {
            // The group is created with the ids of the medication that first introduces this
            // objective.
            final StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup = new StorylinesMedicationObjectiveGroup(
                    objectiveRemoteId, questRemoteId);
            storylinesMedicationObjectiveGroup.add(storylinesMedication);
            mObjectiveStorylineMedicationsMap.put(objectiveRemoteId, storylinesMedicationObjectiveGroup);
        }
    }

    // Server times are "HMM"/"HHMM" style integers without separators.
    public static String getHeader(String server_time) {
        // Returned unchanged for null, overlong or non-numeric input.
        String header = NO_REMINDER_MEDICATION_HEADER;

        if (server_time == null) {
            return header;
        }
        // Trimming comes before the length check, so surrounding spaces do not count toward the
        // four-character limit.
        server_time = server_time.trim();
        final int length = server_time.length();
        if (length > 4) {
            return header;
        }

        try {
            // The parsed value is discarded; parsing only rejects non-numeric text, including an
            // empty string, which all get the no-reminders header.
            Integer.parseInt(server_time);
        } catch (NumberFormatException e) {
            return header;
        }

        // Checked before the length-1 branch, so "0" gets the fixed midnight header rather than
        // the padded format.
        if (server_time.equals(MIDNIGHT_SERVER_VALUE)) {
            header = MIDNIGHT_HEADER;
        } else if (length == 1) {
            header = String.format(MIDNIGHT_PADDING_HEADER, server_time);
        } else if (length == 2) {
            header = String.format(MIDNIGHT_NO_PADDING_HEADER, server_time);
        } else {
            // With three or four characters, the last two are the minutes and the rest is the
            // hour, so "930" splits into "9" and "30" and gives "Medication @ 9:30AM".
            final String hours = server_time.substring(0, length - 2);
            final String minutes = server_time.substring(length - 2);

            final int hourInt = Integer.parseInt(hours);
            // "1445" has hour 14, which is shown as 2 with PM: "Medication @ 2:45PM".
            if (hourInt > NOON) {
                header = String.format(MEDICATION_HEADER, Integer.toString(hourInt - 12), minutes,
                        PM);
            } else if (hourInt == NOON) {
                // Hour 12 keeps its digits and takes PM, so "1200" gives "Medication @ 12:00PM".
                header = String.format(MEDICATION_HEADER, hours, minutes, PM);
            } else {
                header = String.format(MEDICATION_HEADER, hours, minutes, AM);
            }
        }
        return header;
    }

    @Override
    public Iterator<StorylinesMedicationObjectiveGroup> iterator() {
        // Iterates over a fresh list copied from the map, so removing through the iterator leaves
        // the map untouched; the order follows HashMap and is unspecified.
        return this.getStorylinesMedicationObjectiveGroups().iterator();
    }

    @NonNull
    private ArrayList<StorylinesMedicationObjectiveGroup> getStorylinesMedicationObjectiveGroups() {
        final ArrayList<StorylinesMedicationObjectiveGroup> storylinesMedicationObjectiveGroups = new ArrayList<StorylinesMedicationObjectiveGroup>();
        for (final StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup : mObjectiveStorylineMedicationsMap
                .values()) {
            storylinesMedicationObjectiveGroups.add(storylinesMedicationObjectiveGroup);
        }
        return storylinesMedicationObjectiveGroups;
    }

    public int size() {
        // Counts objective groups, not individual medications.
        return this.mObjectiveStorylineMedicationsMap.size();
    }

}
