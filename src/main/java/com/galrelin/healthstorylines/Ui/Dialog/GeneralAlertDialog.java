package com.galrelin.healthstorylines.Ui.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galrelin.healthstorylines.R;

/**
 * Dialog Builder.
 */
public class GeneralAlertDialog
{
    /**
     * Handles Dialog popups with action callbacks.
     */
    public static class StaticGeneralAlertDialog
    {
        /**
         * Both callbacks run from the dialog's button handlers. The dialog closes on either button
         * whether or not a listener is set.
         */
        public interface StaticGeneralAlertDialogListener
        {
            public void onPositiveClicked();
            public void onNegativeClicked();
        }

        /**
         * May be null. Each click reads the field at click time, so a listener replaced after
         * showAlert still gets the click.
         */
        public StaticGeneralAlertDialogListener mStaticGeneralAlertDialogListener;

        public StaticGeneralAlertDialog(StaticGeneralAlertDialogListener staticGeneralAlertDialogListener)
        {
            this.mStaticGeneralAlertDialogListener = staticGeneralAlertDialogListener;
        }

        /**
         * Takes in a positive and negative label and assigns an action to it.
         * @param context The context
         * @param text Text that appears in the header
         * @param positive Text that appears in the positive button.
         * @param negative Text that appears in the negative button.
         */
        public void showAlert(Context context, String text, String positive, String negative)
        {
            // Every call builds and shows a new dialog and keeps no reference to it, so this class
            // cannot dismiss it later.
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogeTheme);
            builder.setTitle(text);

            builder.setPositiveButton(positive, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // With no listener, the button only closes the dialog.
                    if(mStaticGeneralAlertDialogListener != null)
                    {
                        mStaticGeneralAlertDialogListener.onPositiveClicked();
                    }
                }
            });

            builder.setNegativeButton(negative, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(mStaticGeneralAlertDialogListener != null)
                    {
                        mStaticGeneralAlertDialogListener.onNegativeClicked();
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
