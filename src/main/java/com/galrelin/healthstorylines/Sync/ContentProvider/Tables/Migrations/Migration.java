package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Migrations;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each subclass is one schema step; apply receives the database being upgraded.
 */
public abstract class Migration {
    /**
     * Make any changes to the db here. This will be run once to move between version and the next
     *
     * @param database to migrate
     */
    public abstract void apply(SQLiteDatabase database);
}
