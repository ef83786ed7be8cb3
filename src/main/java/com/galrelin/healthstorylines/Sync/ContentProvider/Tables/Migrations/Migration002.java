/*
 * Renames the existing Responses table to ResponsesMedReminder, then creates the Quests,
 * Objectives, Answers, Responses, Entries, EntryAnswers and ImageAssets tables from SQL built by
 * HSContentDataBaseHelper. The rename must run first because the old and new response tables share
 * the name "Responses", and the rename frees that name for the new table.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentDataBaseHelper;

public class Migration002 extends Migration {
    /**
     * Holds the same value as TABLE_NAME_RESPONSES; one names the table before the rename, the
     * other the table created after it.
     */
    private final String TABLE_NAME_RESPONSES_MED_REMINDER_OLD = "Responses";
    private final String TABLE_NAME_RESPONSES_MED_REMINDER = "ResponsesMedReminder";
    private final String TABLE_NAME_RESPONSES = "Responses";
    private final String TABLE_NAME_ENTRIES = "Entries";
    private final String TABLE_NAME_ENTRY_ANSWERS = "EntryAnswers";

    @Override
    public void apply(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE " + TABLE_NAME_RESPONSES_MED_REMINDER_OLD + " RENAME TO " + TABLE_NAME_RESPONSES_MED_REMINDER);
        database.execSQL(HSContentDataBaseHelper.createQuestsTableSql("Quests"));
        database.execSQL(HSContentDataBaseHelper.createObjectivesTableSql("Objectives"));
        database.execSQL(HSContentDataBaseHelper.createAnswersTableSql("Answers"));
        database.execSQL(HSContentDataBaseHelper.createResponsesTableSql(TABLE_NAME_RESPONSES));
        database.execSQL(HSContentDataBaseHelper.createEntriesTableSql(TABLE_NAME_ENTRIES));
        database.execSQL(HSContentDataBaseHelper.createEntryAnswersTableSql(TABLE_NAME_ENTRY_ANSWERS));
        database.execSQL(HSContentDataBaseHelper.createImageAssetsTableSql("ImageAssets"));
    }
}
