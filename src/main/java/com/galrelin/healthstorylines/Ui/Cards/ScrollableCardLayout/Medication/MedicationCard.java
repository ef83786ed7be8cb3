package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog.GridOptionDialog;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.ReminderTimePickerDialog.ReminderTimePickerDialog;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Card;

/**
 * Card for one medication due: taken, skipped (with a reason from a grid, or none), or postponed
 * by the minutes picked in the time picker.
 */
public class MedicationCard extends Card {
    private TextView mName;
    private Objective mObjective;
    private Reminder mReminder;
    private MedicationCardListener mListener;

    public MedicationCard(Context context) {
        super(context);
        init();
    }

    private void init() {
        mName = (TextView) findViewById(R.id.medication_card_name);

        MedicationReminderCardButton taken = (MedicationReminderCardButton) findViewById(R.id.medication_card_taken);
        taken.setColor(R.color.medication_taken, R.color.medication_taken);
        taken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTaken(MedicationCard.this);
                }
            }
        });

        MedicationReminderCardButton skip = (MedicationReminderCardButton) findViewById(R.id.medication_card_skip);
        skip.setColor(R.color.medication_skip, R.color.medication_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSkipDialog();
            }
        });

        MedicationReminderCardButton postpone = (MedicationReminderCardButton) findViewById(R.id.medication_card_postpone);
        postpone.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPostponeDialog();
            }
        });
    }

    @Override
    public View getContent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.medication_card, null);
    }

    /**
     * Binds the card to a medication; a pooled card drops whatever it showed before.
     */
    public void setContent(Objective objective, Reminder reminder) {
        mObjective = objective;
        mReminder = reminder;
        setClickable(true);
        String name = objective.getDetail_name() != null ? objective.getDetail_name() : objective.getDescription();
        setContentDescription(name);
        mName.setText(name);
    }

    public Objective getObjective() {
        return mObjective;
    }

    public Reminder getReminder() {
        return mReminder;
    }

    public void setListener(MedicationCardListener listener) {
        mListener = listener;
    }

    private void showSkipDialog() {
        final String[] reasons = getResources().getStringArray(R.array.medication_skip_options);
        final GridOptionDialog dialog = new GridOptionDialog(getContext(), true);
        dialog.setListener(new GridOptionDialog.CardDialogListOptionListener() {
            @Override
            public void onSkip() {
                skipped(dialog, null);
            }

            @Override
            public void onOptionSelected(int index) {
                skipped(dialog, reasons[index]);
            }

            @Override
            public void onTextInput(String message) {
            }
        });
        dialog.setContent(reasons, R.color.tool_color_3, mName.getText().toString(),
                getContext().getString(R.string.medication_skip_message), R.drawable.skipped_icon, null);
        dialog.show();
    }

    private void skipped(GridOptionDialog dialog, String reason) {
        dialog.dismiss();
        if (mListener != null) {
            mListener.onSkipped(this, reason);
        }
    }

    private void showPostponeDialog() {
        final ReminderTimePickerDialog dialog = new ReminderTimePickerDialog(getContext());
        dialog.setListener(new ReminderTimePickerDialog.CardReminderListener() {
            @Override
            public void onTimeSelected(int minutes) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onPostponed(MedicationCard.this, minutes);
                }
            }
        });
        dialog.setContent(R.color.tool_color_3, mName.getText().toString(),
                getContext().getString(R.string.medication_postpone_message), R.drawable.taken_icon);
        dialog.show();
    }

    public interface MedicationCardListener {
        void onTaken(MedicationCard card);
        void onSkipped(MedicationCard card, String reason);
        void onPostponed(MedicationCard card, int minutes);
    }
}
