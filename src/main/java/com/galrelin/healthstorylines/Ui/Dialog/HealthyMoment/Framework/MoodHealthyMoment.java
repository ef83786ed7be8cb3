/*
 * Wraps a single mood question as a one-item healthy-moment step. It takes the first objective id
 * the quest lists and passes it to a HealthyMomentMoodFragment as an argument. With only one item
 * there is nothing to page through, so the navigation methods do nothing and report no neighbours.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework;

import android.os.Bundle;

import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentMoodFragment;

public class MoodHealthyMoment extends HealthyMoment {

    public static final String TAG = MoodHealthyMoment.class.getSimpleName();
    public static final String TYPE = "Moods";


    protected long mMoodObjectiveId;


    public MoodHealthyMoment(long id, HealthyMomentQuestJSON questJSON) {
        super(id, questJSON);
        // Only the first listed objective id is used; any others in the quest are ignored.
        mMoodObjectiveId = questJSON.getObjective_ids().get(0);

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putLong("ARGS_OBJECTIVE_ID",
                mMoodObjectiveId);

        mFragment = new HealthyMomentMoodFragment();
        mFragment.setArguments(fragmentArgs);
    }



    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void next() {

    }

    @Override
    public void prev() {

    }

    @Override
    public int count() {
        // Fixed at one, so the factory always adds this step and counts it as a single objective.
        return 1;
    }

    public static boolean canHandleType(String type) {
        return type.equals(TYPE);
    }

}
