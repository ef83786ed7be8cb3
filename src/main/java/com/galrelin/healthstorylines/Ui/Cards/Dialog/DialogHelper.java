package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DialogHelper {
    /**
     * Helper method to convert timestamp to DisplayFormat
     */
    public static String formatDate(String dateString, Context context) {
        // The display pattern comes from a string resource.
        String date = context.getString(R.string.dialog_my_storylines_add_daily_vital_date_format);
        return formatDate(dateString, date);
    }

    /**
     * Returns null when dateString is null, when parsing yields null, or when anything throws,
     * including an invalid pattern. Month and day names follow the default locale.
     */
    public static String formatDate(String dateString, String templateString) {
        String date = null;
        if (dateString != null) {
            try {

                Date mDate = ISO8601Utils.parse(dateString);
                SimpleDateFormat format = new SimpleDateFormat(templateString, Locale.getDefault());
                if (mDate != null) {
                    date = format.format(mDate);
                }
            } catch (Exception e) {
                //ignore the exception
            }

        }
        return date;
    }

    /**
     * Finds the answer with the given remote id in the list
     *
     * @param remoteId
     * @return
     */
    public static Answer getMoodAnswer(long remoteId, List<Answer> moodAnsList) {
        // Returns the first answer whose remote id matches. A null list, null entries or no match
        // all give null.
        if(moodAnsList != null){
            for (Answer answer : moodAnsList) {
                if(answer != null){
                    long answerRemoteId = answer.getRemote_id();
                    if (remoteId == answerRemoteId) {
                        return answer;
                    }
                }
            }
         return null;
        }

        return null;
    }


    /**
     * Helper method to add Grid Response View
     *
     * @param rootView
     * @param context
     * @param optionAnswerIds
     * @param optionAnswerStrings
     * @param backgroundResource
     */
    public static void addGridResponseView(View rootView, Context context, Object optionAnswerIds[], String optionAnswerStrings[], int backgroundResource) {

        if (rootView != null) {
            //Get Grid Left view
            ViewGroup gridLeft = (ViewGroup) rootView.findViewById(R.id.grid_left);
            ViewGroup gridRight = (ViewGroup) rootView.findViewById(R.id.grid_right);

            // Ids and labels are paired by index, so their lengths must match. Otherwise nothing
            // is added.
            if (gridLeft != null && gridRight != null && optionAnswerIds.length == optionAnswerStrings.length) {

                //Lets populate this grid
                initGrid(optionAnswerIds, optionAnswerStrings, gridLeft, gridRight, context, backgroundResource);
            }
        }

    }

    /**
     * Items alternate columns: even indexes go left, odd indexes go right. Views are appended, and
     * existing children are kept. With 4 items, left gets 0, separator, 2 and right gets 1,
     * separator, 3.
     */
    public static void initGrid(Object[] optionAnswerIds, String[] optionAnswerStrings, ViewGroup gridLeft, ViewGroup gridRight, Context context, int backgroundResource) {
        View view = null;
        View separator = null;

        for (int i = 0; i < optionAnswerIds.length; i++) {

            if (i % 2 == 0) {
                view = getGridItem(optionAnswerStrings[i], optionAnswerIds[i], gridLeft, context, backgroundResource);
                gridLeft.addView(view);

                //Lets add a separator if needed
                //We add separator till even rows
                if (i < optionAnswerIds.length - 2) {
                    separator = getSeparator(SeparatorType.LEFT, gridLeft, context);
                    //We add the separator after the column
                    gridLeft.addView(separator);
                }
            } else {
                view = getGridItem(optionAnswerStrings[i], optionAnswerIds[i], gridRight, context, backgroundResource);

                gridRight.addView(view);

                //Lets add a separator if needed
                //We add separator till odd rows
                if (i != optionAnswerIds.length - 1) {
                    separator = getSeparator(SeparatorType.RIGHT, gridRight, context);
                    //We add the separator after the column
                    gridRight.addView(separator);
                }
            }
        }
    }

    public enum SeparatorType {
        LEFT,
        RIGHT
    }

    /**
     * Helper method to get the grid separators
     *
     * @param separatortype
     * @param rootView      will be the parent for the grid separator
     * @param context
     * @return
     */
    public static View getSeparator(SeparatorType separatortype, ViewGroup rootView, Context context) {
        // Returns null for a null type. The view is inflated against rootView for its layout
        // params but is not attached.
        View separatorView = null;
        LayoutInflater inflater = LayoutInflater.from(context);

        if (separatortype == null) {
            return null;
        }

        switch (separatortype) {

            case LEFT:
                separatorView = inflater.inflate(R.layout.grid_left_separator, rootView, false);
                break;

            case RIGHT:
                separatorView = inflater.inflate(R.layout.grid_right_separator, rootView, false);
                break;
        }

        return separatorView;
    }

    /**
     * Helper method to get the Grid item view by inflating the XML
     *
     * @param item
     * @param answerId
     * @param rootView
     * @param context
     * @return
     */
    public static View getGridItem(String item, Object answerId, ViewGroup rootView, Context context, int backgroundResource) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Not attached here; the caller adds it. The tag keeps the answer id on the view.
        View gridView = inflater.inflate(R.layout.grid_text_item_layout, rootView, false);

        gridView.setBackgroundResource(backgroundResource);
        gridView.setTag(answerId);

        // Text is set only when the inflated root is a TextView.
        if (gridView instanceof TextView) {
            ((TextView) gridView).setText(item);
        }
        return gridView;
    }

    /**
     * Helper method to set listener for grid items
     *
     * @param listener
     */
    public static void setGridItemListener(View view, View.OnClickListener listener) {

        // Only direct children that are TextViews get the listener. Deeper descendants are not
        // visited, and a view that is not a ViewGroup is left alone.
        if (view instanceof ViewGroup) {

            int childCount = ((ViewGroup) view).getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = ((ViewGroup) view).getChildAt(i);

                if (childView instanceof TextView) {
                    childView.setOnClickListener(listener);
                }
            }
        }
    }

}
