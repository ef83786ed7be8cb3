/*
 * Maps an answer row that also carries entry ids to and from the database, extending Answer with
 * local and remote entry ids. toContentValue builds on the parent's values and adds the two entry
 * columns. fromCursor reads every column by its COLUMNS ordinal, so the cursor's column order must
 * match the enum order, as a projection from valuesAsStrings gives. A row that cannot be read is
 * reported to Flurry, and the method returns null.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;

public class EntryAnswer extends Answer {
    /**
     * Both entry ids start at -1, and toContentValue writes them unchanged, so an unset id is
     * stored as -1.
     */
    private long entry_id = -1;
    private long entry_remote_id = -1;


    public long getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(long entry_id) {
        this.entry_id = entry_id;
    }

    public long getEntry_remote_id() {
        return entry_remote_id;
    }

    public void setEntry_remote_id(long entry_remote_id) {
        this.entry_remote_id = entry_remote_id;
    }

    /**
     * Gson reflects over the object's fields, so the JSON text includes both entry ids.
     */
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    @Override
    public ContentValues toContentValue() {

        // Starts from the parent's values so the entry columns are added beside the shared answer
        // columns.
        ContentValues toReturn = super.toContentValue();

        toReturn.put(EntryAnswer.COLUMNS.entry_id.name(), entry_id);
        toReturn.put(EntryAnswer.COLUMNS.entry_remote_id.name(), entry_remote_id);

        return toReturn;
    }

    public static EntryAnswer fromCursor(Cursor cursor) {

        EntryAnswer entryAnswer= null;
        try {
            // Each column is read by the enum ordinal, so the cursor's columns must be in COLUMNS
            // order or fields take the wrong values.
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            // A status text that names no STATUS constant throws IllegalArgumentException, and a
            // null text throws NullPointerException; the catch below handles both.
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(statusString);
            long id = cursor.getLong(COLUMNS._id.ordinal());
            long remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            long objective_id = cursor.getLong(COLUMNS.objective_id.ordinal());
            long objective_remote_id = cursor.getLong(COLUMNS.objective_remote_id.ordinal());
            String answer_text = cursor.getString(COLUMNS.answer_text.ordinal());
            // Any stored integer above zero reads as true, so 1 gives true while 0 or a negative
            // value gives false.
            boolean is_correct = cursor.getInt(COLUMNS.is_correct.ordinal()) > 0 ? true : false;
            int order = cursor.getInt(COLUMNS.answer_order.ordinal());
            String created_at = cursor.getString(COLUMNS.created_at.ordinal());
            String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());
            String answer_explanation = cursor.getString(COLUMNS.answer_explanation.ordinal());
            boolean has_image = cursor.getInt(COLUMNS.has_image.ordinal()) > 0 ? true : false;

            long entry_id = cursor.getLong(COLUMNS.entry_id.ordinal());
            long entry_remote_id = cursor.getLong(COLUMNS.entry_remote_id.ordinal());

            // The object is built only after every read succeeds, so a failed read leaves the
            // result null.
            entryAnswer = new EntryAnswer();
            entryAnswer.setStatus(status);
            entryAnswer.setId(id);
            entryAnswer.setRemote_id(remote_id)
                    .setObjective_id(objective_id)
                    .setObjective_remote_id(objective_remote_id)
                    .setAnswer_text(answer_text)
                    .setIs_correct(is_correct)
                    .setOrder(order)
                    .setCreated_at(created_at)
                    .setUpdated_at(updated_at)
                    .setAnswer_explanation(answer_explanation)
                    .setHas_image(has_image);
            entryAnswer.setEntry_id(entry_id);
            entryAnswer.setEntry_remote_id(entry_remote_id);

        } catch (IllegalArgumentException | NullPointerException e) {
            // After reporting, the method returns null, so callers must check the result.
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct EntryAnswer table entry from content provider", e);
        }
        return entryAnswer;
    }

    /**
     * Copies the remote id, correctness, image flag, texts and timestamps, but keeps this row's
     * local id, status, objective ids, answer order and entry ids.
     */
    public void updateWith(EntryAnswer entryAnswer){
        setRemote_id(entryAnswer.getRemote_id());
        setIs_correct(entryAnswer.getIs_correct());
        setHas_image(entryAnswer.getHas_image());
        setAnswer_text(entryAnswer.getAnswer_text());
        setAnswer_explanation(entryAnswer.getAnswer_explanation());
        setCreated_at(entryAnswer.getCreated_at());
        setUpdated_at(entryAnswer.getUpdated_at());
    }

    /**
     * Declaration order sets the ordinals that fromCursor and valuesAsStrings rely on, so
     * reordering constants changes which column each field reads.
     */
    public enum COLUMNS {
        _id("integer primary key"), remote_id("integer"), objective_id("integer"),
        objective_remote_id("integer"), entry_id("integer"), entry_remote_id("integer"),
        status("text"), answer_text("text"), is_correct("boolean"),
        answer_order("integer"), created_at("datetime"), updated_at("datetime"), answer_explanation("text"),
        has_image("boolean");

        private String mSQLType;

        COLUMNS(String sqlType) {
            mSQLType = sqlType;
        }

        /**
         * For example, entry_id yields "entry_id integer".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }

        public static String[] valuesAsStrings() {
            // Each name is placed at its ordinal, so the array lists columns in the order
            // fromCursor expects.
            String[] toReturn = new String[values().length];
            for (COLUMNS value : EntryAnswer.COLUMNS.values()) {
                toReturn[value.ordinal()] = value.name();
            }
            return toReturn;
        }
    }
}
