/*
 * Builds the symptom step of a healthy moment by loading the quest's objectives from the
 * objectives content provider and showing them one at a time in a HealthyMomentSymptomFragment.
 * The constructor queries once, keeps at most numLimit rows in remote-id order and gives the first
 * one to the fragment through its arguments. next() and prev() then move currentSymIndex and pass
 * the selected symptom's name and id to the fragment.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentSymptomFragment;

import java.util.ArrayList;
import java.util.List;

public class SymptomHealthyMoment extends HealthyMoment {
    public static final String TYPE = "Symptom";


    /**
     * One symptom to show: its name and its objective remote id.
     */
    private class SymptomObjective {
        public String symptom;
        public long id;

        public SymptomObjective(String symptom, long id) {
            this.symptom = symptom;
            this.id = id;
        }
    }

    protected List<SymptomObjective> mSymptoms = new ArrayList<>();
    /**
     * Position in mSymptoms of the symptom the fragment is showing; 0 matches the initial fragment
     * arguments.
     */
    protected int currentSymIndex = 0;



    public SymptomHealthyMoment(Context context, long id, HealthyMomentQuestJSON questJSON, int numLimit) {
        super(id, questJSON);

        List<Long> objectiveIDs = questJSON.getObjective_ids();

        StringBuilder stringBuilder = new StringBuilder();
        for ( Long objectiveId: objectiveIDs) {
            stringBuilder.append(String.valueOf(objectiveId));
            stringBuilder.append(",");
        }
        // Drops the trailing comma, e.g. ids 5 and 12 give "5,12," then "5,12". An empty id list
        // has none.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }


        ContentResolver resolver = context.getContentResolver();

        // Builds an SQL IN filter from the joined ids, e.g. remote_id in (5,12). Rows come back
        // sorted by remote id, not in the quest's order.
        String selection = "remote_id in (" + stringBuilder.toString() + ")";
        String orderBy = "remote_id ASC";
        Cursor cursor = resolver.query(HSContentProviderContract.URI_OBJECTIVES, null, selection, null, orderBy);

        // Keeps at most numLimit rows, the factory's remaining objective budget: with a limit of 2
        // and three matching rows, two symptoms are kept. moveToNext() is evaluated before the
        // limit test, so the cursor moves one row past the last kept one.
        for(int curNumObjectives = 0; cursor.moveToNext()  &&  curNumObjectives < numLimit; ++curNumObjectives) {
            Objective objective = Objective.fromCursor(cursor);
            mSymptoms.add(new SymptomObjective(objective.getDetail_name(), objective.getRemote_id()));
        }

        mFragment = new HealthyMomentSymptomFragment();

        // When nothing matched, no arguments are set and the factory drops the step because
        // count() is 0.
        if(mSymptoms.size() > 0) {
            Bundle args = new Bundle();
            args.putString("HS_HEALTHY_MOMENT_INITIAL_SYMPTOM", mSymptoms.get(0).symptom);
            args.putLong("HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID", mSymptoms.get(0).id);
            mFragment.setArguments(args);
        }

        // Closed only after the rows have been copied into mSymptoms and the fragment is set up.
        cursor.close();
    }



    @Override
    public String getTag() {
        return SymptomHealthyMoment.class.getSimpleName();
    }

    @Override
    public boolean hasNext() {
        return currentSymIndex < mSymptoms.size() - 1;
    }

    @Override
    public boolean hasPrev() {
        return currentSymIndex > 0;
    }


    @Override
    public void next() {
        HealthyMomentSymptomFragment symptomFragment = (HealthyMomentSymptomFragment) mFragment;

        // At the last symptom the index stays put and the fragment is not called, so extra calls
        // have no effect.
        if(currentSymIndex < mSymptoms.size() - 1) {
            ++currentSymIndex;
            SymptomObjective symptomObjective = mSymptoms.get(currentSymIndex);
            symptomFragment.nextSymptom(symptomObjective.symptom, symptomObjective.id);
        }

    }

    @Override
    public void prev() {
        HealthyMomentSymptomFragment symptomFragment = (HealthyMomentSymptomFragment) mFragment;

        // At the first symptom nothing changes and the fragment is not called.
        if(currentSymIndex > 0) {
            --currentSymIndex;
            SymptomObjective symptomObjective = mSymptoms.get(currentSymIndex);
            symptomFragment.previousSymptom(symptomObjective.symptom, symptomObjective.id);
        }
    }

    @Override
    public int count() {
        return mSymptoms.size();
    }


    public static boolean canHandleType(String type) {
        // Exact, case-sensitive match against TYPE.
        return type.equals(TYPE);
    }
}
