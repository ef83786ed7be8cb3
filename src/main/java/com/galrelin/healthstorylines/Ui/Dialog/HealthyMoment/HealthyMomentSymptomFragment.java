/*
 * Shows one symptom at a time with a seek bar for rating it from 0 to 10, and sends the rating as
 * a SymptomEntry through mCallback. The label and objective id come from the arguments on first
 * view creation; nextSymptom and previousSymptom then replace them with an animated switch and
 * ease the bar back to its middle. mTakeInput gates both seek tracking and submission. It is
 * cleared while the bar is being animated and while the fragment is stopped, and set again when
 * the reset animation ends or onStart follows onStop. A rating is submitted when the user lifts
 * off the bar or taps one of three preset labels, and submission runs on mWorker after a delay
 * before being posted to the main looper.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.Ui.TouchDelegateComposite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HealthyMomentSymptomFragment extends HealthyMomentListContentFragment {

    /**
     * Kept across view recreation; while it is null the arguments have not yet supplied a label.
     */
    private String mPreviousSymptom = null;
    private long mPreviousObjectiveID = -1;
    /**
     * Progress units per rating step; for example, a bar max of 100 gives 10.
     */
    private float mSeekValueDivider;
    /**
     * A float, so the divider is computed with float division; ratings run from 0 to 10, giving
     * eleven values.
     */
    private static final float numberOfValues = 10;
    private boolean mTakeInput = true;
    /**
     * Marks that onStop ran, so that only a restart re-enables input and the first onStart leaves
     * it to the reset animation.
     */
    private boolean mStopped = false;
    /**
     * -1 means no rating has been made since the last reset.
     */
    private int mCurrentSymptomValue;
    private static final int SYMPTOM_NONE = 0;
    private static final int SYMPTOM_SOME = 5;
    private static final int SYMPTOM_BAD = 10;
    public static final String ARGS_INITIAL_SYMPTOM = "HS_HEALTHY_MOMENT_INITIAL_SYMPTOM";
    public static final String ARGS_INITIAL_OBJECTIVE_ID = "HS_HEALTHY_MOMENT_INITIAL_OBJECTIVE_ID";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Input stays off until the initial reset animation started by animateSeekBarInit ends.
        mCurrentSymptomValue = -1;
        mTakeInput = false;

        View view = inflater.inflate(R.layout.fragment_healthy_moment_symptom, container, false);
        TextView symptomLabel = (TextView) view.findViewById(R.id.healthy_moment_symptom_label);
        final SeekBar symptomBar = (SeekBar) view.findViewById(R.id.healthy_moment_symptom_value);
        mSeekValueDivider = (symptomBar.getMax() / numberOfValues);


        if (mPreviousSymptom == null) {
            Bundle args = getArguments();
            if (args.containsKey(ARGS_INITIAL_SYMPTOM)) {
                symptomLabel.setText(args.getString(ARGS_INITIAL_SYMPTOM));
                mPreviousSymptom = args.getString(ARGS_INITIAL_SYMPTOM);
            }
            if (args.containsKey(ARGS_INITIAL_OBJECTIVE_ID)) {
                mPreviousObjectiveID = args.getLong(ARGS_INITIAL_OBJECTIVE_ID);
            }
        } else {
            symptomLabel.setText(mPreviousSymptom);
        }
        symptomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mTakeInput) {
                    // Rounds to the nearest step; for example, progress 47 with divider 10 gives
                    // 4.7, which rounds to 5.
                    int newSymptom = Math.round((float) progress / mSeekValueDivider);
                    if (newSymptom != mCurrentSymptomValue) {
                        View iconView = view.findViewById(R.id.healthy_moment_symptom_icon);
                        TextView valueLabel = (TextView) view.findViewById(R.id.healthy_moment_symptom_value_label);
                        valueLabel.setText(String.valueOf(newSymptom));
                        // The first rating after a reset also animates the icon and value label
                        // into view.
                        if (mCurrentSymptomValue == -1) {
                            animateUserInput(iconView, valueLabel);
                        }
                    }
                    // Updated on every accepted progress change, so selectionMade sends whatever
                    // the bar shows when its delayed task runs.
                    mCurrentSymptomValue = newSymptom;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting off the bar submits; selectionMade ignores it while input is disabled.
                selectionMade(false);
            }
        });

        animateSymptomEnter(view, true);
        animateSeekBarInit();
        setupLabelButtons(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a restart after onStop re-enables input; the first start waits for the reset
        // animation.
        if (mStopped) {
            mStopped = false;
            mTakeInput = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mTakeInput = false;
        mStopped = true;
    }


    public void nextSymptom(String label, long objectiveID) {
        mPreviousSymptom = label;
        mPreviousObjectiveID = objectiveID;
        animateSymptomSwitch(label, true);
        // Back to -1 so the next rating replays the input animation.
        mCurrentSymptomValue = -1;
        animateSeekBarReset();
    }

    public void previousSymptom(String label, long objectiveID) {
        mPreviousSymptom = label;
        mPreviousObjectiveID = objectiveID;
        animateSymptomSwitch(label, false);
        mCurrentSymptomValue = -1;
        animateSeekBarReset();
    }

    private void setupLabelButtons(View view) {
        View symptomLabels = view.findViewById(R.id.healthy_moment_symptom_seeker_labels);
        View none = view.findViewById(R.id.healthy_moment_symptom_none);
        View some = view.findViewById(R.id.healthy_moment_symptom_some);
        View bad = view.findViewById(R.id.healthy_moment_symptom_bad);
        final TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(symptomLabels);

        // Posted so the label hit rectangles are read after layout, when getHitRect reports real
        // bounds.
        symptomLabels.post(new Runnable() {
            @Override
            public void run() {
                touchDelegateComposite.addDelegate(setupLabelButton(none, SYMPTOM_NONE));
                touchDelegateComposite.addDelegate(setupLabelButton(some, SYMPTOM_SOME));
                touchDelegateComposite.addDelegate(setupLabelButton(bad, SYMPTOM_BAD));
                symptomLabels.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    private TouchDelegate setupLabelButton(View buttonText, final int value) {
        Rect bounds = new Rect();
        buttonText.getHitRect(bounds);

        // Only the bottom edge grows, making each label easier to tap below its text.
        bounds.bottom += getResources().getInteger(R.integer.healthy_moment_text_button_touch_expansion);
        TouchDelegate delegate = new TouchDelegate(bounds, buttonText);
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SeekBar symptomBar = (SeekBar) getView().findViewById(R.id.healthy_moment_symptom_value);

                // The divider is truncated to int before use; for example, with a divider of 10,
                // SYMPTOM_SOME gives progress 51, which rounds back to 5, and SYMPTOM_BAD gives
                // 101, which the SeekBar caps at its max.
                symptomBar.setProgress((value * (int) mSeekValueDivider) + 1);
                selectionMade(true);
            }
        });
        return delegate;
    }

    protected void animateSeekBarInit() {
        Runnable r = new Runnable() {
            public void run() {
                // The scheduled task runs on mWorker, so the view animation is posted to the main
                // looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable(){
                    public void run() {
                        animateSeekBarReset();
                    }


                });
            }
        };
        // The first reset waits the extra-long transition duration, giving the enter animation
        // time to play.
        mWorker.schedule(r, getResources().getInteger(R.integer.healthy_moment_transition_duration_xlong), TimeUnit.MILLISECONDS);
    }

    protected void animateSeekBarReset() {
        // Progress changes made by the animator are ignored while this is false, so they never
        // count as ratings.
        mTakeInput = false;
        View view = getView();
        if (view != null) {
            final SeekBar symptomBar = (SeekBar) view.findViewById(R.id.healthy_moment_symptom_value);
            // Eases from the current progress to half the max; for example, a max of 100 ends at
            // 50, which reads as rating 5.
            ValueAnimator valueAnim = ValueAnimator.ofInt(symptomBar.getProgress(), symptomBar.getMax() / 2);
            valueAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnim.setDuration(getResources().getInteger(R.integer.healthy_moment_transition_duration_short));
            valueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    symptomBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });
            valueAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Input returns only when the animation ends; cancellation leaves it disabled.
                    mTakeInput = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnim.start();
        }
    }

    /**
     * Hands the new label and the current views to animateContentSwitch, with only the value label
     * listed to disappear.
     */
    protected void animateSymptomSwitch(String newMedication, boolean fromBottom) {
        View view = getView();
        View questionOne = view.findViewById(R.id.healthy_moment_symptom_question);
        View detailOne = view.findViewById(R.id.healthy_moment_symptom_detail);
        TextView symptomLabel = (TextView) view.findViewById(R.id.healthy_moment_symptom_label);
        View symptomValue = view.findViewById(R.id.healthy_moment_symptom_value_label);
        View symptomIcon = view.findViewById(R.id.healthy_moment_symptom_icon);
        List<View> disappearingItems = new ArrayList<View>();
        disappearingItems.add(symptomValue);
        animateContentSwitch(newMedication, fromBottom, questionOne, detailOne, symptomLabel, symptomIcon, disappearingItems);
    }

    /**
     * Like animateSymptomSwitch, but without the label view, for the first appearance of the view.
     */
    protected void animateSymptomEnter(View view, boolean fromBottom) {
        if (view != null) {
            View questionOne = view.findViewById(R.id.healthy_moment_symptom_question);
            View detailOne = view.findViewById(R.id.healthy_moment_symptom_detail);
            View symptomValue = view.findViewById(R.id.healthy_moment_symptom_value_label);
            View symptomIcon = view.findViewById(R.id.healthy_moment_symptom_icon);
            List<View> disappearingItems = new ArrayList<View>();
            disappearingItems.add(symptomValue);
            animateContentEnter(fromBottom, questionOne, detailOne, symptomIcon, disappearingItems);
        }
    }

    protected void selectionMade(boolean rotate) {
        // Returns before setting mDoubleTapPrevent, so an ignored selection does not block later
        // ones.
        if (!mTakeInput) {
            return;
        }
        if (!mDoubleTapPrevent) {
            TextView symptomValue = (TextView) getView().findViewById(R.id.healthy_moment_symptom_value_label);
            Animation ar;
            // A label tap plays the rotating enlarge, and lifting off the bar plays the plain
            // large enlarge.
            if (rotate) {
                ar = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_left_in_enlarge);
            } else {
                ar = AnimationUtils.loadAnimation(getActivity(), R.anim.enlarge_large);
            }
            ar.setFillAfter(true);
            symptomValue.startAnimation(ar);
            Runnable r = new Runnable() {
                public void run() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Entry symptom = new SymptomEntry();
                            // The value is read when the delayed task runs, not at the moment of
                            // selection.
                            symptom.setValue(mCurrentSymptomValue);
                            symptom.setObjective_remote_id(mPreviousObjectiveID);
                            // Cleared just before handing the entry on, so the next symptom can be
                            // rated.
                            mDoubleTapPrevent = false;
                            mCallback.next(symptom);
                        }
                    });

                }
            };
            // Sent after the long transition duration, which lets the value animation play first.
            mWorker.schedule(r, getResources().getInteger(R.integer.healthy_moment_transition_duration_long), TimeUnit.MILLISECONDS);
        }
        // Set after every accepted call, so repeat selections are ignored until the posted task
        // clears it.
        mDoubleTapPrevent = true;
    }
}
