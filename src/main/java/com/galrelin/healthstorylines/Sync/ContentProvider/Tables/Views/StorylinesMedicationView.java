/*
 * Defines the SQL for a read-only view of reminders limited to medication objectives, runs queries
 * against it, and loads the rows into an in-memory set of time groups.
 * readStorylinesMedicationViewFromDisk queries the view through the ContentResolver at URI and
 * turns each row into a StorylinesMedication. add then files each medication under its time
 * through getStorylinesMedicationGroup, which creates groups on demand. The groups sit in a
 * TreeMap sorted by StorylinesMedicationTimeComparator, so iteration returns them in that
 * comparator's order. Each group can then be iterated per objective.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers.StorylinesMedicationTimeComparator;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class StorylinesMedicationView implements Iterable<StorylinesMedicationTimeGroup> {

    /**
     * Column aliases exposed by the view. Most reuse the Reminders column names, but FULL_NAME
     * aliases the note column and REMINDER_ID aliases the reminder id.
     */
    public static class Projections {
        public static final String FULL_NAME = "full_name";

        public static final String ID = "_id";
        public static final String REMINDER_ID = "reminder_id";
        public static final String QUEST_REMOTE_ID = Reminders.Columns.QUEST_ID.getName();
        public static final String OBJECTIVE_REMOTE_ID = Reminders.Columns.OBJECTIVE_ID.getName();
        public static final String TIME = Reminders.Columns.TIME.getName();
        public static final String REPEAT = Reminders.Columns.REPEAT.getName();
        public static final String REPEAT_TYPE = Reminders.Columns.REPEAT_TYPE.getName();
        public static final String START_DATE = Reminders.Columns.START_DATE.getName();
        public static final String END_DATE = Reminders.Columns.END_DATE.getName();
        public static final String CATEGORY_NAME = Reminders.Columns.CATEGORY_NAME.getName();
        public static final String DAY_NUMBER = Reminders.Columns.DAY_NUMBER.getName();
        public static final String DISPLAY_NAME = Reminders.Columns.DISPLAY_NAME.getName();
    }

    public static class Values {
        /**
         * Compared against the Objectives type column to keep only medication objectives.
         */
        public static final String MEDICATION_OBJECTIVE = "MedicationObjective";
    }

    /**
     * Select list for the subquery. The first item is the bare _id column, and the qualified
     * Reminders columns follow with their aliases, so callers filter and sort on the alias names.
     */
    public static final String REMINDERS_PROJECTION = ""
            + Projections.ID
            + ","
            + Reminders.TABLE_NAME + "." + Reminders.Columns.ID.getName()
            + " AS "
            + Projections.REMINDER_ID
            + ", "
            + Reminders.TABLE_NAME
            + "."
            + Reminders.Columns.QUEST_ID.getName()
            + " AS "
            + Projections.QUEST_REMOTE_ID
            + ", "
            + Reminders.TABLE_NAME
            + "."
            + Reminders.Columns.OBJECTIVE_ID.getName()
            + " AS "
            + Projections.OBJECTIVE_REMOTE_ID
            + ", "
            + Reminders.TABLE_NAME
            + "."
            + Reminders.Columns.NOTE.getName()
            + " AS " + Projections.FULL_NAME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.TIME.getName() + " AS " + Projections.TIME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.REPEAT.getName() + " AS " + Projections.REPEAT + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.REPEAT_TYPE.getName() + " AS "
            + Projections.REPEAT_TYPE + ", " + Reminders.TABLE_NAME + "." + Reminders.Columns.START_DATE.getName()
            + " AS " + Projections.START_DATE + ", " + Reminders.TABLE_NAME + "."
            + Reminders.Columns.END_DATE.getName() + " AS " + Projections.END_DATE + ", " + Reminders.TABLE_NAME
            + "." + Reminders.Columns.CATEGORY_NAME.getName() + " AS " + Projections.CATEGORY_NAME + ", "
            + Reminders.TABLE_NAME + "." + Reminders.Columns.DAY_NUMBER.getName() + " AS " + Projections.DAY_NUMBER
            + ", " + Reminders.TABLE_NAME + "." + Reminders.Columns.DISPLAY_NAME.getName() + " AS "
            + Projections.DISPLAY_NAME;

    // Reminders that belong to medication objectives only.
    public static final String TABLES = "(SELECT " + REMINDERS_PROJECTION + " FROM "
            + Reminders.TABLE_NAME + " WHERE " + Reminders.Columns.OBJECTIVE_ID.getName()
            + " IN " + "(SELECT " + Objective.COLUMNS.remote_id.name() + " FROM "
            + "Objectives" + " WHERE " + Objective.COLUMNS.type.name() + "='"
            + Values.MEDICATION_OBJECTIVE + "'))";

    /**
     * Used as the path segment of URI. URI is computed once at class initialisation, so
     * reassigning this non-final field later does not change URI.
     */
    public static String NAME = StorylinesMedicationView.class.getSimpleName();
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, NAME);
    /**
     * Keyed by raw time string. A TreeMap looks keys up through its comparator rather than equals,
     * so two times the comparator treats as equal share one group.
     */
    private final SortedMap<String, StorylinesMedicationTimeGroup> mStorylinesMedicationViewMap;

    public StorylinesMedicationView() {
        mStorylinesMedicationViewMap = new TreeMap<String, StorylinesMedicationTimeGroup>(
                new StorylinesMedicationTimeComparator());
    }

    /**
     * The medication must be non-null, because its time is read before any check.
     */
    void add(StorylinesMedication storylinesMedication) {
        final String time = storylinesMedication.getTime();
        final StorylinesMedicationTimeGroup storylinesMedicationTimeGroup = this
                .getStorylinesMedicationGroup(time);
        storylinesMedicationTimeGroup.add(storylinesMedication);
    }

    /**
     * Get-or-create: a missing time gets a new empty group that is stored immediately, so even an
     * empty group shows up in later iteration.
     */
    public StorylinesMedicationTimeGroup getStorylinesMedicationGroup(String time) {
        StorylinesMedicationTimeGroup storylinesMedicationTimeGroup = null;
        if (mStorylinesMedicationViewMap.containsKey(time)) {
            storylinesMedicationTimeGroup = mStorylinesMedicationViewMap.get(time);
        } else {
            storylinesMedicationTimeGroup = new StorylinesMedicationTimeGroup(time);
            mStorylinesMedicationViewMap.put(time, storylinesMedicationTimeGroup);
        }
        return storylinesMedicationTimeGroup;
    }

    /**
     * TABLES is a parenthesised subquery passed as the table name, so the projection, selection
     * and sort order apply to its aliased columns; a null projection returns all of them. Grouping
     * is not offered here.
     */
    public static Cursor query(SQLiteOpenHelper mOpenHelper, String[] projection,
            String selection, String[] selectionArguments, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        return db.query(TABLES, projection, selection, selectionArguments, null, null, sortOrder);
    }

    /**
     * Returns null when the context is null or the resolver returns no cursor. Otherwise it
     * returns a view, which is empty when there are no rows. The cursor is closed in finally even
     * if building a row throws.
     */
    public static StorylinesMedicationView readStorylinesMedicationViewFromDisk(Context context) {

        StorylinesMedicationView storylinesMedicationView = null;
        if (context != null) {
            final ContentResolver cr = context.getContentResolver();
            final String[] projection = null;
            final String selection = null;
            final String[] selectionArgs = null;
            final String sortOrder = null;
            final Cursor c = cr.query(StorylinesMedicationView.URI, projection, selection,
                    selectionArgs, sortOrder);
            if (c != null) {
                try {
                    storylinesMedicationView = new StorylinesMedicationView();
                    // moveToFirst is false on an empty cursor, which skips the do-while; the loop
                    // would otherwise read from an invalid position.
                    if (c.moveToFirst()) {
                        do {
                            final StorylinesMedication storylinesMedication = new StorylinesMedication(
                                    c);
                            storylinesMedicationView.add(storylinesMedication);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }
            }
        }
        return storylinesMedicationView;
    }

    @Override
    public Iterator<StorylinesMedicationTimeGroup> iterator() {
        // Copies the groups into a list in key order and iterates over that snapshot, so changes
        // made during iteration do not touch the map.
        final ArrayList<StorylinesMedicationTimeGroup> storylinesMedicationTimeGroups = new ArrayList<StorylinesMedicationTimeGroup>();
        for (final String time : mStorylinesMedicationViewMap.keySet()) {
            final StorylinesMedicationTimeGroup storylinesMedicationTimeGroup = mStorylinesMedicationViewMap
                    .get(time);
            storylinesMedicationTimeGroups.add(storylinesMedicationTimeGroup);
        }
        return storylinesMedicationTimeGroups.iterator();
    }

}
