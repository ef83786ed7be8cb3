package com.galrelin.healthstorylines.Ui.Dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentActivity;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HealthyMomentJobsTest {

    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void theDailyMomentAsksTheServerOpensItsDialogAndPlaysItsSteps() throws Exception {
        long userId = Host.signedInUser("moment@example.com");
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The daily healthy moment alarm is set once the session has synced.
        Host.runUntil(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty(), 5000);
        ShadowAlarmManager.ScheduledAlarm moment = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(Host.app().getString(R.string.notifications_action_extra_reminder_category_healthy_moment),
                shadowOf(moment.operation).getSavedIntent().getStringExtra(Host.app().getString(R.string.notifications_action_extra_reminder_category_name)));

        moment.operation.send();
        Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 10000);
        Intent dialogIntent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(HealthyMomentDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        HealthyMomentDialogActivity dialog = Robolectric.buildActivity(HealthyMomentDialogActivity.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.healthy_moment_do_play).performClick();

        Intent playIntent = shadowOf(dialog).getNextStartedActivity();
        HealthyMomentActivity play = Robolectric.buildActivity(HealthyMomentActivity.class, playIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How are you, Ann?", ((TextView) play.findViewById(R.id.healthy_moment_container_title)).getText().toString());

        assertEquals(3, ((ViewGroup) play.findViewById(R.id.healthy_moment_progress_layout)).getChildCount());
    }
}
