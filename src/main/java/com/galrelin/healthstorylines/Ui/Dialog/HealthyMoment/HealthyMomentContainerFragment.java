/*
 * Builds the header shared by the healthy moment steps: a greeting title with the user's first
 * name and a row of progress circles, one per step. onCreateView fills the title and, when
 * ARGS_NUM_STEPS is in the arguments, creates the circles through setNumSteps, which also lights
 * the first one. After that the host calls nextStep and prevStep to move a cursor, mCurrentStep,
 * over the circles. Each move posts to the main thread a transition on that circle's background
 * drawable, run forward to mark it or reversed to unmark it.
 */
package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Container shared by all healthy moments, showing the title and step progress.
 */
public class HealthyMomentContainerFragment extends Fragment
{
    /**
     * If this key is absent no circles are made, and both nextStep and prevStep then do nothing.
     */
    public static final String ARGS_NUM_STEPS = "ARGS_NUM_STEPS";

    private List<View> mProgressCircles;
    /**
     * Count of circles already lit. After setNumSteps(3) it is 1 with circle 0 lit, and the next
     * nextStep lights circle 1.
     */
    private int mCurrentStep;

    public HealthyMomentContainerFragment()
    {
        mProgressCircles = new ArrayList<>();
        mCurrentStep = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_healthy_moment_container, container, false);

        //Title format
        String name = getString(R.string.healthy_moment_container_title);


        String firstname = null;
        String defaultFirstName = getString(R.string.healthy_moment_container_title_default_name);

        //Try to get first name.
        HSSession session = AndroidApplication.getInstance().getCurrentSession();
        if(session != null)
        {
            User user = session.getUser();
            if(user != null)
            {
                firstname = user.getFirst_name();
            }
        }

        // The default name stays when there is no session, no user, or a first name that is empty
        // or only whitespace; for example "  " strips to "" and keeps the default.
        if(firstname != null && !firstname.isEmpty())
        {
            //Remove whitespace and assign.
            if(!firstname.replaceAll("\\s", "").isEmpty())
                defaultFirstName = firstname;
        }

        TextView viewObject = (TextView) view.findViewById(R.id.healthy_moment_container_title);
        // The title resource is a format string whose placeholder receives the chosen name.
        name = String.format(name, defaultFirstName);
        viewObject.setText(name);

        //Try to set number of steps.
        Bundle args = getArguments();
        if(args != null && args.containsKey(ARGS_NUM_STEPS))
        {
            int numSteps = args.getInt(ARGS_NUM_STEPS);
            setNumSteps(numSteps, view);
        }

        return view;
    }

    public void setNumSteps(int newSteps, View parentView)
    {
        // getDimension returns pixels as a float, and the cast truncates, so 10.75 becomes 10.
        int sizeInPixels = (int) getResources().getDimension(R.dimen.healthy_moment_progress_circle_size);
        int spacingInPixels = (int) getResources().getDimension(R.dimen.healthy_moment_progress_spacing);

        LinearLayout layoutContainer = (LinearLayout)parentView.findViewById(R.id.healthy_moment_progress_layout);

        for(int i = 0; i < newSteps; ++i)
        {
            View progressView = new View(getActivity());
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels);
            layoutParams.setMargins(spacingInPixels, 0, spacingInPixels, 0);

            progressView.setBackgroundResource(R.drawable.circle_healthy_moment_progress);
            progressView.setLayoutParams(layoutParams);

            //Add view to parent.
            layoutContainer.addView(progressView);
            // Circles are only appended, never cleared, so a second setNumSteps call on the same
            // fragment adds more circles and lights one more.
            mProgressCircles.add(progressView);
        }

        //Trigger user to move to first step.
        nextStep();
    }

    public void nextStep()
    {
        // Past the last circle the call is ignored, so extra nextStep calls leave mCurrentStep
        // equal to the circle count.
        if(mCurrentStep < mProgressCircles.size())
        {
            final View currentCircle = mProgressCircles.get(mCurrentStep);
            if(currentCircle != null)
            {
                //Post a runnable to the main queue.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The circle background resource must be a TransitionDrawable for this
                        // cast to succeed.
                        TransitionDrawable drawable = (TransitionDrawable)currentCircle.getBackground();
                        drawable.startTransition(getResources().getInteger(
                                R.integer.healthy_moment_selection_duration_short));
                    }
                });
            }
            ++mCurrentStep;
        }
    }

    public void prevStep()
    {
        // The decrement comes before the lookup, so the circle reversed is the last lit one; from
        // mCurrentStep 2 it reverses circle 1.
        if(mCurrentStep > 0)
        {
            --mCurrentStep;
            final View currentCircle = mProgressCircles.get(mCurrentStep);
            if(currentCircle != null)
            {
                //Post a runnable to the main queue.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        TransitionDrawable drawable = (TransitionDrawable) currentCircle.getBackground();
                        //Revert the animation -- since we are going backwards.
                        drawable.reverseTransition(
                                getResources().getInteger(R.integer.healthy_moment_selection_duration_short));
                    }
                });
            }
        }
    }
}
