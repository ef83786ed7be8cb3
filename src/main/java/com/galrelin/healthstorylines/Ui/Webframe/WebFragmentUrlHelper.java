/*
 * Builds the page address a web view should open, either from a notification's extras or from a
 * path under the dashboard. getUrlFromExtras reads the action type string and hands the bundle to
 * one of three private builders for messages, reminder quests or storylines. Each builder reads
 * its own keys, which are named by string resources, and appends the values to a base address from
 * the application's HS_APP_URLS. The class holds no state and cannot be instantiated.
 */
package com.galrelin.healthstorylines.Ui.Webframe;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;

import java.util.ArrayList;

public class WebFragmentUrlHelper {

    private WebFragmentUrlHelper() {

    }

    public static String getUrlFromExtras(Context context, Bundle extras) {
        // Stays null when extras are null, carry no action type, or carry an action matching none
        // of the three known types, so callers must handle a null address.
        String urlToLoad = null;

        final AndroidApplication application = AndroidApplication.getInstance();

        if (null != extras) {
            String action = extras.getString(context.getString(R.string.notifications_action_type));
            if (action != null) {
                //if notification is from message center
                if (action.equals(context.getString(R.string.notifications_action_type_message))) {
                    urlToLoad = getMessageUrl(context, extras, application);
                }
                //if notification is from reminder
                else if (action.equals(context.getString(R.string.notifications_action_type_reminder))) {
                    urlToLoad = getReminderQuestsUrl(context, extras, application);
                }
                //if notification is for storylines
                else if (action.equals(context.getString(R.string.notifications_action_type_my_storylines))) {
                    urlToLoad = getStorylinesUrl(context, extras, application);
                }
            }
        }
        return urlToLoad;
    }

    /**
     * Drops at most one leading slash before appending to DASHBOARD_URL, so "/profile" and
     * "profile" give the same address; pathFragment must not be null.
     */
    @NonNull
    public static String getCustomUrl(Context context, String pathFragment) {
        final AndroidApplication application = AndroidApplication.getInstance();

        if(pathFragment.startsWith("/") ){
            pathFragment = pathFragment.substring(1, pathFragment.length());
        }
        String urlToLoad = application.HS_APP_URLS.DASHBOARD_URL + pathFragment;
        return urlToLoad;
    }

    @NonNull
    private static String getStorylinesUrl(Context context, Bundle extras, AndroidApplication application) {
        String extraDate = null;
        String storylinesExtraDateParamName = context.getString(R.string.extra_storylines_jump_to_date);
        extraDate = extras.getString(storylinesExtraDateParamName, null);
        final ArrayList<String> priorityQuestsIds = extras.getStringArrayList(context.getString(R.string.extra_storylines_priority_quest_ids));
        String priorityQuestsStr = "";
        // Joins the non-null, non-empty quest ids with commas: ["12", "", null, "7"] builds
        // "12,7," and the trailing comma is then removed, giving "12,7".
        if(null != priorityQuestsIds) {
            final StringBuilder sb = new StringBuilder();
            for (String questId : priorityQuestsIds) {
                if (null == questId || questId.isEmpty()) {
                    continue;
                }
                sb.append(questId);
                sb.append(",");
            }
            // Any non-empty builder ends with a comma and holds at least one id character, so its
            // length is at least 2; an empty builder is left unchanged.
            if (sb.length() >= 2) {
                //delete last trailing comma
                sb.deleteCharAt(sb.length() - 1);
            }
            priorityQuestsStr = sb.toString();
        }

        String urlToLoad = null;

        String myStorylinesUrl = application.HS_APP_URLS.MY_STORYLINES_URL;
        urlToLoad = myStorylinesUrl + "";
        if(null != extraDate && !extraDate.isEmpty()){
            urlToLoad = urlToLoad + application.HS_APP_URLS.PARAM_START + application.HS_APP_URLS.MY_STORYLINES_JUMP_TO + extraDate;
        }
        // The priority parameter opens the query with PARAM_START when no date was added;
        // otherwise it follows the date after PARAM_DELIMETER.
        if(!priorityQuestsStr.isEmpty()){
            if(null != extraDate && !extraDate.isEmpty()){
                urlToLoad = urlToLoad + application.HS_APP_URLS.PARAM_DELIMETER;
            } else {
                urlToLoad = urlToLoad + application.HS_APP_URLS.PARAM_START;
            }
            urlToLoad = urlToLoad + application.HS_APP_URLS.MY_STORYLINES_PRIORITY + priorityQuestsStr;
        }
        return urlToLoad;
    }

    @NonNull
    private static String getReminderQuestsUrl(Context context, Bundle extras, AndroidApplication application) {
        String urlToLoad;
        String questCategory = "";
        // When the keys are absent, the id defaults to -1 and the extra parameter defaults to an
        // empty string.
        int reminderQuestId = extras.getInt(context.getString(R.string.notifications_action_extra_reminder_quest_id), -1);
        String reminderQuestParam = extras.getString(context.getString(R.string.notifications_action_extra_quest_param), "");
        questCategory = extras.getString(context.getString(R.string.notifications_action_extra_reminder_category_name), null);
        String questPath = "";
        // The category/id segment is added only when there is both an id and a non-empty category,
        // and the extra parameter is appended either way; category "sleep", id 42 and no parameter
        // give QUESTS_URL + "sleep/42".
        if (reminderQuestId != -1 && null != questCategory && !questCategory.isEmpty()) {
            questPath = questCategory + "/" + String.valueOf(reminderQuestId);
        }
        questPath = questPath + reminderQuestParam;
        urlToLoad = application.HS_APP_URLS.QUESTS_URL + questPath;
        return urlToLoad;
    }

    @NonNull
    private static String getMessageUrl(Context context, Bundle extras, AndroidApplication application) {
        String urlToLoad;
        // A missing conversation id defaults to an empty string, which opens the bare
        // MESSAGES_URL.
        String conversationId = extras.getString(context.getString(R.string.notifications_action_extra_message_conversation_id), "");
        urlToLoad = application.HS_APP_URLS.MESSAGES_URL + conversationId;
        return urlToLoad;
    }
}
