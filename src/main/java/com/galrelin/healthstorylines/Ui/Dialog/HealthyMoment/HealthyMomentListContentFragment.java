package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Dialog.ResponseFragment;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Allows shared functionality between different types of HealthyMoment Items
 */
public class HealthyMomentListContentFragment extends ResponseFragment {

    /**
     * One static scheduler thread shared by every instance, used only for delays. All view work is
     * posted back to the main looper.
     */
    protected static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();


    /**
     * Rotates the current icon out and the response icon in. fillAfter keeps both in their end
     * state once the animations finish.
     */
    protected void animateUserInput(View medicationIconView, View responseIconView) {
        Animation inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_left_in);
        Animation outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_left_out);
        inAnim.setFillAfter(true);
        outAnim.setFillAfter(true);
        medicationIconView.startAnimation(outAnim);
        responseIconView.startAnimation(inAnim);
    }

    /**
     * Two phases. The exit animations start now, and after healthy_moment_transition_duration ms
     * the label is replaced and the enter phase runs. fromBottom exits upward with the detail
     * delayed. Otherwise content exits downward with the title delayed.
     */
    protected void animateContentSwitch(final String nextLabel, final boolean fromBottom, final View title,
                                        final View detail, final TextView labelView, final View visibleIcon,
                                        final List<View> invisibleIcons) {
        Animation titleExit = null;
        if(fromBottom) {
            titleExit = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_top);
        } else {
            titleExit = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom);
            titleExit.setStartOffset(getResources().getInteger(R.integer.healthy_moment_entry_item_offset_long));
        }
        titleExit.setFillAfter(true);
        title.startAnimation(titleExit);

        Animation medExitAnim = null;
        if(fromBottom) {
            medExitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_top);
            medExitAnim.setStartOffset(getResources().getInteger(R.integer.healthy_moment_entry_item_offset_long));
        } else {
            medExitAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_bottom);
        }
        medExitAnim.setFillAfter(true);
        detail.startAnimation(medExitAnim);

        // Wait until transition is complete, then process content.
        final Runnable nextPage = new Runnable() {
            @Override
            public void run() {
                // The scheduled task runs on the worker thread, and views may only be touched on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A fragment left during the delay has no activity to animate in.
                        if(!isAdded()) {
                            return;
                        }
                        labelView.setText(nextLabel);
                        animateContentEnter(fromBottom, title, detail, visibleIcon, invisibleIcons);
                    }
                });
            }
        };
        // The label changes when this delay elapses, whether or not the exit animations have
        // finished.
        mWorker.schedule(nextPage, getResources().getInteger(R.integer.healthy_moment_transition_duration), TimeUnit.MILLISECONDS);
    }

    protected void animateContentEnter(boolean fromBottom, View title, View detail, View visibleIcon,
                                       List<View> invisibleIcons) {
        // A zero-to-zero alpha with zero duration and fillAfter hides the response icons at once,
        // while they keep their place in the layout.
        Animation fadeOut = new AlphaAnimation(0.0f, 0.0f);
        // Clears the rotation left by animateUserInput so the visible icon starts upright.
        Animation resetMedIcon = AnimationUtils.loadAnimation(getActivity(), R.anim.clear_rotate);
        fadeOut.setFillAfter(true);
        fadeOut.setDuration(0);
        resetMedIcon.setFillAfter(true);
        resetMedIcon.setDuration(0);
        for(View invisible : invisibleIcons) {
            invisible.startAnimation(fadeOut);
        }
        visibleIcon.startAnimation(resetMedIcon);

        Animation enterTitleAnim = null;
        // Title enter offset logic
        int enterTitleOffset = getResources().getInteger(R.integer.healthy_moment_entry_start_offset);
        if(fromBottom) {
            enterTitleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom);
        } else {
            enterTitleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_top);
            enterTitleOffset += getResources().getInteger(R.integer.healthy_moment_entry_item_offset_long);

        }
        enterTitleAnim.setFillAfter(true);
        enterTitleAnim.setStartOffset(enterTitleOffset);
        title.startAnimation(enterTitleAnim);

        Animation enterMedicationAnim = null;
        int enterMedicationOffset = getResources().getInteger(R.integer.healthy_moment_entry_start_offset);
        if(fromBottom) {
            enterMedicationAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_bottom);
            enterMedicationOffset += getResources().getInteger(R.integer.healthy_moment_entry_item_offset_long);
        } else {
            enterMedicationAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_top);
        }
        enterMedicationAnim.setFillAfter(true);
        enterMedicationAnim.setStartOffset(enterMedicationOffset);
        detail.startAnimation(enterMedicationAnim);
    }

}
