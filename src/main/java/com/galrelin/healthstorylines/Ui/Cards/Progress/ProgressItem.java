/*
 * Wraps one tracked objective together with the entry recorded against it and the time it was
 * measured, so progress rows can be built, de-duplicated and ordered. Text, value, name and remote
 * id are read straight from the entry or objective, so the matching setter must be called before
 * those getters. Equality looks only at the objective's remote id, while ordering uses the parsed
 * measurement timestamp, so two equal items can still differ in time.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import java.util.Date;

public class ProgressItem implements Comparable<ProgressItem>{
    private Objective mObjective;
    private Entry mEntry;
    /**
     * Measurement time as an ISO 8601 string; null or empty means unknown and sorts first in
     * compareTo.
     */
    private String measured_at;

    public void setEntry(Entry entry){
        mEntry = entry;
    }

    public void setObjective(Objective objective){
        mObjective = objective;
    }

    public Objective getObjective(){
        return mObjective;
    }

    public Entry getEntry(){
        return mEntry;
    }

    public String getEntryText(){
        return mEntry.getText();
    }

    public double getEntryValue(){
        return mEntry.getValue();
    }

    public String getName(){
        return mObjective.getDetail_name();
    }

    public long getRemoteObjectiveId() { return  mObjective.getRemote_id(); }

    public void setMeasured_at(String measured_at) { this.measured_at = measured_at; }

    public String getMeasured_at() { return measured_at; }

    @Override
    public boolean equals(Object o){
        if(o instanceof ProgressItem){
            ProgressItem another = (ProgressItem)o;
            // Identity is the objective only: two entries for the same objective count as one,
            // which QuestProgress.getActionCompleted relies on when counting distinct actions.
            return another.getRemoteObjectiveId() == getRemoteObjectiveId();
        }
        return false;
    }

    @Override
    public int compareTo(ProgressItem another) {
        // Items with a null or empty timestamp sort before those with one, and equal to each
        // other; a null argument compares as 0.
        int compareResult = -1;
        if(another == null){
            compareResult = 0;
        }else if(measured_at == null || measured_at.equals("")){
            if(another.getMeasured_at() == null || another.getMeasured_at().equals("")){
                compareResult = 0;
            }
        }else if(another.getMeasured_at() == null || another.getMeasured_at().equals("")){
            compareResult = 1;
        }else{
            Date date1 = ISO8601Utils.parse(measured_at);
            Date date2 = ISO8601Utils.parse(another.getMeasured_at());
            // Both timestamps are parsed to milliseconds, so sorting a list puts the earliest
            // measurement first.
            compareResult = Long.compare(date1.getTime(), date2.getTime());
        }
        return compareResult;
    }
}
