package com.galrelin.healthstorylines;

import android.content.Context;
import android.content.Intent;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Sync.Models.Native.MultipleChoiceEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.TextEntry;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

/**
 * Helper class synching Responses with Adda.
 *
 */
public class ResponseSyncHelper {

    /**
     * Method for creating a Response object and filling it with the selected decision and optional
     * comment.
     *
     * @param quest the quest of the entry add to the response, e.g your mood storyline
     * @param decision the decision get from answering the question
     * @param comment the optional comment associated with the decision
     * @return the response generated if quest and decision parameters are set. Null value otherwise.
     */
    public static Response getMoodEntryResponse(Quest quest,MultipleChoiceEntry decision,
                                                TextEntry comment){

        // Stays null unless both quest and decision are given; callers must handle a null result.
        Response resp = null;

        if(quest != null && decision != null) {

            long questId = quest.getRemote_id();
            resp = getNewResponse(questId);
            // Taken once so the decision and the comment share the same created_at timestamp.
            String today = getTodayDateString();
            decision.setCreated_at(today);
            resp.addEntry(decision);

            // add comment if any
            if(comment != null){
                comment.setCreated_at(today);
                resp.addEntry(comment);
            }

        }

        return resp;
    }

    /**
     * method for creating daily response
     *
     * @param obj the objective linked to the entry to create.
     * @param today the date of the response.
     * @param entries Entry response to complete the current daily response.
     * @return the daily response created.
     */
    public static Response createDailyResponse(Objective obj, String today, Entry... entries) {
        // The Long is unboxed in getNewResponse(long), so a null quest remote id throws
        // NullPointerException there.
        Long questId = obj.getQuest_remote_id();
        return createDailyResponse(questId, today, entries);
    }

    /**
     * method for creating daily response
     *
     * @param questId the id of the quest linked to the entry to create.
     * @param today the date of the response.
     * @param entries Entry response to complete the current daily response.
     * @return the daily response created.
     */
    public static Response createDailyResponse(Long questId, String today, Entry... entries){

        Response resp;
        // getNewResponse sets measured_at to now; the next line overwrites it with the caller's
        // date, while created_at stays now.
        resp = getNewResponse(questId);
        resp.setMeasured_at(today);
        // The entries array itself must not be null. Null elements are skipped, so a lone null
        // entry still yields a response with no entries.
        for(Entry entry : entries)
            if(entry != null) {
                // Read for each entry, so entries in one response can carry slightly different
                // created_at values.
                String entryToday = getTodayDateString();
                entry.setCreated_at(entryToday);
                resp.addEntry(entry);
            }
        return resp;
    }

    /**
     * Method for creating a daily response and inserting it to Adda.
     *
     * @param ctx the context
     * @param obj the objective linked to the entry to add.
     * @param entry the entry response to complete the current daily response.
     * @param today the date of the response.
     */
    public static void saveDailyResponse(Context ctx, Objective obj, Entry entry, String today){
        Long questId = obj.getQuest_remote_id();
        saveDailyResponse(ctx, questId ,entry,today);
    }

    /**
     * Method for creating a daily response and inserting it to Adda.
     *
     * @param ctx the context
     * @param questId the quest for which we want to add the response
     * @param entry the entry response to complete the current daily response.
     * @param today the date of the response.
     */
    public static void saveDailyResponse(Context ctx, Long questId, Entry entry, String today){
        // A null entry is skipped but the empty response is still inserted and uploaded.
        Response resp = ResponseSyncHelper.createDailyResponse(questId, today,entry);
        handleResponse(ctx, resp);
    }

    /**
     * Method for saving the provided entry to the given quest,
     *
     * @param questId the quest for which we want to add the response
     */
    public static void saveResponse(Context ctx, Long questId, Entry entry){

        Response resp = ResponseSyncHelper.getNewResponse(questId);
        // created_at on the entry is left as given here, unlike the daily and mood paths, which
        // stamp it with now.
        resp.addEntry(entry);
        handleResponse(ctx, resp);

    }

    /**
     * method for creating a new response
     *
     * @param questId the id of the storyline for which we create the response
     * @return the new response.
     */
    public static Response getNewResponse(long questId){
        // One string serves as both created_at and measured_at, so they start equal.
        String today = getTodayDateString();

        Response resp = new Response();
        resp.setCreated_at(today);
        resp.setMeasured_at(today);
        resp.setIs_visible(true);
        resp.setQuest_remote_id(questId);
        return resp;
    }

    /**
     * Method for getting today formatted date.
     *
     * @return today formatted date.
     */
    public static String getTodayDateString(){
        // Uses the device's default time zone, so the string carries the local offset, not UTC.
        TimeZone timeZone = TimeZone.getDefault();
        DateTime dtNow = DateTime.now(timeZone);
        Date dateNow = new Date(dtNow.getMilliseconds(timeZone));
        String today = ISO8601Utils.format(dateNow, true, timeZone);
        return today;
    }

    /**
     * Method for finalizing the completion of a drip/storyline/poll.
     * Save the response locally first and then sync it.
     * Broadcast a notification to update the views.

     * @param ctx the context
     * @param resp the response for completing the entry.
     */
    public static void handleResponse(Context ctx, Response resp) {

        // A null context or response makes this a no-op: nothing is stored, uploaded or broadcast.
        if(ctx != null && resp != null) {
            // Save Response locally (so user can see the impact of his decision instantly)
            HSContentProviderTablesTool.insertResponseEntryAnswers(ctx, resp);

            // Sync Response with remote database
            NotificationSyncService.triggerResponseUpload(ctx);

            // Broadcast Intent to update Recent Activities list on Storyline Page
            Intent filterIntent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
            // The action string must match the filter used by the receivers that refresh the
            // Recent Activities list.
            ctx.sendBroadcast(filterIntent);
        }

    }
}
