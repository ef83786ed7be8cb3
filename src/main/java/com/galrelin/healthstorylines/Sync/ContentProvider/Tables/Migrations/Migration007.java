/*
 * Adds an updated_at datetime column to Entries. An SQLiteException is printed and swallowed
 * rather than rethrown.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration007 extends Migration {
    private final String TABLE_NAME_ENTRIES = "Entries";
    private final String UPDATED_AT_COLUMN = "updated_at datetime";

    @Override
    public void apply(SQLiteDatabase database) {

        try {
            String query = "ALTER TABLE " + TABLE_NAME_ENTRIES
                    + " ADD COLUMN " + UPDATED_AT_COLUMN;
            database.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
