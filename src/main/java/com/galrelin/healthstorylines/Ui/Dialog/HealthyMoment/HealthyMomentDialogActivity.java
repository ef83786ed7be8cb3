package com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderQueue;
import com.galrelin.healthstorylines.Ui.Dialog.HSDialogActivity;
import com.galrelin.healthstorylines.Ui.Dialog.HSDialogFragment;
import com.galrelin.healthstorylines.Ui.Dialog.HSPostponeFragment;

/**
 * Reminder dialog for a healthy moment. It hosts the dialog frame, shows the "do" page first, and
 * swaps in the postpone page on request.
 */
public class HealthyMomentDialogActivity extends HSDialogActivity {

    private static final String TAG = HealthyMomentDialogActivity.class.getSimpleName();

    /**
     * Set once the healthy moment activity is launched, so the onStop caused by that launch does
     * not report the modal dialog as dismissed to ReminderQueue.
     */
    private boolean mHoldDialogLock = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReport.setBackButtonEventTag(getString(R.string.analytics_healthy_moment_back_button));

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        if(extras != null) {
            // A missing extra, or no extras at all, leaves the reminder id at 0.
            mReminderId = extras.getInt(getString(R.string.notifications_action_extra_reminder_id), 0);
        } else {
            mReminderId = 0;
        }

        mDialogFragment = new HSDialogFragment();
        FragmentManager fm = getSupportFragmentManager();
        // Committed before the content transaction. Transactions run in commit order, so the frame
        // exists before content is placed in dialog_fragment_content_container.
        fm.beginTransaction()
                .replace(android.R.id.content, mDialogFragment, TAG)
                .commit();
        HealthyMomentDialogDoFragment doFragment = new HealthyMomentDialogDoFragment();
        fm.beginTransaction()
                .replace(R.id.dialog_fragment_content_container, doFragment, HealthyMomentDialogDoFragment.TAG)
                .commit();
        // The reminder leaves the queue as soon as its dialog is created. With no id passed, this
        // removes id 0.
        ReminderQueue.getInstance().remove(mReminderId);
    }

    @Override
    public void onStart() {
        super.onStart();
        mReport.logNewFragmentEvent(getString(R.string.analytics_healthy_moment_do_event));
    }

    @Override
    public void onStop() {
        // If the screen is on for this stop event, it means someone just pressed the home button. If
        // the screen is off for this stop event, it's because the screen has been locked. If it's on
        // but the keyguard is working, we can assume that (most likely) the screen has been locked.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // Only this case ends the timed event and releases the queue's modal lock. A stop caused
        // by locking the screen leaves the dialog counted as showing.
        if (pm.isScreenOn() && !km.inKeyguardRestrictedInputMode()) {
            mReport.endCurrentTimedEvent();
            if (!mHoldDialogLock) {
                ReminderQueue.getInstance().modalDialogDismissed();
            }
        }
        super.onStop();
    }

    public void showPostpone() {
        FragmentManager fm = getSupportFragmentManager();
        HSPostponeFragment postponeFragment = new HSPostponeFragment();
        postponeFragment.set15MinAction(new Runnable() {
            @Override
            public void run() {
                // Each option postpones by its minutes, logs that number in the postpone event and
                // clears the notification.
                postponeDialog(15);
                mReport.logEvent(String.format(getString(R.string.analytics_postpone_time),
                        String.valueOf(15)));
                dismissNotification();
            }
        });
        postponeFragment.set30MinAction(new Runnable() {
            @Override
            public void run() {
                postponeDialog(30);
                mReport.logEvent(String.format(getString(R.string.analytics_postpone_time),
                        String.valueOf(30)));
                dismissNotification();
            }
        });
        postponeFragment.set60MinAction(new Runnable() {
            @Override
            public void run() {
                postponeDialog(60);
                mReport.logEvent(String.format(getString(R.string.analytics_postpone_time),
                        String.valueOf(60)));
                dismissNotification();
            }
        });
        // The back stack entry lets Back return to the "do" page. The title pushed below belongs
        // to this entry.
        fm.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_bottom, R.anim.fade_out, R.anim.fade_in, R.anim.exit_to_bottom)
                .replace(R.id.dialog_fragment_content_container, postponeFragment, HSPostponeFragment.TAG)
                .addToBackStack(null)
                .commit();
        String pushTitle = getString(R.string.postpone_dialog_header);
        mReport.logNewFragmentEvent(getString(R.string.analytics_healthy_moment_postpone_event));
        mTitleStack.push(pushTitle);
    }

    public void launchHealthyMoment() {
        // Must be set before startActivity, because the resulting onStop reads it.
        mHoldDialogLock = true;
        Intent healthyMomentIntent = new Intent(this, HealthyMomentActivity.class);
        Bundle args = new Bundle();
        args.putInt("ARGS_HEALTHY_MOMENT_REMINDER_ID", mReminderId);
        healthyMomentIntent.putExtras(args);
        startActivity(healthyMomentIntent);
        dismissNotification();
    }

    @Override
    public void dismissNotification() {
        NotificationManager mNotificationManager = (NotificationManager)
                getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications use the reminder id plus 2000, e.g. reminder 7 is notification 2007. Only
        // a notification posted under that same id is cancelled.
        mNotificationManager.cancel(mReminderId + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
    }
}
