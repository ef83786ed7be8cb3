package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;

/**
 * Base for stored rows. The base toContentValue returns null, so subclasses supply their own
 * values.
 */
public class TableEntry {
    protected long id;
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setStatus(STATUS state){
        mStatus = state;
    }
    public STATUS getStatus() {
        return mStatus;
    }
    /**
     * A new entry starts as NEW, meaning it is to be sent to the server.
     */
    protected STATUS mStatus = STATUS.NEW;
    public enum STATUS {
        NEW_ENTRY , // New entry in the database. Used to differentiate multiple NEW_ENTRY-s from the content provider
        NEW, // New entry that should be sent to the server
        SYNCED, // synced to the server
        UPDATED, // updated and to be sent to the server
        INVALID, // represents an entry that has a syntactic issue. Will not be sent to the server
    }
    public ContentValues toContentValue(){
        return null;
    }
}
