/*
 * Dialog that shows the three-button reminder time picker as its content and forwards the chosen
 * minute count to a CardReminderListener. Each setContent call builds a fresh picker view and
 * swaps it into the dialog, then sets the header, name, message and icon. setListener must be
 * called before the user picks a time, because the forwarding callback uses mListener without a
 * null check.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.ReminderTimePickerDialog;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialogReceiver;

public class ReminderTimePickerDialog extends BaseDialogReceiver {

    private ReminderTimePickerResponseView mTimePickerResponseView;
    private CardReminderListener mListener;

    public ReminderTimePickerDialog(Context context) {
        super(context);
    }

    public void setContent(int headerColor, String name, String message, int drawable) {

        setHeaderColor(headerColor);

        makeContainerWrapContent();

        View timePickerResponseView = getTimePickerResponseView();
        swapContent(timePickerResponseView);

        setName(name);

        setMessage(message);

        setIcon(drawable);
    }


    public void setListener(CardReminderListener listener) {
        mListener = listener;
    }


    private View getTimePickerResponseView() {

        // Replaces any earlier picker; the field always points at the newest one, which the
        // callback below acts on.
        mTimePickerResponseView = new ReminderTimePickerResponseView(getContext());

        mTimePickerResponseView.setListener(new ReminderTimePickerResponseView.ReminderTimePickerListener() {
            @Override
            public void onTimeSelected(int time) {
                // Runs before the listener is notified, so the picker's state changes ahead of
                // whatever the listener does with the time.
                CardsHelper.setChildrenClickable(mTimePickerResponseView, false);
                mListener.onTimeSelected(time);
            }
        });

        return mTimePickerResponseView;
    }



    public interface CardReminderListener{
        void onTimeSelected(int time);
    }
}
