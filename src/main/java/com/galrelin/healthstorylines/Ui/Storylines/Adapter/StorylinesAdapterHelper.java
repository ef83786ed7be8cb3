/*
 * Opens MainActivity for the quest that an objective belongs to. It queries the quests table for
 * the row whose remote_id equals the objective's quest_remote_id. It then passes the quest id,
 * category name, a reminder action type and a modal parameter as intent extras. If the cursor is
 * null, has no rows, or yields no quest, nothing is launched.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;

/**
 * Helper methods for StorylinesAdapter
 */

public class StorylinesAdapterHelper {

    public static void launchAddObjectiveActivity(Objective objective, Context context) {

            // The id is bound to the "remote_id = ?" placeholder rather than being written into
            // the selection string.
            String[] selectionArgs = new String[]
                    { String.valueOf(objective.getQuest_remote_id())};

            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(HSContentProviderContract.URI_QUESTS,
                    Quest.COLUMNS.valuesAsStrings(),
                    "remote_id = ?",
                    selectionArgs, null);

            // Be safe by checking the cursor for null so the app does not crash.
            if (cursor != null){
                try {
                    // With no matching quest, the method returns without launching anything; the
                    // finally block still closes the cursor.
                    if (cursor.moveToFirst() == false) {
                        return;
                    }
                    // Only the first matching row is read; any further rows are ignored.
                    Quest quest = Quest.fromCursor(cursor);

                    // Safety check in case fromCursor returned null.
                    if (quest == null) {
                        return;
                    }

                    Bundle b = new Bundle();
                    // The extra keys come from string resources, so the receiving activity must
                    // read them with the same resource ids.
                    b.putInt(context.getString(R.string.notifications_action_extra_reminder_quest_id),
                            (int) quest.getRemote_id());
                    b.putString(context.getString(R.string.notifications_action_extra_reminder_category_name),
                            quest.getCategory_name());
                    b.putString(context.getString(R.string.notifications_action_type),
                            context.getString(R.string.notifications_action_type_reminder));
                    b.putString(
                            context.getString(R.string.notifications_action_extra_quest_param),
                            AndroidApplication.getInstance().HS_APP_URLS.SHOW_MODAL_PARAM);

                    Intent launchMain = new Intent(context, MainActivity.class);
                    launchMain.putExtras(b);
                    context.startActivity(launchMain);
                } finally {
                    // Closing in finally releases the cursor on both early returns and on any
                    // exception thrown while building or starting the intent.
                    cursor.close();
                }
            }

    }

}
