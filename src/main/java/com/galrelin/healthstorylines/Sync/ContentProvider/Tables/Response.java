/*
 * Models one row of the response table together with a stack of Entry objects that belong to it.
 * Values go out to a ContentValues through toContentValue and come back through fromCursor, which
 * reads each column at the position of its COLUMNS constant. Setting the local or remote id pushes
 * that id into every entry already held, so entries added afterwards only get it if the id is set
 * again.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Stack;

public class Response extends TableEntry {
    public final static String TAG = Response.class.getSimpleName();
    private String created_at;
    /**
     * -1 marks a remote id, quest remote id or healthy moment id that has not been set;
     * conversation_id and user_id start at 0.
     */
    private long quest_remote_id = -1;
    private long user_id;
    private long healthy_moment_id = -1;
    private long remote_id = -1;
    private boolean is_visible;
    private String measured_at;
    private long conversation_id;
    /**
     * The last added entry is on top, so popEntry removes entries in reverse order of addEntry.
     */
    Stack<Entry> entries = new Stack<>();


    /**
     * Keeps each held entry's response_id equal to this row's local id; entries must already be
     * added for the loop to reach them.
     */
    @Override
    public void setId(long id){
        super.setId(id);
        for(Entry e : entries){
            e.setResponse_id(id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Also writes the remote id into every held entry, so calling it again after adding entries
     * updates them all.
     */
    public Response setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for(Entry e : entries){
            e.setResponse_remote_id(remote_id);
        }
        return this;
    }


    public long getQuest_remote_id() {
        return quest_remote_id;
    }

    public Response setQuest_remote_id(long quest_id) {
        this.quest_remote_id = quest_id;
        return this;
    }

    public boolean isIs_visible() {
        return is_visible;
    }

    public Response setIs_visible(boolean is_visible) {
        this.is_visible = is_visible;
        return this;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    public Response setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Response setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public long getConversation_id() {
        return conversation_id;
    }

    public Response setConversation_id(long conversation_id) {
        this.conversation_id = conversation_id;
        return this;
    }

    public long getUser_id() {
        return user_id;
    }

    public Response setUser_id(long user_id) {
        this.user_id = user_id;
        return this;
    }

    public long getHealthy_moment_id() {
        return healthy_moment_id;
    }

    public Response setHealthy_moment_id(long healthy_moment_id) {
        this.healthy_moment_id = healthy_moment_id;
        return this;
    }

    /**
     * Returns the stack itself, so changes made through this list change this response's entries.
     */
    public List<Entry> getEntries() {
        return entries;
    }
    /**
     * A null entry is ignored and nothing is added.
     */
    public Response addEntry(Entry entry){
        if(entry != null)
            entries.add(entry);
        return this;
    }
    /**
     * Throws EmptyStackException when no entries are held; check hasEntries first.
     */
    public Entry popEntry(){
        return entries.pop();
    }
    public boolean hasEntries(){ return !entries.isEmpty();}

    @Override
    public String toString(){
        StringBuilder result = new StringBuilder();
        result.append("Response {");
        result.append("id:").append(id).append(",");
        result.append("remote_id:").append(remote_id).append(",");
        result.append("quest_remote_id:").append(quest_remote_id).append(",");
        result.append("measured_at:").append(measured_at).append(",");
        result.append("created_at:").append(created_at).append(",");
        result.append("healthy_moment_id:").append(healthy_moment_id).append(",");

        // Entries are appended back to back with no separator, oldest added first.
        result.append("Objectives:[");
        for (Entry e : entries)
            result.append(e.toString());
        result.append("]");
        result.append("}");
        return result.toString();
    }
    /**
     * Declaration order is the column order: fromCursor reads each value at its constant's
     * ordinal, so a cursor must list the columns in this order, as valuesAsStrings returns them.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        status("text"),
        quest_remote_id("integer"),
        is_visible("boolean"),
        measured_at("datetime"),
        created_at("datetime"),
        conversation_id("integer"),
        user_id("integer"),
        healthy_moment_id("integer");

        private String mSQLType;

        COLUMNS(String sql_type) {
            mSQLType = sql_type;
        }

        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }
        /**
         * Each name lands at its ordinal, giving ten names from "_id" at index 0 to
         * "healthy_moment_id" at index 9.
         */
        public static String[] valuesAsStrings(){
            String[] toReturn = new String[COLUMNS.values().length];
            for(COLUMNS c : COLUMNS.values()){
                toReturn[c.ordinal()] = c.name();
            }
            return toReturn;
        }
    }
    /**
     * _id is left out, so these values never set the row id; status is stored as the enum
     * constant's name, for example "SYNCED".
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues toReturn = new ContentValues();
        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.quest_remote_id.name(), quest_remote_id);
        toReturn.put(COLUMNS.is_visible.name(), is_visible);
        toReturn.put(COLUMNS.measured_at.name(), measured_at);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.conversation_id.name(), conversation_id);
        toReturn.put(COLUMNS.user_id.name(), user_id);
        toReturn.put(COLUMNS. healthy_moment_id.name(), healthy_moment_id);
        return toReturn;
    }

    public static Response fromCursor(Cursor cursor) {
        Response toReturn = null;
        try {
            // status has ordinal 2, so it is read from cursor column 2; a null or unknown name
            // makes valueOf throw, and the catch then yields a null result.
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(statusString);
            long id = cursor.getLong(COLUMNS._id.ordinal());
            long remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            long quest_remote_id = cursor.getLong(COLUMNS.quest_remote_id.ordinal());
            // is_visible is read back as an integer, and any positive value counts as true.
            boolean is_visible = cursor.getInt(COLUMNS.is_visible.ordinal()) > 0;
            String measured_at = cursor.getString(COLUMNS.measured_at.ordinal());
            String created_at = cursor.getString(COLUMNS.created_at.ordinal());
            long conversation_id = cursor.getLong(COLUMNS.conversation_id.ordinal());
            long user_id = cursor.getLong(COLUMNS.user_id.ordinal());
            long healthy_moment_id = cursor.getLong(COLUMNS.healthy_moment_id.ordinal());
            toReturn = new Response();
            toReturn.setStatus(status);
            // A new Response holds no entries yet, so this setId and the setRemote_id below change
            // only the response itself.
            toReturn.setId(id);
            toReturn.setRemote_id(remote_id)
                    .setQuest_remote_id(quest_remote_id)
                    .setIs_visible(is_visible)
                    .setMeasured_at(measured_at)
                    .setCreated_at(created_at)
                    .setConversation_id(conversation_id)
                    .setUser_id(user_id)
                    .setHealthy_moment_id(healthy_moment_id);

        }
        catch(IllegalArgumentException | NullPointerException e){
            // The error is reported to Flurry and null is returned instead of a partly built
            // Response.
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct " + TAG +" table entry from content provider", e);
        }
        return toReturn;
    }
    /**
     * Copies remote id (and with it every entry's response remote id), visibility, conversation
     * id, creation time and user id; quest remote id, measured_at, healthy moment id, status and
     * local id stay as they were. A null argument throws NullPointerException.
     */
    public void updateWith(Response response){
        setRemote_id(response.getRemote_id());
        setIs_visible(response.isIs_visible());
        setConversation_id(response.getConversation_id());
        setCreated_at(response.getCreated_at());
        setUser_id(response.getUser_id());
    }

}
