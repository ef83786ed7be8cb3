/*
 * Progress item for a medication entry. It carries a reminder time and maps the entry's numeric
 * value to a taken or skipped status.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;

public class MedicationProgressItem extends ProgressItem {

    private int mReminderTime;

    public void setReminderTime(int reminderTime){
        mReminderTime = reminderTime;
    }

    public int getMedicationTime(){
        return mReminderTime;
    }

    public MedicationEntry.MedicationEntryStatus getMedicationStatus(){

        Entry entry = getEntry();
        // Only an exact match with TAKEN's value returns TAKEN; every other value, including
        // unknown ones, reads as SKIPPED. getEntry() must not be null here.
        if(entry.getValue() == MedicationEntry.MedicationEntryStatus.TAKEN.getValue()){
            return MedicationEntry.MedicationEntryStatus.TAKEN;
        } else {
           return MedicationEntry.MedicationEntryStatus.SKIPPED;
        }
    }
}
