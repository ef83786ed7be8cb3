/*
 * Adds an icon text column and a core integer column with default 1 to Quests. Both statements
 * share one try, so if the first throws an SQLiteException the second never runs, and the
 * exception is only printed.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Migration004 extends Migration {
    private final String TABLE_NAME_QUESTS = "Quests";
    private final String ICON_COLUMN = "icon text";
    /**
     * Because of the default, rows already in Quests read core as 1 once the column is added.
     */
    private final String CORE_COLUMN = "core integer default 1";

    @Override
    public void apply(SQLiteDatabase database) {
        String query1 = "ALTER TABLE " + TABLE_NAME_QUESTS
                + " ADD COLUMN " + ICON_COLUMN;
        String query2 = "ALTER TABLE " + TABLE_NAME_QUESTS
                + " ADD COLUMN " + CORE_COLUMN;
        try {

            database.execSQL(query1);
            database.execSQL(query2);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
}
