/*
 * Maps Reminder models to rows of the Reminders table and back. Writes and reads that go through
 * the content resolver use URI, while deleteAllThenInsert works on a SQLiteOpenHelper database
 * directly. Columns gives every column's name and SQL type. getContentValues is the shared
 * conversion used by bulkInsertReminders, and the read methods rebuild each Reminder from the
 * cursor.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers.Column;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reminders {

    /**
     * The table name is the class's simple name, "Reminders", and URI is that name appended to the
     * provider's base URI.
     */
    public static final String TABLE_NAME = Reminders.class.getSimpleName();
    public static final Uri URI = Uri.withAppendedPath(HSContentProviderContract.BASE_URI, TABLE_NAME);

    /**
     * Returns null for a null reminder. The reminder's id is written as _id, so stored rows keep
     * the model's ids instead of getting new ones. The repeat value is added through
     * Column.addToContentValues rather than a direct put.
     */
    public static ContentValues getContentValues(Reminder reminder) {
        ContentValues toReturn = null;
        if (reminder != null) {
            toReturn = new ContentValues();
            toReturn.put(Columns.ID.getName(), reminder.getId());
            toReturn.put(Columns.QUEST_ID.getName(), reminder.getQuestId());
            toReturn.put(Columns.OBJECTIVE_ID.getName(), reminder.getObjectiveId());
            toReturn.put(Columns.NOTE.getName(), reminder.getNote());
            toReturn.put(Columns.TIME.getName(), reminder.getTime());
            toReturn.put(Columns.REPEAT_TYPE.getName(), reminder.getRepeatType());
            toReturn.put(Columns.START_DATE.getName(), reminder.getStartDate());
            toReturn.put(Columns.END_DATE.getName(), reminder.getEndDate());
            toReturn.put(Columns.CATEGORY_NAME.getName(), reminder.getCategoryName());
            toReturn.put(Columns.DAY_NUMBER.getName(), reminder.getDayNumber());
            toReturn.put(Columns.DISPLAY_NAME.getName(), reminder.getDisplayName());

            Column.addToContentValues(toReturn, Columns.REPEAT, reminder.getRepeat());
        }
        return toReturn;
    }

    /**
     * Does nothing and returns 0 when the context or list is null. Null reminders are skipped, and
     * the result is the count reported by the provider's bulkInsert. An empty list still calls
     * bulkInsert, with an empty array.
     */
    public static int bulkInsertReminders(Context context, List<Reminder> list) {
        int toReturn = 0;
        if (context != null && list != null) {
            ArrayList<ContentValues> contentValueList = new ArrayList<>();
            for (Reminder reminder : list) {
                if (reminder != null) {
                    ContentValues contentValues = getContentValues(reminder);
                    if (contentValues != null) {
                        contentValueList.add(contentValues);
                    }
                }
            }
            ContentValues[] contentValuesArray = new ContentValues[contentValueList.size()];
            for (int inx=0; inx<contentValuesArray.length; inx++) {
                contentValuesArray[inx] = contentValueList.get(inx);
            }
            ContentResolver contentResolver = context.getContentResolver();
            toReturn = contentResolver.bulkInsert(URI, contentValuesArray);
        }
        return toReturn;
    }

    /**
     * Reminders with a null id are dropped. If two reminders share an id, the one read later
     * replaces the earlier one.
     */
    public static Map<Long, Reminder> readRemindersMapFromDisk(Context context) {
        ArrayList<Reminder> reminders = readAllRemindersFromDisk(context);
        Map<Long, Reminder> toReturn = new HashMap<>();
        for (Reminder reminder : reminders) {
            Long id = reminder.getId();
            if (id != null) {
                toReturn.put(id, reminder);
            }
        }
        return toReturn;
    }

    /**
     * Queries every column and row through the provider and returns an empty list for an empty
     * table. The finally block closes the cursor even if building a Reminder from a row throws.
     */
    public static ArrayList<Reminder> readAllRemindersFromDisk(Context context) {
        ArrayList<Reminder> toReturn;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(URI, null, null, null, null);
        try {
            toReturn = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    Reminder item = new Reminder(cursor);
                    toReturn.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return toReturn;
    }

    /**
     * Runs the delete and all inserts in one transaction, so the table is replaced as a whole when
     * the transaction commits. Rows whose insert throws SQLException are skipped without ending
     * the transaction. The result counts only rows that were inserted, for example 10 values with
     * 2 failing give 8.
     */
    public static int deleteAllThenInsert(ContentValues[] contentValueList, SQLiteOpenHelper sqLiteOpenHelper) {
        int toReturn = 0;
        SQLiteDatabase sqlDatabase = sqLiteOpenHelper.getWritableDatabase();
        sqlDatabase.beginTransaction();
        sqlDatabase.delete(TABLE_NAME, null, null);
        for (ContentValues contentValues : contentValueList) {
            try {
                if (sqlDatabase.insertOrThrow(TABLE_NAME, null, contentValues) != -1) {
                    toReturn++;
                }
            } catch (SQLException e) {
                // Rows that fail to insert are skipped
            }
        }
        sqlDatabase.setTransactionSuccessful();
        sqlDatabase.endTransaction();
        return toReturn;
    }

    /**
     * A null selection deletes every row the provider holds for URI.
     */
    public static void deleteAll(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(URI, null, null);
    }

    public static class Columns {

        public static final Column ID = new Column("_id", "integer primary key");
        public static final Column QUEST_ID = new Column("quest_id", "integer");
        public static final Column OBJECTIVE_ID = new Column("objective_id", "integer");
        public static final Column NOTE = new Column("note", "text");
        public static final Column TIME = new Column("time", "boolean");
        public static final Column REPEAT = new Column("repeat", "integer");
        public static final Column REPEAT_TYPE = new Column("repeat_type", "text");
        public static final Column START_DATE = new Column("start_date", "datetime");
        public static final Column END_DATE = new Column("end_date", "datetime");
        public static final Column CATEGORY_NAME = new Column("category_name", "integer");
        public static final Column DAY_NUMBER = new Column("day_number", "integer");
        public static final Column DISPLAY_NAME = new Column("display_name", "text");

        /**
         * Lists every column in one array, in the order the names are declared above.
         */
        public static final Column[] COLUMNS = {
                ID,
                QUEST_ID,
                OBJECTIVE_ID,
                NOTE,
                TIME,
                REPEAT,
                REPEAT_TYPE,
                START_DATE,
                END_DATE,
                CATEGORY_NAME,
                DAY_NUMBER,
                DISPLAY_NAME,
        };
    }
}
