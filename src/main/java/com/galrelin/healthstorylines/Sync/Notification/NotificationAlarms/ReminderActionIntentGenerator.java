/*
 * Builds the activity intents a reminder notification opens when tapped: the main screen, the
 * medication dialog, the healthy-moment dialog or the storylines view. Callers copy the reminder
 * extras onto the returned intent. Only the medication builder reads extras, and it uses them to
 * decide whether it can build its intent at all.
 */
package com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentDialogActivity;
import com.galrelin.healthstorylines.Ui.Dialog.Medication.HSMedicationDialogActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Generates various reminder action intents. The extras in the intent is supposed to be set outside.
 * This class helps in generating Intents upon notification tap action.
 */
public class ReminderActionIntentGenerator {

    /**
     * NEW_TASK lets a Service context start the activity, and CLEAR_TOP finishes the activities
     * above an existing MainActivity instead of stacking a new one.
     */
    public static Intent mainActivityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Needs a notes string plus quest and objective ids. Missing ids read as -1 and fail the
     * check, while 0 passes. Otherwise it logs an analytics event and returns null. extras must be
     * non-null.
     */
    public static Intent medicationDialogIntent(Context context, Bundle extras) {
        Intent intent = null;
        String subtitleExtra = extras.getString(context.getString(R.string.notifications_action_extra_reminder_notes), null);
        int questId = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), -1);
        int objectiveId = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_objective_id), -1);

        // Ignore medication reminder if we don't have all the necessary information
        if (subtitleExtra != null && questId >= 0 && objectiveId >= 0) {
            intent = new Intent(context, HSMedicationDialogActivity.class);
            // NO_HISTORY drops the dialog from the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            Map<String, String> errorMap = new HashMap<>();
            errorMap.put(context.getString(R.string.analytics_error_reason), "Trying to launch Medication reminder dialog without objectiveID or questID or title. Ignored.");
            FlurryAgent.logEvent(context.getString(R.string.analytics_reminder_error), errorMap);
        }

        return intent;
    }

    public static Intent healthyMomentIntent(Context context) {
        Intent intent = new Intent(context, HealthyMomentDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

        return intent;
    }

    public static Intent myStorylinesIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // The action marks this as a storylines request, and SINGLE_TOP delivers it to an instance
        // already on top rather than creating another.
        intent.setAction(context.getString(R.string.action_show_storylines));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle extras = new Bundle();
        extras.putString(context.getString(R.string.notifications_action_type), context.getString(R.string.notifications_action_type_my_storylines));

        return intent;
    }
}
