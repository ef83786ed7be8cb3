/*
 * Turns one healthy-moment description into an ordered list of dialog steps, choosing Mood,
 * Medication or Symptom handling for each quest by its type string. Steps whose type matches no
 * handler, or that end up with no items, are dropped. A running item count stops the walk once
 * max_objectives is reached, and the final total is left in mNumObjectives for callers.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.Framework;

import android.content.Context;

import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.HealthyMomentQuestJSONList;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseActivity;

import java.util.ArrayList;
import java.util.List;

public class HealthyMomentFactory {
    /**
     * Total items in the most recently built workflow; reset to 0 at the start of each build.
     */
    public int mNumObjectives = 0;

    private ArrayList<String> mQuestIds = new ArrayList<>();


    public List<HealthyMoment> buildHealthyMomentWorkflow(Context context, HealthyMomentJSON json,
                                                          ResponseActivity.ResponseCallback callback) {

        int maxObjectives = json.max_objectives;
        int curNumObjectives = 0;

        mNumObjectives = 0;
        long healthyMomentId = json.getId();
        HealthyMomentQuestJSONList jsonList = json.getHealthy_moments_quests();
        List<HealthyMoment> healthyMomentList = new ArrayList<>();





        for (HealthyMomentQuestJSON questJSON: jsonList) {

            // If the objectives list at max, stop here
            int numObjectivesLeft = maxObjectives - curNumObjectives;
            // Checked before each quest, so the budget only stops later quests. Only Symptom
            // receives the remainder as a limit: with max 3, a mood step (1) followed by a
            // four-item medication step brings the total to 5 before the next quest breaks.
            if (numObjectivesLeft <= 0) {
                break;
            }

            mQuestIds.add((String.valueOf(questJSON.getQuest_id())));

            String type = questJSON.getType();

            HealthyMoment toAdd = null;

            if(MoodHealthyMoment.canHandleType(type)) {
                toAdd = new MoodHealthyMoment(healthyMomentId, questJSON);
            } else if(MedicationHealthyMoment.canHandleType(type)) {
                toAdd = new MedicationHealthyMoment(context, healthyMomentId, questJSON);
            } else if (SymptomHealthyMoment.canHandleType(type)) {
                toAdd = new SymptomHealthyMoment(context, healthyMomentId, questJSON, numObjectivesLeft);
            }



            // A null step comes from an unmatched type; a zero count means nothing to ask, so
            // neither reaches the list.
            if (toAdd != null  &&  toAdd.count() != 0) {
                curNumObjectives += toAdd.count();
                toAdd.setReponseCallback(callback);
                healthyMomentList.add(toAdd);
            }
        }



        mNumObjectives = curNumObjectives;
        return healthyMomentList;
    }

}
