/*
 * Builds and versions the app's SQLite database through the Android SQLiteOpenHelper callbacks. On
 * first creation it builds the original tables and then calls Migration006.createTables. On
 * upgrade it applies the steps in MIGRATION_HISTORY, in order, from the installed version up to
 * DBVERSION. Each CREATE TABLE statement is assembled from a table's COLUMNS enum, using each
 * constant's asSqlColumn text. The public builders take the table name as an argument, so the same
 * column set can be created under any name.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ImageAsset;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration002;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration003;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration004;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration005;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration006;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations.Migration007;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ResponseTableEntry;

public class HSContentDataBaseHelper extends SQLiteOpenHelper {

    public static final String DBNAME = "healthstorylines.sqlite";
    public static final int INITIAL_DBVERSION = 1;
    /**
     * Must stay equal to MIGRATION_HISTORY.length + 1. onUpgrade indexes the array up to
     * newVersion - 2, so raising this to 8 without adding a seventh migration would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int DBVERSION = 7;

    HSContentDataBaseHelper(Context context) {
        // The framework compares DBVERSION with the version stored in the file. It calls onCreate
        // when there is no database, and onUpgrade when the stored version is lower.
        super(context, DBNAME, null, DBVERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        // A new install is built here directly, not by replaying MIGRATION_HISTORY, because
        // onUpgrade is not called for a database that is created fresh.
        createTables(sqLiteDatabase);
        Migration006.createTables(sqLiteDatabase);
    }

    /**
     * Creates the original version of the stored tables.
     */
    @Deprecated
    private void createTables(final SQLiteDatabase sqLiteDatabase) {
        // Create the tables

        // Med Reminder Responses
        sqLiteDatabase.execSQL(createResponsesMedReminderTableSql("ResponsesMedReminder"));

        // Quests
        sqLiteDatabase.execSQL(createQuestsTableSql("Quests"));

        // Objectives
        sqLiteDatabase.execSQL(createObjectivesTableSql("Objectives"));

        // Answers
        sqLiteDatabase.execSQL(createAnswersTableSql("Answers"));

        // Responses
        sqLiteDatabase.execSQL(createResponsesTableSql("Responses"));

        // Entries
        sqLiteDatabase.execSQL(createEntriesTableSql("Entries"));

        // EntryAnswers
        sqLiteDatabase.execSQL(createEntryAnswersTableSql("EntryAnswers"));

        // Image Assets
        sqLiteDatabase.execSQL(createImageAssetsTableSql("ImageAssets"));
    }

    /**
     * Order matters: the entry at index k upgrades version k+1 to version k+2, so Migration002 at
     * index 0 takes version 1 to version 2, and Migration007 at index 5 takes version 6 to version
     * 7.
     */
    private static final Migration[] MIGRATION_HISTORY = {
            new Migration002(),
            new Migration003(),
            new Migration004(),
            new Migration005(),
            new Migration006(),
            new Migration007()
    };

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Converts version numbers to array indexes. For example, oldVersion 3 and newVersion 7
        // give i = 2 through 5, which runs Migration004, Migration005, Migration006 and
        // Migration007 in that order.
        final int oldVersionReachable = oldVersion - 1;
        final int newVersionBound = newVersion - 1;

        // Each step assumes the one before it has already run on the same database, so the steps
        // are applied one after another and none is skipped.
        for (int i = oldVersionReachable; i < newVersionBound; ++i) {
            MIGRATION_HISTORY[i].apply(sqLiteDatabase);
        }
    }

    /**
     * Produces "CREATE TABLE IF NOT EXISTS name (col1,col2,...)". IF NOT EXISTS makes re-running
     * the statement on an existing table a no-op rather than an error.
     */
    private static String createResponsesMedReminderTableSql(final String tableName) {
        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        // Columns are appended in enum declaration order, and each one is followed by a comma.
        for (final ResponseTableEntry.COLUMNS column : ResponseTableEntry.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        // Removes the comma after the last column, so "a,b," becomes "a,b" before the closing
        // parenthesis is added.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly as the other builders, over Response.COLUMNS.
     */
    public static String createResponsesTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final Response.COLUMNS column : Response.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over Entry.COLUMNS.
     */
    public static String createEntriesTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final Entry.COLUMNS column : Entry.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over Quest.COLUMNS.
     */
    public static String createQuestsTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final Quest.COLUMNS column : Quest.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over Objective.COLUMNS.
     */
    public static String createObjectivesTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final Objective.COLUMNS column : Objective.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over Answer.COLUMNS.
     */
    public static String createAnswersTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final Answer.COLUMNS column : Answer.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over EntryAnswer.COLUMNS.
     */
    public static String createEntryAnswersTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final EntryAnswer.COLUMNS column : EntryAnswer.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Same assembly, over ImageAsset.COLUMNS.
     */
    public static String createImageAssetsTableSql(final String tableName) {

        final StringBuilder sb = new StringBuilder(
                String.format("CREATE TABLE IF NOT EXISTS %s (", tableName));

        for (final ImageAsset.COLUMNS column : ImageAsset.COLUMNS.values()) {
            sb.append(column.asSqlColumn()).append(",");
        }

        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }
}
