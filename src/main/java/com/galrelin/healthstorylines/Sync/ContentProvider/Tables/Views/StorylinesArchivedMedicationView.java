/*
 * Defines a read-only SQL subquery over Objectives, Entries and Reminders and exposes it under its
 * own content URI. The first UNION branch lists medication objectives paired with
 * local-time-converted entry times that fail the Reminders checks, and the second lists medication
 * objectives with no Reminders row and no time. query runs the subquery through
 * SQLiteDatabase.query with the caller's projection, selection and sort.
 * readStorylinesArchivedMedicationViewFromDisk goes through the ContentResolver at URI, wraps each
 * row in a StorylinesMedication and adds it to a new instance.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;

public class StorylinesArchivedMedicationView extends StorylinesMedicationView implements Iterable<StorylinesMedicationTimeGroup> {
    /**
     * The simple class name becomes the last path segment of URI.
     */
    public static String NAME = StorylinesArchivedMedicationView.class.getSimpleName();
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, NAME);

    /**
     * Literal type strings compared against Entries.type and Objectives.type in QUERY.
     */
    public static class Values extends StorylinesMedicationView.Values {
        public static final String MEDICATION_ENTRY = "MedicationEntry";
        public static final String MEDICATION_OBJECTIVE = "MedicationObjective";
    }

    /**
     * Column list for objectives joined to entry times. Only the time comes from the joined entry;
     * every reminder and schedule column is a NULL literal. The unqualified _id resolves to
     * Objectives, because the joined subquery selects no _id.
     */
    public static final String OBJECTIVE_PROJECTION =
            "_id," +
                    "NULL AS reminder_id, " +
                    "Objectives." + Objective.COLUMNS.quest_remote_id.name() + " AS " + StorylinesMedicationView.Projections.QUEST_REMOTE_ID + ", " +
                    "Objectives." + Objective.COLUMNS.remote_id.name() + " AS " + StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID + ", " +
                    "Objectives." + Objective.COLUMNS.detail_display_name.name() + " AS full_name, " +
                    Entry.COLUMNS.reminder_time.name() + " AS " + StorylinesMedicationView.Projections.TIME + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.REPEAT + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.REPEAT_TYPE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.START_DATE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.END_DATE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.CATEGORY_NAME + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.DAY_NUMBER + ", " +
                    "Objectives." + Objective.COLUMNS.detail_name.name() + " AS " + Projections.DISPLAY_NAME;

    /**
     * Same columns in the same order as OBJECTIVE_PROJECTION, except that time is NULL. UNION
     * pairs columns by position, so any change to one projection must be mirrored in the other.
     */
    public static final String OBJECTIVE_PROJECTION_NO_REMINDERS =
            "_id," +
                    "NULL AS reminder_id, " +
                    "Objectives." + Objective.COLUMNS.quest_remote_id.name() + " AS " + StorylinesMedicationView.Projections.QUEST_REMOTE_ID + ", " +
                    "Objectives." + Objective.COLUMNS.remote_id.name() + " AS " + StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID + ", " +
                    "Objectives." + Objective.COLUMNS.detail_display_name.name() + " AS full_name, " +
                    "NULL AS " + StorylinesMedicationView.Projections.TIME + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.REPEAT + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.REPEAT_TYPE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.START_DATE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.END_DATE + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.CATEGORY_NAME + ", " +
                    "NULL AS " + StorylinesMedicationView.Projections.DAY_NUMBER + ", " +
                    "Objectives." + Objective.COLUMNS.detail_name.name() + " AS " + Projections.DISPLAY_NAME;

    /**
     * Reduces an entry's reminder_time to local-time hours and minutes with no colon and no
     * leading zeros. For example, a local time of 08:05:00 becomes "08:05", then "0805", then
     * "805", so the result can be compared with the Reminders time column.
     */
    public static final String TIME_CONVERSION =  " ltrim ( replace ( substr ( time ( Entries." + Entry.COLUMNS.reminder_time.name() + ",'localtime' ) ,1 ,5 )  ,':' ,'' ) ,'0' ) ";
    /**
     * ltrim empties an all-zero value: local midnight gives "0000", then "", which this CASE turns
     * into '0'.
     */
    public static final String CONVERTED_ENTRY_TIME = " CASE WHEN " + TIME_CONVERSION + " = '' THEN  '0'  ELSE " + TIME_CONVERSION + " END ";

    /**
     * Wrapped in parentheses so it can be passed as the table argument of SQLiteDatabase.query,
     * which places it after FROM. In the inner WHERE, AND binds tighter than OR, so it reads as
     * two alternatives: (objective has a Reminders row whose time differs, AND the entry type is
     * MedicationEntry) OR (objective has no Reminders row AND reminder_time is not '0'). GROUP BY
     * collapses entries that share an objective id and reminder_time, and UNION then drops rows
     * that are duplicated between the two branches.
     */
    public static final String QUERY = " ( " +
            "SELECT " + OBJECTIVE_PROJECTION +
            " FROM Objectives" +
            " JOIN " +
            " ( " +
            " SELECT " + Entry.COLUMNS.objective_remote_id.name() + ", " + CONVERTED_ENTRY_TIME + " AS " + Entry.COLUMNS.reminder_time.name() +
            " FROM Entries" +
            " WHERE " + Entry.COLUMNS.objective_remote_id.name() + " IN " +
            " ( " +
            " SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() +
            " FROM " + Reminders.TABLE_NAME +
            " WHERE " + CONVERTED_ENTRY_TIME + " <> " + Reminders.Columns.TIME.getName() +
            " ) " +
            " AND " + Entry.COLUMNS.type.name() + "='" + Values.MEDICATION_ENTRY + "' OR " +
            Entry.COLUMNS.objective_remote_id.name() + " NOT IN  ( " +
            " SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() +
            " FROM " + Reminders.TABLE_NAME +
            " ) " +
            " AND " + Entry.COLUMNS.reminder_time.name() + " <> '0' " +
            " GROUP BY " + Entry.COLUMNS.objective_remote_id.name() + ", " + Entry.COLUMNS.reminder_time.name() +
            " ) " +
            " ON Objectives." + Objective.COLUMNS.remote_id + "=" + Entry.COLUMNS.objective_remote_id +
            " WHERE " + Objective.COLUMNS.type + "='" + Values.MEDICATION_OBJECTIVE + "' " +
            " UNION " +
            "SELECT " + OBJECTIVE_PROJECTION_NO_REMINDERS +
            " FROM Objectives" +
            " WHERE " + Objective.COLUMNS.type.name() + "='" + Values.MEDICATION_OBJECTIVE + "'" +
            " AND " + Objective.COLUMNS.remote_id + " NOT IN (SELECT " + Reminders.Columns.OBJECTIVE_ID.getName() + " FROM " + Reminders.TABLE_NAME + ")" +
            " ) ";

    /**
     * Starts empty; readStorylinesArchivedMedicationViewFromDisk fills it through the inherited
     * add.
     */
    public StorylinesArchivedMedicationView() {}

    /**
     * groupBy and having are passed as null because QUERY already groups. The caller owns the
     * returned cursor and must close it.
     */
    public static Cursor query(SQLiteOpenHelper databaseHelper, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = database.query(QUERY, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    /**
     * Returns null when context is null or the resolver returns no cursor, and returns an empty
     * view when the cursor has no rows. The finally block closes the cursor even if building a
     * StorylinesMedication throws.
     */
    public static StorylinesArchivedMedicationView readStorylinesArchivedMedicationViewFromDisk(Context context) {
        StorylinesArchivedMedicationView storylinesArchivedMedicationView = null;

        if (context != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(URI, null, null, null, null);

            if (cursor != null) {
                try {
                    storylinesArchivedMedicationView = new StorylinesArchivedMedicationView();

                    // moveToFirst returns false on an empty cursor, which skips the do-while that
                    // would otherwise read a nonexistent row.
                    if (cursor.moveToFirst()) {
                        do {
                            StorylinesMedication storylinesMedication = new StorylinesMedication(cursor);
                            storylinesArchivedMedicationView.add(storylinesMedication);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return storylinesArchivedMedicationView;
    }
}
