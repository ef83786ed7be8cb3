/*
 * Exercises the content provider through the app's ContentResolver against a fresh database and
 * against a hand-built first-version file. The first test runs inserts, a bulk insert with a
 * constraint clash, an update by row URI, a query, a delete and the clear-all call in one
 * sequence, each count depending on the steps before it. The second writes an old-version database
 * file at the provider's path, then checks that reading and writing through the provider shows the
 * kept rows and the newer tables and columns.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galrelin.healthstorylines.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HSContentProviderTest {

    /**
     * Builds a quest row whose remote_id is its _id plus 100, so quest(1, ...) has remote_id 101,
     * all with status SYNCED.
     */
    private static ContentValues quest(long id, String title) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("remote_id", id + 100);
        values.put("title", title);
        values.put("status", "SYNCED");
        return values;
    }

    @Test
    public void tablesAnswerQueriesChangesAndClearAllOnAFreshDatabase() {
        ContentResolver resolver = Host.app().getContentResolver();
        // The returned URI names the new row and is used for the update below.
        Uri inserted = resolver.insert(HSContentProviderContract.URI_QUESTS, quest(1, "Daily Moods"));
        // A row that breaks a constraint (a taken _id) is skipped, the others are kept.
        assertEquals(2, resolver.bulkInsert(HSContentProviderContract.URI_QUESTS,
                new ContentValues[]{quest(2, "Symptom Tracker"), quest(1, "Again"), quest(3, "Vitals Tracker")}));

        ContentValues title = new ContentValues();
        title.put("title", "Daily Mood");
        // Updating through the row URI with no selection changes just that one row.
        assertEquals(1, resolver.update(inserted, title, null, null));
        try (Cursor cursor = resolver.query(HSContentProviderContract.URI_QUESTS, null, "_id = ?", new String[]{"1"}, null)) {
            cursor.moveToFirst();
            assertEquals("Daily Mood", cursor.getString(cursor.getColumnIndex("title")));
        }
        assertEquals(1, resolver.delete(HSContentProviderContract.URI_QUESTS, "title = ?", new String[]{"Vitals Tracker"}));
        // Of quests 1, 2 and 3, deleting Vitals Tracker leaves two.
        assertEquals(2, Host.count(HSContentProviderContract.URI_QUESTS, null));

        ContentValues reminder = new ContentValues();
        reminder.put("_id", 5);
        reminder.put("time", "900");
        resolver.bulkInsert(HSContentProviderContract.URI_REMINDERS, new ContentValues[]{reminder});
        // Clearing all must empty the quests table while the one reminder row is still there
        // afterwards.
        resolver.call(HSContentProviderContract.BASE_URI, HSContentProviderContract.METHOD_CLEAR_ALL, null, null);
        assertEquals(0, Host.count(HSContentProviderContract.URI_QUESTS, null));
        assertEquals(1, Host.count(HSContentProviderContract.URI_REMINDERS, null));
    }

    @Test
    public void aFirstVersionDatabaseIsUpgradedKeepingItsRows() {
        // The file is written before anything opens the provider's database, so the helper finds
        // the older version number and must upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Host.app().getDatabasePath(HSContentDataBaseHelper.DBNAME), null);
        old.execSQL("CREATE TABLE Responses (_id integer primary key, response_content text, status text)");
        old.execSQL("INSERT INTO Responses (response_content, status) VALUES ('{\"id\":1}', 'NEW')");
        old.setVersion(HSContentDataBaseHelper.INITIAL_DBVERSION);
        old.close();

        // The old Responses row, status NEW, is read back through the medication-reminder
        // responses URI.
        assertEquals(1, Host.count(HSContentProviderContract.URI_RESPONSES_MED_REMINDER, "status = ?", "NEW"));
        ContentValues quest = quest(1, "Daily Moods");
        quest.put("icon", "ion-happy");
        quest.put("category_name", "Mood");
        Host.app().getContentResolver().insert(HSContentProviderContract.URI_QUESTS, quest);
        // The icon and category_name columns exist after the upgrade, so this row can be stored
        // and found.
        assertEquals(1, Host.count(HSContentProviderContract.URI_QUESTS, "icon = ?", "ion-happy"));
        assertEquals(0, Host.count(HSContentProviderContract.URI_REMINDERS, null));
        // Querying on reminder_time and updated_at proves those columns exist; the table itself
        // starts with no rows.
        assertEquals(0, Host.count(HSContentProviderContract.URI_ENTRIES, "reminder_time IS NULL AND updated_at IS NULL"));
    }
}
