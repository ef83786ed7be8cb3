/*
 * Entry holds one row of the Entries table together with a list of EntryAnswer children, and
 * converts it to and from ContentValues and Cursors. Changing the local or remote id through setId
 * or setRemote_id also writes that id into every child answer held at that moment. fromCursor
 * rebuilds only the row columns, by enum ordinal, and leaves the answer list empty. updateWith and
 * updateContentValueWith copy the server-side fields of another entry, one onto this object and
 * one into ContentValues for an update. equals compares response_id, objective_remote_id, type,
 * text and value, and ignores ids and timestamps.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the POJO corresponding to entries table rows.
 */
public class Entry extends TableEntry {
    /**
     * Table name for entry rows.
     */
    public final static String TABLE_NAME = "Entries";
    private long remote_id = -1;
    private long response_id = -1;
    private long response_remote_id = -1;
    private long objective_remote_id = -1;
    private String type;
    private String text;
    private double value;
    private String created_at;
    private String measured_at;
    private String original_unit;
    private String unit;
    private String reminder_time;
    private String updated_at;
    /**
     * Begins as an empty list, so the id-propagation loops in setId and setRemote_id work on a new
     * Entry.
     */
    private List<EntryAnswer> answers = new ArrayList<EntryAnswer>();

    /**
     * The order of these constants sets the cursor column indices that fromCursor reads by
     * ordinal, so it must match the projection used to query this table.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        response_id("integer"),
        response_remote_id("integer"),
        status("text"),
        type("text"),
        text("text"),
        value("real"),
        objective_remote_id("integer"),
        created_at("datetime"),
        original_unit("text"),
        unit("text"),
        reminder_time("datetime"),
        updated_at("datetime");

        private String mSQLType;

        COLUMNS(String SQL_typeName) {
            mSQLType = SQL_typeName;
        }

        public String asSqlColumn() {
            return String.format("%s %s", this.name(), mSQLType);
        }

        /**
         * Column names in ordinal order, suitable as a query projection for fromCursor.
         */
        public static String[] valuesAsStrings() {
            final COLUMNS[] source = COLUMNS.values();
            final String[] toReturn = new String[source.length];

            for (COLUMNS value : source) {
                toReturn[value.ordinal()] = value.name();
            }

            return toReturn;
        }
    }


    /**
     * Leaves every id at -1 and the answer list empty.
     */
    public Entry (){

    }
    /**
     * This constructs an Entry by copying another Entry.
     */
    public Entry(Entry another) {
        // Copies every field, including id and status; updated_at and status are taken through
        // their getters.
        this.id = another.id;
        this.remote_id = another.remote_id;
        this.response_id = another.response_id;
        this.response_remote_id = another.response_remote_id;
        this.type = another.type;
        this.text = another.text;
        this.value = another.value;
        this.objective_remote_id = another.objective_remote_id;
        this.created_at = another.created_at;
        this.measured_at = another.measured_at;
        this.original_unit = another.original_unit;
        this.unit = another.unit;
        this.reminder_time = another.reminder_time;
        // The copy gets its own list but shares the EntryAnswer objects, so setId or setRemote_id
        // on the copy also rewrites the answers of the original.
        this.answers = new ArrayList(another.answers);  // shallow copy
        this.mStatus = another.getStatus();
        this.updated_at = another.getUpdated_at();
    }

    @Override
    public void setId(long ID) {
        this.id = ID;
        for (EntryAnswer a : answers) {
            a.setEntry_id(this.id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    public Entry setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        // Each answer in the list receives the new remote id as its entry_remote_id, including
        // calls made from updateWith.
        for (EntryAnswer a : answers) {
            a.setEntry_remote_id(this.remote_id);
        }
        return this;
    }

    public long getResponse_id() {
        return response_id;
    }

    public Entry setResponse_id(long response_id) {
        this.response_id = response_id;
        return this;
    }

    public long getResponse_remote_id() {
        return response_remote_id;
    }

    public Entry setResponse_remote_id(long response_remote_id) {
        this.response_remote_id = response_remote_id;
        return this;
    }

    public String getType() {
        return type;
    }

    public Entry setType(String type) {
        this.type = type;
        return this;
    }

    public String getText() {
        return text;
    }

    public Entry setText(String text) {
        this.text = text;
        return this;
    }

    public double getValue() {
        return value;
    }

    public Entry setValue(double value) {
        this.value = value;
        return this;
    }

    public long getObjective_remote_id() {
        return objective_remote_id;
    }

    public Entry setObjective_remote_id(long objective_id) {
        this.objective_remote_id = objective_id;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Entry setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getMeasured_at() {
        return measured_at;
    }

    public Entry setMeasured_at(String measured_at) {
        this.measured_at = measured_at;
        return this;
    }

    public String getOriginal_unit() {
        return original_unit;
    }

    public Entry setOriginal_unit(String original_unit) {
        this.original_unit = original_unit;
        return this;
    }

    public String getUnit() {
        return unit;
    }

    public Entry setUnit(String unit) {
        this.unit = unit;
        return this;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public Entry setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Entry setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public List<EntryAnswer> getAnswers() {
        return answers;
    }

    /**
     * The given list is kept as is, not copied, so later changes to it by the caller show up in
     * this entry.
     */
    public Entry setEntryAnswers(List<EntryAnswer> entries) {
        this.answers = entries;
        return this;
    }

    /**
     * Appends without setting the answer's entry ids, so call setId or setRemote_id afterwards to
     * link a newly added answer.
     */
    public Entry addAnswer(EntryAnswer answer) {
        this.answers.add(answer);
        return this;
    }

    @Override
    public String toString() {
        // Lists the row fields and then the answers, each written with its own toString;
        // measured_at, original_unit and unit are not printed.
        StringBuilder buf = new StringBuilder();
        buf.append("Entry {")
                .append("id:").append(this.id).append(",")
                .append("remote_id:").append(this.remote_id).append(",")
                .append("response_id:").append(this.response_id).append(",")
                .append("response_remote_id:").append(this.response_remote_id).append(",")
                .append("type:").append(this.type).append(",")
                .append("text:").append(this.text).append(",")
                .append("value:").append(this.value).append(",")
                .append("objective_remote_id:").append(this.objective_remote_id).append(",")
                .append("created_at:").append(this.created_at).append(",")
                .append("reminder_time:").append(this.reminder_time).append(",")
                .append("updated_at:").append(this.updated_at).append(",");
        buf.append("Answers:[");
        for (Answer a : this.answers) {
            buf.append(a.toString());
        }
        buf.append("]");
        buf.append("}");
        return buf.toString();
    }

    @Override
    public ContentValues toContentValue() {
        // Leaves out _id, measured_at and the answers, which are stored elsewhere or not at all;
        // status must be set because its name is written.
        ContentValues toReturn = new ContentValues();

        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.response_id.name(), response_id);
        toReturn.put(COLUMNS.response_remote_id.name(), response_remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.type.name(), type);
        toReturn.put(COLUMNS.text.name(), text);
        toReturn.put(COLUMNS.value.name(), value);
        toReturn.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.original_unit.name(), original_unit);
        toReturn.put(COLUMNS.unit.name(), unit);
        toReturn.put(COLUMNS.reminder_time.name(), reminder_time);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);

        return toReturn;
    }

    public ContentValues toContentValueWithLocalId() {
        ContentValues toReturn = new ContentValues();

        // Same values as toContentValue plus the local _id, for writes that must carry the
        // existing row key.
        toReturn.put(COLUMNS._id.name(), id);
        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.response_id.name(), response_id);
        toReturn.put(COLUMNS.response_remote_id.name(), response_remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.type.name(), type);
        toReturn.put(COLUMNS.text.name(), text);
        toReturn.put(COLUMNS.value.name(), value);
        toReturn.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.original_unit.name(), original_unit);
        toReturn.put(COLUMNS.unit.name(), unit);
        toReturn.put(COLUMNS.reminder_time.name(), reminder_time);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);

        return toReturn;
    }

    /**
     * Rebuilds only the row columns; the returned entry has no answers and measured_at stays null,
     * as the table has no such column.
     */
    static public Entry fromCursor(Cursor cursor) {
        Entry toReturn = null;
        try {
            // A null or unknown status string throws inside the try, so the whole row becomes a
            // null result.
            final String statusString = cursor.getString(COLUMNS.status.ordinal());
            final STATUS status = STATUS.valueOf(statusString);

            final long id = cursor.getLong(COLUMNS._id.ordinal());
            final long remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            final long response_id = cursor.getLong(COLUMNS.response_id.ordinal());
            final long response_remote_id = cursor.getLong(COLUMNS.response_remote_id.ordinal());
            final String type = cursor.getString(COLUMNS.type.ordinal());
            final String text = cursor.getString(COLUMNS.text.ordinal());
            final double value = cursor.getDouble(COLUMNS.value.ordinal());
            final long objective_remote_id = cursor.getLong(COLUMNS.objective_remote_id.ordinal());
            final String created_at = cursor.getString(COLUMNS.created_at.ordinal());
            final String original_unit = cursor.getString(COLUMNS.original_unit.ordinal());
            final String unit = cursor.getString(COLUMNS.unit.ordinal());
            final String reminder_time = cursor.getString(COLUMNS.reminder_time.ordinal());
            final String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());

            toReturn = new Entry();
            // setId runs while the answer list is still empty, so nothing is propagated here.
            toReturn.setId(id);
            toReturn.setStatus(status);

            toReturn.setRemote_id(remote_id)
                    .setResponse_id(response_id)
                    .setResponse_remote_id(response_remote_id)
                    .setType(type)
                    .setText(text)
                    .setValue(value)
                    .setObjective_remote_id(objective_remote_id)
                    .setCreated_at(created_at)
                    .setOriginal_unit(original_unit)
                    .setUnit(unit)
                    .setReminder_time(reminder_time)
                    .setUpdated_at(updated_at);
        } catch (IllegalArgumentException | NullPointerException e) {
            // The error is logged to Flurry and the method returns null instead of throwing.
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct " + Entry.class.getSimpleName() + " table entry from content provider", e);
        }

        return toReturn;
    }



    /**
     * This copies over the remote_id, type, original_unit, unit, created_at and updated_at from the passed in entry.
     * It DOES NOT copy over id, text, value, objective_remote_id, response_remote_id, reminder_time
     */
    public void updateWith(Entry entry) {
        // Because setRemote_id is used, the new remote id is also written into every child answer.
        setRemote_id(entry.getRemote_id())
                .setType(entry.getType())
                .setOriginal_unit(entry.getOriginal_unit())
                .setUnit(entry.getUnit())
                .setCreated_at(entry.getCreated_at())
                .setUpdated_at(entry.getUpdated_at());
    }

    /**
     * This uses the passed in entry and copies remote_id, type, original_unit, unit, created_at, updated_at and response_remote_id into a content values and returns it.
     * It DOES NOT copy over id, text, value, objective_remote_id, reminder_time
     */
    public static ContentValues updateContentValueWith(Entry entry) {
        // Reads only from the argument and puts no _id or status, so it fits an update of an
        // existing row's server-assigned fields.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMNS.remote_id.name(), entry.getRemote_id());
        contentValues.put(COLUMNS.type.name(), entry.getType());
        contentValues.put(COLUMNS.original_unit.name(), entry.getOriginal_unit());
        contentValues.put(COLUMNS.unit.name(), entry.getUnit());
        contentValues.put(COLUMNS.created_at.name(), entry.getCreated_at());
        contentValues.put(COLUMNS.updated_at.name(), entry.getUpdated_at());
        contentValues.put(COLUMNS.response_remote_id.name(), entry.getResponse_remote_id());

        return contentValues;
    }

    @Override
    public boolean equals(Object o) {
        // Objects that are not Entry instances, including null, compare unequal.
        boolean isEqual = false;
        if (o instanceof Entry) {
            Entry e = (Entry) o;
            // text can be null
            isEqual = (e.getResponse_id() == this.getResponse_id()) && (e.getObjective_remote_id() == this.getObjective_remote_id()) && (e.getType().equals(this.getType()))
                    && !((e.getText() == null || this.getText() == null) ^ (this.getText() == null));
            // With both texts non-null they must be equal strings; if only this text is null,
            // "a".equals(null) returns false, so texts match only when both are null or both
            // equal.
            if (e.getText() != null) {
                isEqual = isEqual && e.getText().equals(this.getText());
            }
            // Values are compared with ==, so 0.0 equals -0.0 while NaN never matches, even
            // against itself.
            isEqual = isEqual && (e.getValue() == this.getValue());
        }
        return isEqual;
    }

}
