/*
 * Shows the offline screen, whose retry button asks the hosting activity to reconnect and then
 * spins the button as feedback.
 */
package com.galrelin.healthstorylines.Ui.Webframe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;

public class OfflineFragment extends Fragment {

    /**
     * Counts extra repeats after the first run, so one tap plays the 360-degree rotation six times
     * in all.
     */
    private static final int REPEAT_ROTATE = 5;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_offline, container, false);
        final Button retry = (Button) rootView.findViewById(R.id.offline_retry_button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the fragment to be hosted by MainActivity; any other host
                // throws ClassCastException when the button is tapped.
                final MainActivity activity = (MainActivity) getActivity();
                activity.retryConnection();

                // The animation is loaded afresh on each tap, after the reconnect request has been
                // made.
                Animation rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_360);
                rotate.setRepeatCount(REPEAT_ROTATE);

                retry.startAnimation(rotate);
            }
        });
        return rootView;
    }
}
