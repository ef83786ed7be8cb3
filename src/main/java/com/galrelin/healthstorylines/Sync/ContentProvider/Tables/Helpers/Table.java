package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * A container of convenience methods that are shared by multiple tables
 */
public class Table {


    public static final String CREATE_TABLE_IF_NOT_EXISTS = "CREATE TABLE IF NOT EXISTS %s ( %s )";
    public static final char SQL_COLUMN_SEPERATOR = ',';

    /**
     * For convenience
     *
     * @return null: Null input columns or name
     */
    public static String createTableSql(String tableName, Column[] columns) {
        if (columns == null || tableName == null) {
            return null;
        }

        ArrayList<String> sqlColumns = Column.getSqlColumns(columns);
        // Null only for null input, which is already excluded above.
        if (sqlColumns == null) {
            return null;
        }

        String createTableSql = StringUtils.join(sqlColumns, SQL_COLUMN_SEPERATOR);
        // Columns are joined with a bare comma. Table "t" with "a integer" and "b text" gives
        // "CREATE TABLE IF NOT EXISTS t ( a integer,b text )". An existing table is left
        // unchanged, so columns added later are not created.
        createTableSql = String.format(CREATE_TABLE_IF_NOT_EXISTS, tableName, createTableSql);
        return createTableSql;
    }

}
