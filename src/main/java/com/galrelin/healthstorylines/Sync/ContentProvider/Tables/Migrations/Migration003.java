/*
 * Adds a category_name text column to Quests. An SQLiteException, such as SQLite's
 * duplicate-column error when the column already exists, is printed and swallowed, so the upgrade
 * carries on.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration003 extends Migration {
    private final String TABLE_NAME_QUESTS = "Quests";
    private final String CATEGORY_NAME_COLUMN = "category_name text";

    @Override
    public void apply(SQLiteDatabase database) {
        String query = "ALTER TABLE " + TABLE_NAME_QUESTS
                + " ADD COLUMN " + CATEGORY_NAME_COLUMN;
        try {

            database.execSQL(query);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
