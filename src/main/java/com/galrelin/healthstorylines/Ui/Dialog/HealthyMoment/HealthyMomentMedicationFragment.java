package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Asks whether one medication was taken or skipped. It holds that medication's name, objective id
 * and reminder time for the entry it reports, and switches content in place for next and previous.
 */
public class HealthyMomentMedicationFragment extends HealthyMomentListContentFragment {

    public static final String ARGS_INITIAL_MED = "HS_HEALTHY_MOMENT_INITIAL_MED";
    public static final String ARGS_INITIAL_OBJECTIVE_ID = "HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID";
    public static final String ARGS_INITIAL_REMINDER_TIME = "HS_HEALTHY_MOMENT_INITIAL_MED_REMINDER_TIME";

    /**
     * Null means the fields were never filled. A recreated view is then filled from these fields
     * rather than from the arguments.
     */
    private String mPreviousMedication = null;
    private String mPreviousMedicationReminderTime = null;
    /**
     * Stays -1 until set from the arguments or by next/previousMedication.
     */
    private long mPreviousObjectiveID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_healthy_moment_medication, container, false);

        TextView medicationNameTextView = (TextView)
                rootView.findViewById(R.id.healthy_moment_medication_label);

        if(mPreviousMedication == null) { // Initialize with passed argument if this is a new instance.
            // Arguments must be set, and any missing key leaves its default. Without
            // ARGS_INITIAL_MED the name stays null, so the arguments are read again on the next
            // view creation.
            Bundle args = getArguments();
            if(args.containsKey(ARGS_INITIAL_MED)) {
                medicationNameTextView.setText(args.getString(ARGS_INITIAL_MED));
                mPreviousMedication = args.getString(ARGS_INITIAL_MED);
            }
            if(args.containsKey(ARGS_INITIAL_OBJECTIVE_ID)) {
                mPreviousObjectiveID = args.getLong(ARGS_INITIAL_OBJECTIVE_ID);
            }
            if(args.containsKey(ARGS_INITIAL_REMINDER_TIME)) {
                mPreviousMedicationReminderTime = args.getString(ARGS_INITIAL_REMINDER_TIME);
            }
        } else { // Initialize with persisted data.
            medicationNameTextView.setText(mPreviousMedication);
        }

        setUpButtonActions(rootView);
        // The first entry always comes from the bottom.
        animateMedicationEnter(rootView, true);
        return rootView;
    }

    /**
     * State changes now, but the label changes only after the transition delay. nextMedication
     * enters from the bottom and previousMedication from the top.
     */
    public void nextMedication(String med, long objectiveID, String reminder_time) {
        mPreviousMedication = med;
        mPreviousObjectiveID = objectiveID;
        mPreviousMedicationReminderTime = reminder_time;
        animateMedicationSwitch(med, true);
    }

    public void previousMedication(String med, long objectiveID, String reminder_time) {
        mPreviousMedication = med;
        mPreviousObjectiveID = objectiveID;
        mPreviousMedicationReminderTime = reminder_time;
        animateMedicationSwitch(med, false);
    }

    private void setUpButtonActions(final View rootView) {
        MedicationReminderCardButton tookButton = (MedicationReminderCardButton) rootView.findViewById(R.id.healthy_moment_medication_took);
        tookButton.setColor(R.color.medication_taken, R.color.medication_taken);
        tookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap acts. The flag is set on every tap and cleared by
                // selectionMade after its delay.
                if(!mDoubleTapPrevent) {
                    View icon = rootView.findViewById(R.id.healthy_moment_medication_icon);
                    View target = rootView.findViewById(R.id.healthy_moment_medication_check);
                    selectionMade(icon, target, new Runnable() {
                        @Override
                        public void run() {
                            // The fields are read when the delayed action runs, not at tap time.
                            MedicationEntry entry = new MedicationEntry(mPreviousObjectiveID);
                            entry.setStatus(MedicationEntry.MedicationEntryStatus.TAKEN);
                            entry.setReminder_time(mPreviousMedicationReminderTime);
                            mCallback.next(entry);
                        }
                    });
                }
                mDoubleTapPrevent = true;
            }
        });

        MedicationReminderCardButton skippedButton = (MedicationReminderCardButton) rootView.findViewById(R.id.healthy_moment_medication_skipped);
        skippedButton.setColor(R.color.medication_skip, R.color.medication_skip);
        skippedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mDoubleTapPrevent) {
                    View icon = rootView.findViewById(R.id.healthy_moment_medication_icon);
                    View target = rootView.findViewById(R.id.healthy_moment_medication_cross);
                    selectionMade(icon, target, new Runnable() {
                        @Override
                        public void run() {
                            MedicationEntry entry = new MedicationEntry(mPreviousObjectiveID);
                            entry.setStatus(MedicationEntry.MedicationEntryStatus.SKIPPED);
                            entry.setReminder_time(mPreviousMedicationReminderTime);
                            mCallback.next(entry);
                        }
                    });
                }
                mDoubleTapPrevent = true;
            }
        });
    }

    protected void animateMedicationSwitch(final String nextMed, final boolean fromBottom) {
        // Call this only while the fragment's view exists.
        View rootView = getView();
        View title = rootView.findViewById(R.id.healthy_moment_medication_question);
        View detail = rootView.findViewById(R.id.healthy_moment_medication_detail);
        TextView medicationName = (TextView) rootView.findViewById(R.id.healthy_moment_medication_label);
        View checkResponse = rootView.findViewById(R.id.healthy_moment_medication_check);
        View crossResponse = rootView.findViewById(R.id.healthy_moment_medication_cross);
        View pillIcon = rootView.findViewById(R.id.healthy_moment_medication_icon);
        // Both response icons are hidden for the next medication, and the pill icon is reset.
        List<View> invisible = new ArrayList<>();
        invisible.add(crossResponse);
        invisible.add(checkResponse);

        animateContentSwitch(nextMed, fromBottom, title, detail, medicationName, pillIcon, invisible);
    }

    protected void animateMedicationEnter(View rootView, boolean fromBottom) {
        // Nothing to animate without a view.
        if(rootView != null) {
            View title = rootView.findViewById(R.id.healthy_moment_medication_question);
            View detail = rootView.findViewById(R.id.healthy_moment_medication_detail);
            View checkResponse = rootView.findViewById(R.id.healthy_moment_medication_check);
            View crossResponse = rootView.findViewById(R.id.healthy_moment_medication_cross);
            View pillIcon = rootView.findViewById(R.id.healthy_moment_medication_icon);
            List<View> invisible = new ArrayList<>();
            invisible.add(crossResponse);
            invisible.add(checkResponse);
            animateContentEnter(fromBottom, title, detail, pillIcon, invisible);
        }
    }

    /**
     * Plays the response animation, then after healthy_moment_transition_duration_long ms unlocks
     * taps and runs the action.
     */
    protected void selectionMade(View toHide, View toShow, final Runnable selectionAction) {
        animateUserInput(toHide, toShow);
        // Wait until transition is complete, then alert callback.
        final Runnable nextPage = new Runnable() {
            @Override
            public void run() {
                // Response has been received: Unlock UI
                mDoubleTapPrevent = false;
                // The action creates entries and calls mCallback, so it runs on the main looper
                // instead of the worker thread.
                new Handler(Looper.getMainLooper()).post(selectionAction);
            }
        };
        mWorker.schedule(nextPage, getResources().getInteger(R.integer.healthy_moment_transition_duration_long), TimeUnit.MILLISECONDS);
    }

}
