/*
 * Loads answer rows from the content provider and pairs each row with a JPEG decoded from
 * app-private file storage. The image file is named after the answer's remote id. The results are
 * image answer options, either as an ordered list for one objective or as a map keyed by answer
 * id. Both methods build the file name as "Answer_<id>.jpg" and silently drop any answer whose
 * image file is absent.
 */
package com.galrelin.healthstorylines.Sync.Models.Native;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ImageAsset;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAnswerHelper {

    /**
     * Plain holder built by both methods below: label is the answer text, id is the answer remote
     * id, bitmap is the decoded image.
     */
    public static class ImageAnswer {
        public String label;
        public long id;
        public Bitmap bitmap;
    }

    public static List<ImageAnswer> setupImageAnswerList(Context context, long objectiveID) {
        List<ImageAnswer> moodList = new ArrayList<ImageAnswer>();

        //Load the Mood options from the Content Provider database
        ContentResolver cr = context.getContentResolver();
        // Only answers belonging to the given objective are returned, and sorting by answer_order
        // makes the list order follow that column.
        String selection = "objective_remote_id=?";
        String[] selectionArgs = new String[]{String.valueOf(objectiveID)};
        String sortOrder = "answer_order ASC";
        Cursor cursor = cr.query(HSContentProviderContract.URI_ANSWERS, null, selection, selectionArgs, sortOrder);

        while (cursor.moveToNext()) {
            final Answer answer = Answer.fromCursor(cursor);
            // An answer with remote id 42 maps to the file "Answer_42.jpg".
            final String moodImageFileName = String.format("Answer_%d.jpg", Long.valueOf(answer.getRemote_id()));
            try {
                // openFileInput looks the name up in the app's private files directory and throws
                // FileNotFoundException when it is absent, which the catch below turns into
                // skipping that answer.
                InputStream fis = context.getApplicationContext().openFileInput(moodImageFileName);
                // BitmapFactory.decodeStream returns null for data it cannot decode, and the
                // option is still added with a null bitmap.
                Bitmap bitmap = BitmapFactory.decodeStream(fis);

                ImageAnswer moodOption = new ImageAnswer();
                moodOption.label = answer.getAnswer_text();
                moodOption.bitmap = bitmap;
                moodOption.id = answer.getRemote_id();

                moodList.add(moodOption);
            } catch (FileNotFoundException e) {
                // The mood icon file was not found, do not add this option to the list
            }
        }
        cursor.close();

        return moodList;
    }

    /**
     * Unlike the list version, this reads every answer image asset with no filter or ordering, so
     * the result covers all objectives.
     */
    public static Map<Long, ImageAnswer> setupImageAnswerMap(Context context) {
        Map<Long, ImageAnswer> moodMap = new HashMap<Long, ImageAnswer>();

        //Load the Mood options from the Content Provider database
        ContentResolver cr = context.getContentResolver();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        // Columns are read by position below, so this order matters: index 0 is the parent remote
        // id, used as the answer id, and index 1 is the answer text.
        final String[] projection = new String[]{
                ImageAsset.COLUMNS.parent_remote_id.name(),
                Answer.COLUMNS.answer_text.name()
        };

        Cursor cursor = cr.query(HSContentProviderContract.URI_ANSWER_IMAGE_ASSETS, projection, selection, selectionArgs, sortOrder);

        // A null cursor yields an empty map.
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // We only need data from two fields:
                int columnIndex = 0;
                final long answerId = cursor.getLong(columnIndex++);
                final String answerText = cursor.getString(columnIndex++);

                final String moodImageFileName = String.format("Answer_%d.jpg", Long.valueOf(answerId));
                try {
                    InputStream fis = context.getApplicationContext().openFileInput(moodImageFileName);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);

                    ImageAnswer moodOption = new ImageAnswer();
                    moodOption.label = answerText;
                    moodOption.bitmap = bitmap;
                    moodOption.id = answerId;

                    // If two rows share a parent remote id, the later row replaces the earlier
                    // entry.
                    moodMap.put(answerId, moodOption);

                    // The entry is already stored before closing, so an IOException from close is
                    // only printed and the option is kept.
                    fis.close();
                } catch (FileNotFoundException e) {
                    // The mood icon file was not found, do not add this option to the map
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        return moodMap;
    }
}
