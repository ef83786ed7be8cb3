package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dialog with no title bar that loads the given layout, spans the full width and wraps its content
 * height.
 */
public class StorylinesDialog extends Dialog {
    public StorylinesDialog(Context context, int layout) {
        super(context);
        Window dialogWindow = getWindow();

        // requestFeature must come before setContentView, otherwise the platform throws.
        if (dialogWindow != null) {
            //Lets get rid of the default title bar
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);

            //Lets load the xml into dialog
            setContentView(layout);

            //Now Lets clear the existing bg color which may be causing white background
            //Applying a traparent color works, im not sure if there is a better way
            dialogWindow.setBackgroundDrawableResource(R.color.transparent);

            //Make the dialog span the full width and wrap its content height
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes keeps everything else and changes only the width and
            // height.
            WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            lp.copyFrom(wlp);
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Checks whether the given date string falls on today's date
     * @param  dateTimeString Date String
     * @return
     */
    public static boolean isToday(String dateTimeString) {
        // Null, empty or unparsable strings give false.
        boolean bRetVal = false;

        if(dateTimeString != null && !dateTimeString.isEmpty()) {
            Calendar temp = CardsHelper.parseDateString(dateTimeString);
            if(temp != null) {
                // Both the day of year and the year must match. Day 365 of two different years
                // fails the year check.
                int day = temp.get(Calendar.DAY_OF_YEAR);

                //get date timezone and local date time
                TimeZone localTimeZone = TimeZone.getDefault();
                // The current time in the default zone, turned into millis and then into a
                // Calendar.
                DateTime now = DateTime.now(localTimeZone);

                //Convert the current DateTime to a java Date through its milliseconds
                Date nowDate = new Date(now.getMilliseconds(localTimeZone));
                Calendar today = Calendar.getInstance();
                today.setTime(nowDate);
                int todayDay = today.get(Calendar.DAY_OF_YEAR);

                //Keep it simple, if both days of the same year match, it is today
                if (day == todayDay && temp.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
                    return true;
                }
            }
        }

        return bRetVal;
    }
}
