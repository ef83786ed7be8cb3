/*
 * Stores a single response content string with its sync status as a table row, converting to
 * ContentValues for writes and rebuilding from a Cursor by column position.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;

public class ResponseTableEntry extends TableEntry {
    private String mResponse;
    public ResponseTableEntry setResponseContent(String response) {
        this.mResponse = response;
        return this;
    }
    public String getResponseContent() {
        return mResponse;
    }
    @Override
    public String toString(){
        return "ResponseTableEntry {id: " + getId() + ", response: " + mResponse + ", status: " + mStatus.name() +"}";
    }



    /**
     * Order matters: fromCursor reads _id at index 0, response_content at 1 and status at 2, so a
     * cursor must list columns as valuesAsStrings returns them.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        response_content("string"),
        status("string");

        private String mSQLType;

        COLUMNS(String sql_type) {
            mSQLType = sql_type;
        }

        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }
        public static String[] valuesAsStrings(){
            String[] toReturn = new String[COLUMNS.values().length];
            for(COLUMNS c : COLUMNS.values()){
                toReturn[c.ordinal()] = c.name();
            }
            return toReturn;
        }


    }
    /**
     * _id is not written; only the content string and the status name, such as "NEW", go into the
     * values.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues toReturn = new ContentValues();
        toReturn.put(ResponseTableEntry.COLUMNS.response_content.name(), mResponse);
        toReturn.put(ResponseTableEntry.COLUMNS.status.name(), mStatus.name());

        return toReturn;
    }

    public static ResponseTableEntry fromCursor(Cursor cursor) {
        ResponseTableEntry toReturn = null;
        try {
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            // A null or unrecognised status string throws here and the catch returns null, so
            // callers must handle a null result.
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(statusString);
            String response = cursor.getString(COLUMNS.response_content.ordinal());
            // Read as an int and widened to long by setId.
            int id = cursor.getInt(COLUMNS._id.ordinal());
            toReturn = new ResponseTableEntry();
            toReturn.setStatus(status);
            toReturn.setResponseContent(response);
            toReturn.setId(id);

        }
        catch(IllegalArgumentException | NullPointerException e){
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct Response table entry from content provider", e);
        }
        return toReturn;
    }
}
