/*
 * Lets a fragment make server requests and show a progress message. The SpiceManager is started
 * against the host activity in onStart and asked to stop in onStop, so requests sent through
 * getSpiceManager belong between those two calls. showDialog and hideDialog share one dialog that
 * the user cannot cancel; it is reused across calls and dismissed when the view is destroyed.
 */
package com.galrelin.healthstorylines;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.octo.android.robospice.Jackson2GoogleHttpClientSpiceService;
import com.octo.android.robospice.SpiceManager;

/**
 * A fragment that talks to the server: requests run on its own SpiceManager between onStart and
 * onStop, and a blocking message can be shown while it waits.
 */
public class NetworkFragment extends Fragment {
    private final SpiceManager mSpiceManager = new SpiceManager(Jackson2GoogleHttpClientSpiceService.class);
    private ProgressDialog mDialog;

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        hideDialog();
        super.onDestroyView();
    }

    public SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    public boolean isNetworkAvailable() {
        return getActivity() != null && NotificationSyncService.isNetworkAvailable(getActivity());
    }

    public void showDialog(String message) {
        // Without an activity there is no context for the dialog, so the call is ignored.
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once and reused, so repeated calls only change its message.
        // hideDialog nulls it, and the next call builds a new one for the current activity.
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setCancelable(false);
        }
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
