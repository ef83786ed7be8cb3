/*
 * Adds a reminder_time datetime column to Entries. An SQLiteException is printed and swallowed, so
 * the migration never aborts the upgrade.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration005 extends Migration {
    private final String TABLE_NAME_ENTRIES = "Entries";
    /**
     * Holds both the column name and its type, appended as-is after ADD COLUMN.
     */
    private final String REMINDER_TIME_COLUMN = "reminder_time datetime";

    @Override
    public void apply(SQLiteDatabase database) {
        String query = "ALTER TABLE " + TABLE_NAME_ENTRIES
                + " ADD COLUMN " + REMINDER_TIME_COLUMN;
        try {
            database.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
