/*
 * Creates the Reminders table from the column list in Reminders.Columns, with the SQL built by
 * Table.createTableSql. Because it is static, createTables can also be called without a
 * Migration006 instance. Unlike the column migrations, an exception here is not caught.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers.Table;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;

public class Migration006 extends Migration {

    @Override
    public void apply(SQLiteDatabase database) {
        createTables(database);

    }
    public static void createTables(SQLiteDatabase database){
        String createRemindersSql = Table.createTableSql(Reminders.TABLE_NAME, Reminders.Columns.COLUMNS);
        database.execSQL(createRemindersSql);
    }
}
