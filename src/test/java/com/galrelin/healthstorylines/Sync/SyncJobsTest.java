/*
 * Exercises the app's sync jobs against Host's test server: the session sync, the cards sync
 * filling quests, objectives, answers, reminders and the theme, uploads of responses and entry
 * changes, storylines pages, and logging out. Most tests save data through the app's own helpers,
 * request a sync, then poll the content provider or the server until the expected state appears.
 * Private helpers read objectives and entries back from the content provider, and an entry from
 * the server's responses.
 */
package com.galrelin.healthstorylines.Sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.CookieManager;

import com.galrelin.healthstorylines.EntrySyncHelper;
import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * Runs after each test, passing or failing, and stops the services Host started.
     */
    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void theSessionSyncStoresTheSignedInUser() throws Exception {
        Host.signedInUser("session@example.com");

        // The signed-in email must be the one stored on the current session's user.
        assertEquals("session@example.com", Host.app().getCurrentSession().getUser().getEmail());
        // The session sync must also have sent its session-synced broadcast.
        assertTrue(Host.broadcast("hs.scc.com.hs.NotificationSyncService.ACTION_SESSION_SYNCED"));
    }

    @Test
    public void theCardsSyncFillsQuestsRemindersAndTheTheme() throws Exception {
        long userId = Host.signedInUser("pull@example.com");
        Host.server().addMedication(userId, "Metformin", "900", "daily", null);

        Host.syncCards();

        // Counts for a new user with one added medication: 4 quests, 1 MedicationObjective and 7
        // answers.
        assertEquals(4, Host.count(HSContentProviderContract.URI_QUESTS, null));
        assertEquals(1, Host.count(HSContentProviderContract.URI_OBJECTIVES, "type = ?", "MedicationObjective"));
        assertEquals(7, Host.count(HSContentProviderContract.URI_ANSWERS, null));
        // The reminder stored on disk carries the medication name as its note.
        assertEquals("Metformin", Reminders.readAllRemindersFromDisk(Host.app()).get(0).getNote());
        // The theme JSON is kept in shared preferences. The null default means a missing value
        // fails the check.
        assertNotNull(Host.app().getSharedPreferences(Host.app().getString(R.string.theme_shared_pref), 0)
                .getString(Host.app().getString(R.string.theme_shared_pref_json), null));

        // A second sync with nothing changed keeps the reminders.
        Host.syncCards();
        // Still exactly one reminder: the second sync did not add a duplicate.
        assertEquals(1, Reminders.readAllRemindersFromDisk(Host.app()).size());
    }

    @Test
    public void aCardsSyncThatCannotReachTheServerLeavesTheNextOneFree() throws Exception {
        Host.signedInUser("unreachable@example.com");
        // Stops the server, so this sync cannot reach it.
        Host.server().stop();
        Host.syncCards();

        // With the server back, the next sync fills the cards.
        Host.server().restart();
        Host.syncCards();
        // Four quests show that the failed sync did not block the later one.
        assertEquals(4, Host.count(HSContentProviderContract.URI_QUESTS, null));
    }

    @Test
    public void savedResponsesAndEntryChangesReachTheServerOnceEach() throws Exception {
        long userId = Host.signedInUser("upload@example.com");
        Host.syncCards();
        Objective pain = objective("Pain");

        // Two responses saved while offline go up in one sync, each once.
        ResponseSyncHelper.saveDailyResponse(Host.app(), pain, new SymptomEntry(pain, 6), ResponseSyncHelper.getTodayDateString());
        ResponseSyncHelper.saveDailyResponse(Host.app(), pain, new SymptomEntry(pain, 3), ResponseSyncHelper.getTodayDateString());
        // The two saves must have left a sync to run.
        assertTrue(Host.runRequestedSync());
        // Polls, with 10000 as the limit, until both entries read SYNCED.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 2, 10000);
        // Two responses on the server: one per save, none sent twice.
        assertEquals(2, Host.server().getResponses(userId).size());
        // entries() sorts by _id, so the first entry is the one saved first, with value 6.
        Entry first = entries().get(0);
        // Its remote id must be the id the server gave the first response's entry.
        assertEquals(serverEntry(userId, 0).get("id").getAsLong(), first.getRemote_id());

        // An edit goes up as a PUT of that entry.
        first.setValue(9);
        EntrySyncHelper.updateEntry(Host.app(), first);
        assertTrue(Host.runRequestedSync());
        // The edit is done once the server's first entry reads 9.
        Host.runUntil(() -> serverEntry(userId, 0).get("value").getAsDouble() == 9, 10000);

        // A new entry on a synced response, tied to it as the mood dialog ties a comment, goes up
        // as a POST of the entry alone, even while the edit's answer is still on its way.
        SymptomEntry added = new SymptomEntry(pain, 4);
        added.setResponse_id(first.getResponse_id());
        added.setResponse_remote_id(first.getResponse_remote_id());
        added.setStatus(TableEntry.STATUS.NEW_ENTRY);
        // Passes an empty array of other entries with the added one.
        EntrySyncHelper.updateEntry(Host.app(), added, new Entry[0]);
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 3, 10000);
        // The added entry joined the first response, which now holds two entries, and no third
        // response was made.
        assertEquals(2, Host.server().getResponses(userId).get(0).getAsJsonObject().getAsJsonArray("entries").size());
        assertEquals(2, Host.server().getResponses(userId).size());

        // A delete removes the entry on the server.
        EntrySyncHelper.deleteEntry(Host.app(), first);
        Host.runUntil(() -> Host.server().getResponses(userId).get(0).getAsJsonObject().getAsJsonArray("entries").size() == 1, 10000);
    }

    @Test
    public void eachAnswerOfAnEntryWithTwoAnswersIsMarkedSynced() throws Exception {
        Host.signedInUser("answers@example.com");
        Host.syncCards();
        Objective mood = objective("Mood");
        List<Answer> answers = Answer.readSortedAnswersFromDisk(Host.app(), mood.getRemote_id());
        // Builds a mood entry from the first sorted answer and adds the second, so one entry
        // carries two answers.
        Entry entry = MoodsHelper.updateMoodEntry(MoodsHelper.getMoodEntry(answers.get(0)), answers.get(1));

        ResponseSyncHelper.saveDailyResponse(Host.app(), mood, entry, ResponseSyncHelper.getTodayDateString());
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 1, 10000);
        // Both entry-answer rows must be SYNCED, not just the entry.
        assertEquals(2, Host.count(HSContentProviderContract.URI_ENTRY_ANSWERS, "status = ?", "SYNCED"));
    }

    @Test
    public void aStorylinesPageSyncFillsItsWindowAndDropsWhatTheServerDeleted() throws Exception {
        long userId = Host.signedInUser("window@example.com");
        Host.syncCards();
        Objective pain = objective("Pain");
        // Formats a moment six days ago in the default time zone, for use as the response's date.
        String sixDaysAgo = ISO8601Utils.format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(6)), true, TimeZone.getDefault());
        ResponseSyncHelper.saveDailyResponse(Host.app(), pain, new SymptomEntry(pain, 5), sixDaysAgo);
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 1, 10000);
        // Keeps the server's id of the response so it can be deleted there later.
        long responseId = Host.server().getResponses(userId).get(0).getAsJsonObject().get("id").getAsLong();

        // On a device without it, the page of five days that ends four days ago brings it, even
        // when a slow server has the cards sync ask for its own window first.
        Host.app().getContentResolver().delete(HSContentProviderContract.URI_RESPONSES, null, null);
        Host.app().getContentResolver().delete(HSContentProviderContract.URI_ENTRIES, null, null);
        // Clears earlier broadcasts, so the waits below only see broadcasts sent by these syncs.
        shadowOf(Host.app()).clearBroadcastIntents();
        // Holds Host.server()'s monitor for about one second after starting the cards sync and
        // then page 98, so any server code that locks the same object must wait.
        synchronized (Host.server()) {
            CardsSyncHelper.syncCards(Host.app());
            // Page 98, 5 days, and 1 as the last argument, the same as syncPage(98) passes, since
            // 99 - 98 = 1.
            StorylinesSyncHelper.syncStorylines(Host.app(), 98, 5, 1);
            long end = System.currentTimeMillis() + 1000;
            Host.runUntil(() -> System.currentTimeMillis() > end, 5000);
        }
        // Both the page 98 broadcast and the cards-synced broadcast must arrive.
        Host.runUntil(() -> Host.broadcast(StorylinesSyncHelper.getBroadcastAction(98))
                && Host.broadcast("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED"), 10000);
        // The six-day-old entry with value 5 is back.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "value = ?", "5.0"));

        // Deleted on the server, it leaves that window here too.
        Host.server().deleteResponse(userId, responseId);
        syncPage(98);
        // Both the response and its entry are gone locally.
        assertEquals(0, Host.count(HSContentProviderContract.URI_RESPONSES, null));
        assertEquals(0, Host.count(HSContentProviderContract.URI_ENTRIES, null));
    }

    /** Syncs a storylines page of five days as its page does, and waits until it is done. */
    private static void syncPage(int page) throws Exception {
        // Clears old broadcasts first, so one left over from an earlier sync of this page cannot
        // end the wait.
        shadowOf(Host.app()).clearBroadcastIntents();
        // The last argument is 99 minus the page; page 98 gives 1.
        StorylinesSyncHelper.syncStorylines(Host.app(), page, 5, 99 - page);
        Host.runUntil(() -> Host.broadcast(StorylinesSyncHelper.getBroadcastAction(page)), 10000);
    }

    @Test
    public void loggingOutClearsTheSessionTheDataTheAlarmsAndTheCookies() throws Exception {
        long userId = Host.signedInUser("logout@example.com");
        Host.server().addMedication(userId, "Metformin", "900", "daily", null);
        Host.syncCards();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The medication's alarm is set before logging out.
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Sends the logged-out action as a broadcast and waits, with 5000 as the limit, until the
        // app has no session.
        Host.app().sendBroadcast(new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT"));
        Host.runUntil(() -> !Host.app().hasSession(), 5000);

        assertEquals(0, Host.count(HSContentProviderContract.URI_QUESTS, null));
        assertEquals(0, Reminders.readAllRemindersFromDisk(Host.app()).size());
        // Every alarm is cancelled, and no cookie is left for the app URL.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(CookieManager.getInstance().getCookie(Host.app().HS_URL_APP));
    }

    /**
     * The first entry of the response at this index in the server's list for the user.
     */
    private static JsonObject serverEntry(long userId, int response) {
        return Host.server().getResponses(userId).get(response).getAsJsonObject().getAsJsonArray("entries").get(0).getAsJsonObject();
    }

    /**
     * Reads the objective with this name from the content provider; if names repeat, the first row
     * wins. try-with-resources closes the cursor.
     */
    private static Objective objective(String name) {
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES,
                Objective.COLUMNS.valuesAsStrings(), "name = ?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return Objective.fromCursor(cursor);
        }
    }

    /**
     * All local entries in _id order, so index 0 is the earliest inserted.
     */
    private static List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(), null, null, "_id")) {
            while (cursor.moveToNext()) {
                entries.add(Entry.fromCursor(cursor));
            }
        }
        return entries;
    }
}
