package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Analytics.HSABTesting;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationReminderCardButton;

/**
 * First page of the healthy moment dialog, with play, postpone and cancel buttons. Play and
 * postpone cast the host to HealthyMomentDialogActivity, so it must be hosted there.
 */
public class HealthyMomentDialogDoFragment extends Fragment {

    public static final String TAG = HealthyMomentDialogDoFragment.class.getSimpleName();

    private MedicationReminderCardButton playButton, postponeButton, cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_healthy_moment_dialog_do, container, false);

        // The title comes from the A/B test value rather than a string resource.
        String title = HSABTesting.hmDialogTitle.get();
        TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_fragment_title);
        titleTextView.setText(title);

        TextView subtitleTextView = (TextView) rootView.findViewById(R.id.dialog_fragment_subtitle);
        // dialog_subtitle takes the app name as its only format argument.
        String subtitle = String.format(getString(R.string.dialog_subtitle), getString(R.string.app_name));
        subtitleTextView.setText(subtitle);

        setUpButtonActions(rootView);
        return rootView;
    }

    private void setUpButtonActions(View rootView) {
        playButton = (MedicationReminderCardButton) rootView.findViewById(R.id.healthy_moment_do_play);
        playButton.setColor(R.color.medication_taken, R.color.medication_taken);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

        postponeButton = (MedicationReminderCardButton) rootView.findViewById(R.id.healthy_moment_do_postpone);
        postponeButton.setColor(R.color.medication_postpone, R.color.medication_postpone);
        postponeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postpone();
            }
        });

        cancelButton = (MedicationReminderCardButton) rootView.findViewById(R.id.healthy_moment_do_cancel);
        cancelButton.setColor(R.color.medication_skip, R.color.medication_skip);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    private void play() {
        // Each button logs the same event name to both Flurry and Mixpanel before acting.
        FlurryAgent.logEvent(getString(R.string.analytics_healthy_moment_do_play));
        AndroidApplication.getInstance().getMixPanelAPI().track(getString(R.string.analytics_healthy_moment_do_play));
        // Any other host activity throws ClassCastException here.
        HealthyMomentDialogActivity activity = (HealthyMomentDialogActivity) getActivity();
        activity.launchHealthyMoment();
    }

    private void postpone() {
        FlurryAgent.logEvent(getString(R.string.analytics_healthy_moment_do_postpone));
        AndroidApplication.getInstance().getMixPanelAPI().track(getString(R.string.analytics_healthy_moment_do_postpone));
        HealthyMomentDialogActivity activity = (HealthyMomentDialogActivity) getActivity();
        activity.showPostpone();
    }

    private void cancel() {
        FlurryAgent.logEvent(getString(R.string.analytics_healthy_moment_do_cancel));
        AndroidApplication.getInstance().getMixPanelAPI().track(getString(R.string.analytics_healthy_moment_do_cancel));
        // finish() only requests closing, so getActivity() below still supplies the context for
        // the toast.
        getActivity().finish();
        // The follow-up text is formatted with the app name, like the subtitle.
        String cancelText = String.format(getString(R.string.healthy_moment_cancel_followup), getString(R.string.app_name));
        Toast toast = Toast.makeText(getActivity(), cancelText, Toast.LENGTH_LONG);
        toast.show();
    }

}
