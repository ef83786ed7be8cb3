/*
 * Holds one row of an image-asset table that records, for a quest, objective or answer parent, the
 * parent's remote id, its update time and a sync status. COLUMNS fixes the column names, SQL types
 * and their order. toContentValue writes an instance out by column name, while fromCursor rebuilds
 * one by reading each column at its constant's ordinal, so reading depends on that order.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;

/**
 * Small class that represents an image asset to be downloaded.
 *
 */
public class ImageAsset extends TableEntry {

    public static enum IMAGE_CATEGORY {
        QUEST, OBJECTIVE, ANSWER
    }

    public static enum COLUMNS {
        // This is an enumeration that captures information we need to save from Quests, Objectives and Answers.
        _id("integer primary key"),
        parent_category("text"),
        /**
         * With this definition, storing a row whose parent_remote_id already exists replaces the
         * older row, which keeps one row per parent remote id.
         */
        parent_remote_id("integer unique on conflict replace"),
        updated_at("datetime"),
        status("string");

        private String mSQLType;

        COLUMNS(String sqlType) {
            mSQLType = sqlType;
        }

        /**
         * Builds a name-and-type pair in SQL form, e.g. parent_category gives "parent_category
         * text".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }

        /**
         * Each name goes into the slot at its ordinal, so the array follows declaration order, the
         * same order fromCursor reads in when the array is used as the projection.
         */
        public static String[] valuesAsStrings() {
            String[] toReturn = new String[values().length];
            for (COLUMNS column : values()) {
                toReturn[column.ordinal()] = column.name();
            }
            return toReturn;
        }
    }

    private IMAGE_CATEGORY parent_category;
    /**
     * Holds -1 until setParent_remote_id is called.
     */
    private long            parent_remote_id = -1;
    private String          updated_at;

    public IMAGE_CATEGORY getParent_category() {
        return parent_category;
    }

    public ImageAsset setParent_category(IMAGE_CATEGORY parent_category) {
        this.parent_category = parent_category;
        return this;
    }

    public long getParent_remote_id() {
        return parent_remote_id;
    }

    public ImageAsset setParent_remote_id(long parent_remote_id) {
        this.parent_remote_id = parent_remote_id;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public ImageAsset setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    @Override
    public ContentValues toContentValue() {
        // _id is not put, so the row key is left to the table. parent_category and mStatus must be
        // non-null, because name() is called on each.
        ContentValues toReturn = new ContentValues();
        toReturn.put(COLUMNS.parent_category.name(), parent_category.name());
        toReturn.put(COLUMNS.parent_remote_id.name(), parent_remote_id);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        return toReturn;
    }

    public static ImageAsset fromCursor(Cursor cursor) {
        ImageAsset toReturn = null;
        try {
            // Columns are read by ordinal, so the cursor must list them exactly in COLUMNS order.
            // A null or unknown status or category string makes valueOf throw; the catch reports
            // it and the method returns null, so callers must check for null.
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(statusString);
            long id = cursor.getLong(COLUMNS._id.ordinal());
            String parent_categoryString = cursor.getString(COLUMNS.parent_category.ordinal());
            ImageAsset.IMAGE_CATEGORY parent_category = ImageAsset.IMAGE_CATEGORY.valueOf(parent_categoryString);
            long parent_remote_id = cursor.getLong(COLUMNS.parent_remote_id.ordinal());
            String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());


            toReturn = new ImageAsset();
            toReturn.setId(id);
            toReturn.setParent_category(parent_category).
                    setParent_remote_id(parent_remote_id).
                    setUpdated_at(updated_at).
                    setStatus(status);
        }catch (IllegalArgumentException | NullPointerException e) {
            FlurryAgent.onError("Content_Provider","fromCursor. Could not reconstruct ImageAsset table entry from content provider",e);
        }
        return toReturn;
    }
}
