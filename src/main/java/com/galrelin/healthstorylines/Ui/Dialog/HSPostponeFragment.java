/*
 * Shows a postpone popup with three buttons and runs a caller-supplied action for whichever one is
 * tapped. Callers register Runnables through the three setters, and onCreateView inflates the
 * layout and wires each button's click to a private method that runs the matching Runnable if one
 * is set. The click handlers read the action fields when a tap happens, not when they are wired,
 * so the setters work whether they are called before or after the view exists.
 */
package com.galrelin.healthstorylines.Ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

/**
 * Fragment for the Postpone Popup.
 */

public class HSPostponeFragment extends Fragment
{
    final public static String TAG = HSPostponeFragment.class.getSimpleName();

    final static public int BUTTON_15MIN = 15;
    final static public int BUTTON_30MIN = 30;
    final static public int BUTTON_60MIN = 60;

    // The actions to run when a reminder is postponed.
    private Runnable mRun15Min = null;
    private Runnable mRun30Min = null;
    private Runnable mRun60Min = null;

    /**
     * These button fields stay null until onCreateView has run setUpButtonActions.
     */
    private MedicationReminderCardButton postponeButton15;
    private MedicationReminderCardButton postponeButton30;
    private MedicationReminderCardButton postponeButton60;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View recycledView = inflater.inflate(R.layout.fragment_medication_dialog_postpone, container, false);

        // Set up the actions for the three buttons.
        setUpButtonActions(recycledView);

        return recycledView;
    }

    /**
     * Replaces any earlier action; passing null makes the 15-minute button do nothing.
     */
    public void set15MinAction(Runnable run)
    {
        mRun15Min = run;
    }

    public void set30MinAction(Runnable run)
    {
        mRun30Min = run;
    }

    public void set60MinAction(Runnable run)
    {
        mRun60Min = run;
    }

    private void setUpButtonActions(final View view)
    {
        // The view ids do not carry the minutes: the 'right' id is the 15-minute button,
        // 'right_double' the 30-minute one and 'right_triple' the 60-minute one.
        postponeButton15 = (MedicationReminderCardButton)view.findViewById(R.id.medication_dialog_postpone_right);
        postponeButton15.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton15.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rightSingle();
            }
        });

        postponeButton30 = (MedicationReminderCardButton)view.findViewById(R.id.medication_dialog_postpone_right_double);
        postponeButton30.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton30.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rightDouble();
            }
        });

        postponeButton60 = (MedicationReminderCardButton)view.findViewById(R.id.medication_dialog_postpone_right_triple);
        postponeButton60.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton60.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rightTriple();
            }
        });
    }

    private void rightSingle()
    {
        // A tap that arrives before set15MinAction is called, or after it was given null, is
        // ignored.
        if(mRun15Min != null)
        {
            mRun15Min.run();
        }
    }

    private void rightDouble()
    {
        if(mRun30Min != null)
        {
            mRun30Min.run();
        }
    }

    private void rightTriple()
    {
        if(mRun60Min != null)
        {
            mRun60Min.run();
        }
    }
}
