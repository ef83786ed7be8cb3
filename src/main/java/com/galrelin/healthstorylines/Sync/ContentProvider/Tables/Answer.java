/*
 * Answer rows are held for the answers content-provider table, mapped to and from ContentValues
 * and Cursors, and used to fetch an answer's image. readSortedAnswersFromDisk queries every column
 * in COLUMNS order, sorted by answer_order, and hands each row to fromCursor. fromCursor reads
 * cells by the enum's ordinals, so the projection order and the enum order must stay the same.
 * When has_image is set, downloadAssociatedImages checks the image-asset table for a fresh image
 * and, if none is stored, queues a bitmap download into the cache directory.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.BitmapRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.BitmapRequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Answer extends TableEntry implements HSImageTreeNode {
    /**
     * Starts at -1 until a remote id is set; the image file name and the download URL are both
     * built from this value.
     */
    private long remote_id = -1L;
    private long objective_id = -1;
    private long objective_remote_id = -1;
    private String answer_text;
    private boolean is_correct;
    /**
     * Saved in and read from the answer_order column, the column readSortedAnswersFromDisk sorts
     * on.
     */
    private int order;
    private String created_at;
    private String updated_at;
    private String answer_explanation;
    private boolean has_image;

    /**
     * Expanded with remote_id by getAssociatedImageFileName.
     */
    public final static String IMAGE_FILE_NAME_TEMPLATE = "Answer_%d.jpg";


    /**
     * Returns null, not an empty list, when context is null, the query gives no cursor, or no row
     * matches; otherwise it returns the answers of one objective in answer_order order.
     */
    public static List<Answer> readSortedAnswersFromDisk(Context context, long objectiveRemoteID) {
        List<Answer> answers = null;
        if (context != null) {
            // The objective id is passed as a bound argument, not pasted into the SQL text.
            String selection = COLUMNS.objective_remote_id.name() + "=?";
            String[] selectionArguments = new String[]{Long.toString(objectiveRemoteID)};
            // The projection is the full COLUMNS list in enum order, so fromCursor's ordinal
            // lookups hit the right cells; the sort clause has no direction, so SQL sorts
            // ascending.
            Cursor cursor = context.getContentResolver().query(HSContentProviderContract.URI_ANSWERS,
                    COLUMNS.valuesAsStrings(), selection, selectionArguments, COLUMNS.answer_order.name());
            if (cursor != null) {
                try {
                    // The list is created only once the first row exists, so an empty result
                    // leaves answers null.
                    if (cursor.moveToFirst()) {
                        answers = new ArrayList<>();
                        do {
                            final Answer answer = Answer.fromCursor(cursor);
                            // Rows that fromCursor cannot rebuild come back as null and are
                            // dropped, so the list can be shorter than the row count.
                            if (answer != null) {
                                answers.add(answer);
                            }
                        } while (cursor.moveToNext());

                    }
                } finally {
                    // Inside finally, the cursor closes even when reading a row throws.
                    cursor.close();
                }
            }
        }
        return answers;
    }

    /**
     * The declaration order defines the cursor column indices used by fromCursor, so inserting or
     * reordering a constant moves every later index.
     */
    public enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        objective_id("integer"),
        objective_remote_id("integer"),
        status("text"),
        answer_text("text"),
        is_correct("boolean"),
        answer_order("integer"),
        created_at("datetime"),
        updated_at("datetime"),
        answer_explanation("text"),
        has_image("boolean");

        private String mSQLType;

        COLUMNS(String SQL_typeName) {
            mSQLType = SQL_typeName;
        }

        /**
         * Builds a column definition such as "answer_order integer" from the constant name and its
         * SQL type.
         */
        public String asSqlColumn() {
            return String.format("%s %s", this.name(), mSQLType);
        }

        /**
         * Each name is stored at its ordinal, so index 0 is "_id" and index 11 is "has_image",
         * matching what fromCursor expects.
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

    public long getRemote_id() {
        return remote_id;
    }

    public Answer setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        return this;
    }

    public long getObjective_id() {
        return objective_id;
    }

    public Answer setObjective_id(long objective_id) {
        this.objective_id = objective_id;
        return this;
    }

    public long getObjective_remote_id() {
        return objective_remote_id;
    }

    public Answer setObjective_remote_id(long objective_remote_id) {
        this.objective_remote_id = objective_remote_id;
        return this;
    }

    public Answer setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
        return this;
    }

    public String getAnswer_text() {
        return answer_text;
    }

    public Answer setIs_correct(boolean is_correct) {
        this.is_correct = is_correct;
        return this;
    }

    public boolean getIs_correct() {
        return is_correct;
    }

    public Answer setOrder(int order) {
        this.order = order;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Answer setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public Answer setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public Answer setAnswer_explanation(String answer_explanation) {
        this.answer_explanation = answer_explanation;
        return this;
    }

    public String getAnswer_explanation() {
        return answer_explanation;
    }

    public Answer setHas_image(boolean has_image) {
        this.has_image = has_image;
        return this;
    }

    public boolean getHas_image() {
        return has_image;
    }

    @Override
    public String getAssociatedImageFileName() {
        // A remote_id of 42 gives "Answer_42.jpg"; an answer with no remote id yet gives
        // "Answer_-1.jpg".
        return String.format(IMAGE_FILE_NAME_TEMPLATE, remote_id);
    }

    @Override
    public void downloadAssociatedImages(Context context) {
        // Answers without an image do nothing here and open no cursor.
        if (has_image) {
            final ContentResolver contentResolver = context.getContentResolver();
            // Looks for image assets of this answer's remote id whose updated_at is not older than
            // the answer's; the check compares the stored strings.
            final String selection = ImageAsset.COLUMNS.updated_at.name() + ">=? AND " + ImageAsset.COLUMNS.parent_remote_id
                    + "=?";

            final String selectionArgs[] = new String[]{this.updated_at, String.valueOf(remote_id)};
            final Cursor cursor = contentResolver.query(HSContentProviderContract.URI_IMAGE_ASSETS, null, selection, selectionArgs, null);
            // Only download when no up-to-date image asset is stored yet
            if (cursor.getCount() <= 0) {
                // The image goes to the app cache directory under the same name
                // getAssociatedImageFileName gives the listener.
                final File imageFile = new File(context.getCacheDir(), getAssociatedImageFileName());
                // The download URL is filled in with the literal "answer" and this answer's remote
                // id.
                final BitmapRequest bitmapRequest = new BitmapRequest(String.format(AndroidApplication.getInstance().HS_API_URLS.IMAGE_DOWNLOAD_URL, "answer",
                        String.valueOf(getRemote_id())), imageFile);

                // The request runs through the shared spice manager; the listener gets the
                // context, the file name and this answer as its image node.
                NotificationSyncService.SPICE_MANAGER.execute(bitmapRequest, new BitmapRequestListener(context, getAssociatedImageFileName(), this));
            }

            // The cursor is closed whether or not a download was queued.
            cursor.close();
        }
    }

    @Override
    public ImageAsset asImageAsset() {
        // Builds an image-asset record tied to this answer: ANSWER category, this remote id and
        // updated_at, and status SYNCED.
        final ImageAsset toReturn = new ImageAsset();
        toReturn.setParent_category(ImageAsset.IMAGE_CATEGORY.ANSWER)
                .setParent_remote_id(remote_id)
                .setUpdated_at(updated_at)
                .setStatus(TableEntry.STATUS.SYNCED);
        return toReturn;

    }

    @Override
    public String toString() {
        // Gson serialises the object's fields to JSON, so the text follows field names, not column
        // names.
        final Gson gson = new Gson();

        return gson.toJson(this);
    }

    @Override
    public ContentValues toContentValue() {
        // _id is left out, so these values never set the local row key.
        ContentValues toReturn = new ContentValues();

        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.objective_id.name(), objective_id);
        toReturn.put(COLUMNS.objective_remote_id.name(), objective_remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.answer_text.name(), answer_text);
        // Booleans are put as Boolean values; fromCursor reads them back with getInt and treats
        // anything above zero as true.
        toReturn.put(COLUMNS.is_correct.name(), is_correct);
        // The order field is written under the answer_order column name.
        toReturn.put(COLUMNS.answer_order.name(), order);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);
        toReturn.put(COLUMNS.answer_explanation.name(), answer_explanation);
        toReturn.put(COLUMNS.has_image.name(), has_image);

        return toReturn;
    }

    /**
     * Expects a cursor already on a row and built with the full COLUMNS projection; returns null
     * if the row cannot be rebuilt.
     */
    static public Answer fromCursor(Cursor cursor) {
        Answer toReturn = null;
        try {
            // Status is read first: a null cell makes valueOf throw NullPointerException, an
            // unknown name throws IllegalArgumentException, and both are caught below.
            final String statusString = cursor.getString(COLUMNS.status.ordinal());
            final STATUS status = STATUS.valueOf(statusString);

            final long id =             cursor.getLong(COLUMNS._id.ordinal());
            final long remote_id =      cursor.getLong(COLUMNS.remote_id.ordinal());
            final long objective_id =   cursor.getLong(COLUMNS.objective_id.ordinal());
            final long objective_remote_id = cursor.getLong(COLUMNS.objective_remote_id.ordinal());
            final String answer_text =  cursor.getString(COLUMNS.answer_text.ordinal());
            // A stored 1 gives true, 0 gives false.
            final boolean is_correct =  (cursor.getInt(COLUMNS.is_correct.ordinal()) > 0);
            final int order =           cursor.getInt(COLUMNS.answer_order.ordinal());
            final String created_at =   cursor.getString(COLUMNS.created_at.ordinal());
            final String updated_at =   cursor.getString(COLUMNS.updated_at.ordinal());
            final String answer_explanation = cursor.getString(COLUMNS.answer_explanation.ordinal());
            final boolean has_image =   (cursor.getInt(COLUMNS.has_image.ordinal()) > 0);

            toReturn = new Answer();
            toReturn.setStatus(status);
            toReturn.setId(id);
            toReturn.setRemote_id(remote_id)
                    .setObjective_id(objective_id)
                    .setObjective_remote_id(objective_remote_id)
                    .setAnswer_text(answer_text)
                    .setIs_correct(is_correct)
                    .setOrder(order)
                    .setCreated_at(created_at)
                    .setUpdated_at(updated_at)
                    .setAnswer_explanation(answer_explanation)
                    .setHas_image(has_image);
        } catch (IllegalArgumentException| NullPointerException e) {
            // Failures are reported to Flurry and swallowed, so callers only see the null result.
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct Answer table entry from content provider", e);
        }

        return toReturn;
    }
}
