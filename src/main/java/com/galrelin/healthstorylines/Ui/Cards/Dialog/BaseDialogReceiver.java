package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Dialog that dismisses itself on an ACTION_CLOSE_DIALOG broadcast. It only listens between
 * onStart and onStop, while its receiver is registered.
 */
public class BaseDialogReceiver extends BaseDialog {
    public static final String ACTION_CLOSE_DIALOG = "ACTION_CLOSE_DIALOG";
    private IntentFilter mIntentFilter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_CLOSE_DIALOG)) {
                //We simply dismiss the dialog
                dismiss();
            }
        }
    };

    public BaseDialogReceiver(Context context) {
        super(context);
    }

    /**
     * Built lazily once and reused on every onStart.
     */
    private IntentFilter getIntentFilter() {
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_CLOSE_DIALOG);
        }
        return mIntentFilter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every register here is paired with the unregister in onStop. Without that pairing the
        // receiver would stay registered after the dialog stops.
        getContext().registerReceiver(receiver, getIntentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onSelectedOptionClicked() {
        //This dialog dont have any usage for selected option
    }

    /**
     * Helper method to send close event to all dialogs
     * @param context
     */
    public static void closeDialogs(Context context) {
        // Reaches every BaseDialogReceiver that is currently started.
        Intent intent = new Intent();
        intent.setAction(BaseDialogReceiver.ACTION_CLOSE_DIALOG);

        //Let the dialog handle the close intent
        context.sendBroadcast(intent);
    }
}
