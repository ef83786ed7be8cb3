/*
 * Reads objectives of the requested types from the content provider. Multiple-choice and text
 * objectives are kept only if their quest has a title on the supported list. Two private builders
 * turn string arrays into quoted SQL IN lists. One selects objectives by type, and the other
 * checks whether a quest with a given remote id exists under a supported title. The main method
 * walks the objective cursor and opens one quest cursor per multiple-choice or text objective.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;

import java.util.ArrayList;
import java.util.List;

/**
 * Data helper for {@link CardsFragment}
 */

public class ObjectiveDataHelper {

    /**
     * Returns a new list in cursor order, which is empty when no objective matches.
     */
    public static List<Objective> getObjectivesFromDatabase(Context context, String[] objectiveTypes){

        ContentResolver contentResolver = context.getContentResolver();

        /* for multiple choice objectives, we have only choosen questions that are supported */
        String[] supportedMultipleChoiceQuests = context.getResources().getStringArray(R.array.storylines_supported_multiple_choice_and_text_quests);

        List<Objective> objectives = new ArrayList<>();
        // The cursor is used directly, with no null check, and is closed only after the loop has
        // finished.
        Cursor cursor = getObjectivesCursor(contentResolver, objectiveTypes);

        String multipleChoiceObjectiveString = context.getString(R.string.storylines_multiple_choice_objective);

        String textObjectiveString = context.getString(R.string.storylines_text_objective);

        while (cursor.moveToNext()){

            Objective objective = Objective.fromCursor(cursor);

            // keep multiple choice and text objectives only if their quest is supported
            if (objective.getType().equals(multipleChoiceObjectiveString)) {
                // A matching row means the quest with this remote id has a title on the supported
                // list.
                Cursor questCursor = getQuestCursor(contentResolver, supportedMultipleChoiceQuests, objective.getQuest_remote_id());
                // The cursor is only read for its first row, and any extra rows are ignored.
                if (questCursor.moveToNext()) {
                    Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null)
                        objectives.add(objective);
                }
                questCursor.close();
            }else if (objective.getType().equals(textObjectiveString)){
                // Text objectives are checked against the same supported title list as
                // multiple-choice ones.
                Cursor questCursor = getQuestCursor(contentResolver, supportedMultipleChoiceQuests, objective.getQuest_remote_id());
                if (questCursor.moveToNext()) {
                    Quest quest = Quest.fromCursor(questCursor);
                    if (quest != null)
                        objectives.add(objective);
                }
                questCursor.close();
            } else {
                // Every other type passes through unfiltered, because the objective query already
                // limited the types.
                objectives.add(objective);
            }
        }

        cursor.close();

        return objectives;
    }

    /**
     * The remote id is bound as a selection argument, while the titles are written into the SQL
     * text.
     */
    private static Cursor getQuestCursor(ContentResolver contentResolver, String[] supportedMultipleChoiceQuests, long questRemoteId){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < supportedMultipleChoiceQuests.length; i++) {

            // Each title is wrapped in single quotes. For example, titles A and B build 'A','B',
            // followed by a trailing comma.
            sb.append("'" + supportedMultipleChoiceQuests[i] + "'");

            sb.append(",");
        }

        // Drops the last comma, so 'A','B', becomes 'A','B'. The array needs at least one element,
        // or the index becomes -1.
        sb.deleteCharAt(sb.length() - 1);

        // A row matches only when both the remote id and one of the listed titles match.
        String questSelection = "remote_id = ? AND title IN (" + sb.toString() + ")";

        String[] questSelectionArgs = new String[]{
                String.valueOf(questRemoteId)};

        Cursor questCursor = contentResolver.query(HSContentProviderContract.URI_QUESTS,
                Quest.COLUMNS.valuesAsStrings(),
                questSelection,
                questSelectionArgs,
                null
        );

        return questCursor;
    }

    /**
     * Builds the type list the same way as getQuestCursor, with no selection arguments and the
     * provider's default sort order.
     */
    private static Cursor getObjectivesCursor(ContentResolver contentResolver, String[] objectiveTypes){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < objectiveTypes.length; i++) {
            sb.append("'" + objectiveTypes[i] + "'");

            sb.append(",");
        }

        sb.deleteCharAt(sb.length() - 1);

        // The type array comes from the caller. DataLoader, for example, passes the supported
        // objectives array resource.
        String selection = "type IN (" + sb.toString() + ")";

        /* objectives don't contain date info therefore we need to only get the
         * objective information
         */
        Cursor cursor = contentResolver.query(
                HSContentProviderContract.URI_OBJECTIVES,
                Objective.COLUMNS.valuesAsStrings(),
                selection,
                null,
                null
        );

        return cursor;
    }


}
