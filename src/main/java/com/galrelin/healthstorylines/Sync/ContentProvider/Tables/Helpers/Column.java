package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * A column represents a column in a SQL table
 * It can be used to give a type, value and access to a columns of a SQL table
 */
public class Column {
    public static final String SQL_COLUMN_FORMAT = "%s %s";
    private final String mName;
    private final String mSqlString;

    public Column(String name, String sqlString) {
        mName = name;
        mSqlString = sqlString;
    }

    public String getName() { return mName; }

    public String getSqlColumn() {
        // For example, name "user_id" with "integer" gives "user_id integer".
        return String.format(SQL_COLUMN_FORMAT, mName, mSqlString);
    }

    /**
     * These getters find the column by name, not position. They return null when the column is
     * absent from the cursor.
     */
    public Long getLong(Cursor cursor) {
        return getLong(this, cursor);
    }

    public Integer getInteger(Cursor cursor) {
        return getInteger(this, cursor);
    }

    public String getString(Cursor cursor) {
        return getString(this, cursor);
    }

    public Boolean getBoolean(Cursor cursor) {
        return getBoolean(this, cursor);
    }

    // For convenience

    /**
     * @return
     * null: null input
     * ArrayList<String>: ALWAYS has same length as pColumns
     */
    public static ArrayList<String> getSqlColumns(Column[] pColumns) {
        if (pColumns == null) {
            return null;
        }

        ArrayList<String> sqlColumns = new ArrayList<String>(pColumns.length);
        // Null elements are not skipped; getSqlColumn is called on each one.
        for (Column column : pColumns) {
            String sqlColumn = column.getSqlColumn();
            sqlColumns.add(sqlColumn);
        }
        return sqlColumns;
    }

    public static Long getLong(Column pColumn, Cursor pCursor) {
        return (pColumn == null) ? null : CursorHelper.getLong(pColumn.getName(), pCursor);
    }

    public static Integer getInteger(Column pColumn, Cursor pCursor) {
        return (pColumn == null) ? null : CursorHelper.getInteger(pColumn.getName(), pCursor);
    }

    public static String getString(Column pColumn, Cursor pCursor) {
        return (pColumn == null) ? null : CursorHelper.getString(pColumn.getName(), pCursor);
    }

    public static Boolean getBoolean(Column pColumn, Cursor pCursor) {
        return (pColumn == null) ? null : CursorHelper.getBoolean(pColumn.getName(), pCursor);
    }

    /**
     * Booleans are stored as the text "true" or "false". getBoolean parses that text back.
     */
    public static final String toSqlString(Boolean pValue) {
        return pValue == null ? null : pValue.toString();
    }

    /**
     * Syntactic sugar
     * @param pValue If null, null is stored for the pColumn
     */
    public static final void addToContentValues(ContentValues values, Column pColumn, Boolean pValue) {
        // Does nothing without values or a named column, so no column is written.
        if (values == null || pColumn == null || pColumn.getName() == null || pColumn.getName().isEmpty()) { return; }

        String sqlString = toSqlString(pValue);
        // A null value stores SQL NULL in this column.
        values.put(pColumn.getName(), sqlString);
    }

}
