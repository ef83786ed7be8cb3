/*
 * Loads the data for the cards screen on a background thread and hands all of it to a listener on
 * the main thread. doInBackground fills the shared fields in a fixed order. First it reads today's
 * entries, with unsynced ones removed, then quests. Reminders, today's responses, filtered quests,
 * objectives and mood answers are loaded only when quests are present. onPostExecute then passes
 * every field to the listener in one call, null or not.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.Context;
import android.os.AsyncTask;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Storylines.EntryDataHelper;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DataLoader extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final DataLoaderListener mListener;


    /**
     * These fields are written in doInBackground and only read in onPostExecute, which the
     * AsyncTask runs after the background work finishes.
     */
    List<Quest> mAllQuests;
    List<Quest> mFilteredQuests;
    List<Objective> mAllObjectives;
    Map<Long, List<Entry>> mObjectiveIdToTodayEntries;
    Map<Long, Response> mResponseIdToResponse;
    Map<Long, Reminder> mReminderIdToReminder;
    Map<Long, Answer> mRemoteIdToAnswer;


    public DataLoader(Context context, DataLoaderListener listener) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // A viewport of 1 day with offset 0 restricts the query to today.
        mObjectiveIdToTodayEntries = CardsHelper.removeUnSyncEntries(EntryDataHelper.loadEntriesFromDatabase(
                mContext,
                DateTime.today(TimeZone.getDefault()),
                1,
                0));

        mAllQuests = CardsHelper.loadQuests(mContext);
        // When no quests load, every field below stays null, and the listener receives nulls for
        // them.
        if(mAllQuests != null) {

            mReminderIdToReminder = Reminders.readRemindersMapFromDisk(mContext);
            // With the same 1-day, 0-offset arguments, ResponseDataHelper queries the window from
            // today up to the start of the next day.
            mResponseIdToResponse = ResponseDataHelper.getResponseFromDatabase(mContext,
                    DateTime.today(TimeZone.getDefault()),
                    1,
                    0);

            mFilteredQuests = CardsHelper.getFilteredQuests(mAllQuests, mContext);
            // The first title is tried first, and the second title is used only when no quest
            // matches it.
            Quest mMoodQuest = CardsHelper.getQuestByTitle(mContext.getString(R.string.cards_moods_quest), mAllQuests);
            if (mMoodQuest == null)
                mMoodQuest = CardsHelper.getQuestByTitle(mContext.getString(R.string.cards_mood_quest), mAllQuests);
            mAllObjectives = ObjectiveDataHelper.getObjectivesFromDatabase(mContext,
                    mContext.getResources().getStringArray(R.array.cards_supported_objectives));


            // Mood answers need both the objectives and a mood quest. Without a mood objective,
            // mRemoteIdToAnswer stays null.
            if(mAllObjectives != null && mMoodQuest != null){
                Objective mMoodObjective = CardsHelper.getMoodObjective(mAllObjectives, mMoodQuest, mContext);
                if(mMoodObjective != null)
                    mRemoteIdToAnswer = CardsHelper.getMoodAnswers(mMoodObjective.getRemote_id(), mContext);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // mListener must not be null, because it is called unconditionally here.
        mListener.onTaskComplete(mObjectiveIdToTodayEntries,
                mAllQuests,
                mFilteredQuests,
                mAllObjectives,
                mReminderIdToReminder,
                mResponseIdToResponse,
                mRemoteIdToAnswer);
    }

    public interface DataLoaderListener{
        void onTaskComplete(Map<Long, List<Entry>> objectivesWithTodayEntries,
                            List<Quest> allQuests,
                            List<Quest> filteredQuest,
                            List<Objective> objectives,
                            Map<Long, Reminder> reminders,
                            Map<Long, Response> responseIdToResponse,
                            Map<Long, Answer> remoteIdToAnswer);
    }
}
