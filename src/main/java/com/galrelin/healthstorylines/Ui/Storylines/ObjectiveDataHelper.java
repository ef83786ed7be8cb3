/*
 * Loads the objectives whose type appears in a supported-types resource array. Rows of the
 * multiple-choice type are kept only if a parent quest exists whose remote id matches and whose
 * title is in a second resource array. Each quest lookup opens and closes its own cursor inside
 * the objectives loop, and the objectives cursor is closed once the loop ends.
 * groupObjectivesByType then buckets any objective list by its type string.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectiveDataHelper {

    public static List<Objective> getObjectivesFromDatabase(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] supportedObjectiveTypes = context.getResources().getStringArray(R.array.storylines_supported_objectives);
        String[] supportedMultipleChoiceQuests = context.getResources().
                getStringArray(R.array.storylines_supported_multiple_choice_and_text_quests);

        List<Objective> objectives = new ArrayList<>();
        Cursor cursor = getObjectivesCursor(contentResolver, supportedObjectiveTypes);
        String multipleChoiceObjective = context.getString(R.string.storylines_multiple_choice_objective);
        while (cursor.moveToNext()) {
            Objective objective = Objective.fromCursor(cursor);
            // Only the multiple-choice type, named by a string resource, needs the quest check.
            // Every other fetched type is added directly.
            if (objective.getType().equals(multipleChoiceObjective)) {
                //Checking if parent quest is supported before adding it here
                Cursor questCursor = getQuestCursor(contentResolver, supportedMultipleChoiceQuests, objective.getQuest_remote_id());
                // Only the first matching quest row is read. The objective is added only when that
                // row parses to a non-null Quest.
                if (questCursor.moveToNext()) {
                    Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null) {
                        objectives.add(objective);
                    }
                }
                questCursor.close();
            } else {
                objectives.add(objective);
            }
        }

        cursor.close();

        return objectives;
    }

    /**
     * Objectives within a group keep the input order, but the HashMap's key order is not defined.
     * For example, a(X), b(Y), c(X) gives X:[a,c] and Y:[b].
     */
    public static Map<String, List<Objective>> groupObjectivesByType(List<Objective> objectives) {
        Map<String, List<Objective>> objectiveGroups = new HashMap<>();
        List<Objective> objectiveGroup;
        for(Objective objective : objectives) {
            objectiveGroup = objectiveGroups.get(objective.getType());
            if (objectiveGroup == null) {
                objectiveGroup = new ArrayList<>();
                objectiveGroups.put(objective.getType(), objectiveGroup);
            }
            objectiveGroup.add(objective);
        }
        return objectiveGroups;
    }

    /**
     * Joins the titles into a quoted, comma-separated IN list, so {A,B} becomes 'A','B'. The array
     * must be non-empty, since trimming the last comma of an empty builder deletes at index -1 and
     * throws.
     */
    private static Cursor getQuestCursor(ContentResolver contentResolver, String[] supportedMultipleChoiceQuests, long questID) {
        final StringBuilder supportedQuestBuilder = new StringBuilder();
        for (int i = 0; i < supportedMultipleChoiceQuests.length; i++) {
            supportedQuestBuilder.append("'" + supportedMultipleChoiceQuests[i] + "'");//surround by single quotes
            supportedQuestBuilder.append(",");
        }
        supportedQuestBuilder.deleteCharAt(supportedQuestBuilder.length() - 1); //deleting the last comma

        // The remote id is a bound argument, but the titles are inlined into the selection text.
        String questSelection = "remote_id = ? AND title IN (" + supportedQuestBuilder.toString() + ")";
        String[] questSelectArgs = {String.valueOf(questID)};

        Cursor questCursor = contentResolver.query(HSContentProviderContract.URI_QUESTS,
                Quest.COLUMNS.valuesAsStrings(), questSelection, questSelectArgs, null);
        return questCursor;
    }

    /**
     * Builds the same quoted IN list from the types, so the same non-empty array rule applies. The
     * query has no selection arguments and no sort order.
     */
    private static Cursor getObjectivesCursor(ContentResolver contentResolver, String[] supportedObjectiveTypes) {
        final StringBuilder objectiveTypes = new StringBuilder();
        for (int i = 0; i < supportedObjectiveTypes.length; i++) {
            objectiveTypes.append("'" + supportedObjectiveTypes[i] + "'"); //surround by single quotes
            objectiveTypes.append(",");
        }
        objectiveTypes.deleteCharAt(objectiveTypes.length() - 1); //deleting the last comma

        final String selection = "type IN (" + objectiveTypes.toString() + ")";

        Cursor cursor = contentResolver.query(
                HSContentProviderContract.URI_OBJECTIVES,
                Objective.COLUMNS.valuesAsStrings(),
                selection,
                null, null);
        return cursor;
    }
}
