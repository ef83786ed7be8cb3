/*
 * Robolectric tests that drive the daily healthy moment end to end. A signed-in user has a
 * medication on the test server, and that user gets an alarm. Firing the alarm opens a dialog
 * activity, and the dialog's play button leads to the moment activity whose steps the tests
 * answer. playUntilTheSymptoms walks that shared path up to the symptom slider, and rate imitates
 * a drag on the slider. The tests then check stored entries, sync and server responses, survival
 * of a lifecycle round trip, and closing the activity while work is still pending.
 */
package com.galrelin.healthstorylines.Ui.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentActivity;
import com.galrelin.healthstorylines.Ui.Dialog.HealthyMoment.HealthyMomentDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HealthyMomentJobsTest {

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so services started in one test do not carry into the next.
        Host.stopServices();
    }

    @Test
    public void theDailyMomentAsksTheServerOpensItsDialogAndPlaysItsSteps() throws Exception {
        long userId = Host.signedInUser("moment@example.com");
        // Returns with the first symptom slider on screen, after a mood and the medication step
        // have been answered.
        ActivityController<HealthyMomentActivity> controller = playUntilTheSymptoms(userId);
        HealthyMomentActivity play = controller.get();
        SeekBar slider = play.findViewById(R.id.healthy_moment_symptom_value);
        TextView symptom = play.findViewById(R.id.healthy_moment_symptom_label);
        // Kept so the wait below can tell when the label has moved on to the second symptom.
        String first = symptom.getText().toString();
        // The slider takes input once it has come to rest in the middle.
        Host.runUntil(() -> slider.getProgress() == slider.getMax() / 2, 10000);
        // Rated at 30% of the range, which the assertions below expect to be stored as a symptom
        // value of 3.0.
        rate(slider, 30);
        // Both parts are needed: the changed label shows the next symptom arrived, and the slider
        // back at the middle shows it takes input again. Checking only one could rate too early.
        Host.runUntil(() -> !first.contentEquals(symptom.getText()) && slider.getProgress() == slider.getMax() / 2, 10000);
        rate(slider, 70);
        // The moment finishes itself after the last symptom, and isFinishing turning true is the
        // signal.
        Host.runUntil(play::isFinishing, 10000);

        // Saved, the storylines open, and the answered quests' responses upload.
        assertEquals(Host.app().getString(R.string.action_show_storylines), shadowOf(play).getNextStartedActivity().getAction());
        // Counts entry answers whose remote_id matches that of the answer with text Calm, so
        // exactly one stored answer must point at the mood picked.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRY_ANSWERS, "remote_id = (SELECT remote_id FROM Answers WHERE answer_text = ?)", "Calm"));
        // After the took button, the medication entry is expected with value 0.0, and the two
        // ratings with 3.0 and 7.0, one entry each.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "MedicationEntry", "0.0"));
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "3.0"));
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "7.0"));
        // The moment must have requested a sync, and running it has to report true before the
        // upload is awaited.
        assertTrue(Host.runRequestedSync());
        // Four entries in all must reach SYNCED status before the server's responses are counted.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 4, 10000);
        assertEquals(3, Host.server().getResponses(userId).size());
        controller.pause().stop().destroy();
    }

    @Test
    public void aSymptomRatedAfterLeavingTheMomentAndComingBackIsSaved() throws Exception {
        ActivityController<HealthyMomentActivity> controller = playUntilTheSymptoms(Host.signedInUser("away@example.com"));
        SeekBar slider = controller.get().findViewById(R.id.healthy_moment_symptom_value);
        Host.runUntil(() -> slider.getProgress() == slider.getMax() / 2, 10000);
        // Takes the activity through pause, stop, restart, start and resume before the first
        // rating, so the rating arrives in the activity that came back.
        controller.pause().stop().restart().start().resume();
        rate(slider, 30);
        Host.runUntil(() -> slider.getProgress() == slider.getMax() / 2, 10000);
        rate(slider, 70);
        Host.runUntil(controller.get()::isFinishing, 10000);
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "3.0"));
        // The steps answered before leaving were stored once.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ?", "MedicationEntry"));
        controller.pause().stop().destroy();
    }

    @Test
    public void closingTheMomentWhileTheNextSymptomComesInLeavesItClosed() throws Exception {
        ActivityController<HealthyMomentActivity> controller = rateTheFirstSymptom("closed@example.com");
        SeekBar slider = controller.get().findViewById(R.id.healthy_moment_symptom_value);
        // The next symptom is on its way in once the slider heads back to the middle.
        Host.runUntil(() -> slider.getProgress() > slider.getMax() * 30 / 100, 10000);
        // There is no assertion here, so the test fails only if something throws while the
        // destroyed activity's pending work runs.
        closeAndRunOn(controller);
    }

    @Test
    public void closingTheMomentRightAfterAnAnswerLeavesItClosed() throws Exception {
        // Closes right after the rating, before the slider has started moving back.
        closeAndRunOn(rateTheFirstSymptom("answered@example.com"));
    }

    /** Plays the daily moment up to its first symptom and rates it 3. */
    private static ActivityController<HealthyMomentActivity> rateTheFirstSymptom(String email) throws Exception {
        ActivityController<HealthyMomentActivity> controller = playUntilTheSymptoms(Host.signedInUser(email));
        SeekBar slider = controller.get().findViewById(R.id.healthy_moment_symptom_value);
        // Same wait as in the tests, because a rating made before the slider settles in the middle
        // is not taken.
        Host.runUntil(() -> slider.getProgress() == slider.getMax() / 2, 10000);
        rate(slider, 30);
        return controller;
    }

    /** Closes the moment and lets its delayed work come due. */
    private static void closeAndRunOn(ActivityController<HealthyMomentActivity> controller) throws Exception {
        controller.pause().stop().destroy();
        // The condition only turns true after a wall-clock second, so runUntil keeps running
        // pending work for at least that long, well inside its 5000 limit.
        long end = System.currentTimeMillis() + 1000;
        Host.runUntil(() -> System.currentTimeMillis() > end, 5000);
    }

    /** Opens the daily moment from its alarm and plays it up to its symptoms. */
    private static ActivityController<HealthyMomentActivity> playUntilTheSymptoms(long userId) throws Exception {
        // The medication gives the moment a medication step to play.
        Host.server().addMedication(userId, "Metformin", "900", "daily", null);
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The daily healthy moment alarm is set once the session has synced.
        Host.runUntil(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty(), 5000);
        ShadowAlarmManager.ScheduledAlarm moment = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(Host.app().getString(R.string.notifications_action_extra_reminder_category_healthy_moment),
                shadowOf(moment.operation).getSavedIntent().getStringExtra(Host.app().getString(R.string.notifications_action_extra_reminder_category_name)));

        // Fires the alarm's PendingIntent as the system would.
        moment.operation.send();
        Host.runUntil(() -> shadowOf(Host.app()).peekNextStartedActivity() != null, 10000);
        Intent dialogIntent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(HealthyMomentDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        // setup runs the dialog through create, start and resume so its play button can be
        // clicked.
        HealthyMomentDialogActivity dialog = Robolectric.buildActivity(HealthyMomentDialogActivity.class, dialogIntent).setup().get();
        dialog.findViewById(R.id.healthy_moment_do_play).performClick();

        // The mood pictures came down with the quests.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_IMAGE_ASSETS, null) == 7, 10000);
        Intent playIntent = shadowOf(dialog).getNextStartedActivity();
        ActivityController<HealthyMomentActivity> controller = Robolectric.buildActivity(HealthyMomentActivity.class, playIntent).setup();
        HealthyMomentActivity play = controller.get();
        // Idling the main looper runs work posted during setup, which the title and progress
        // checks below depend on.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How are you, Ann?", ((TextView) play.findViewById(R.id.healthy_moment_container_title)).getText().toString());

        // Four progress children are expected, and the test goes on to play four steps: a mood,
        // the medication and two symptoms.
        assertEquals(4, ((ViewGroup) play.findViewById(R.id.healthy_moment_progress_layout)).getChildCount());

        // Played through: a mood picked, the medication taken, each symptom rated.
        GridView moods = play.findViewById(R.id.healthy_moment_mood_grid_view);
        // The Calm label's index among the grid's TextViews is used as the child index, the
        // position and the id of the click.
        int calm = Host.find(moods, TextView.class).indexOf(Host.find(moods, TextView.class).stream()
                .filter(view -> "Calm".contentEquals(view.getText())).findFirst().get());
        moods.performItemClick(moods.getChildAt(calm), calm, calm);
        Host.runUntil(() -> shown(play, R.id.healthy_moment_medication_took), 10000);
        play.findViewById(R.id.healthy_moment_medication_took).performClick();
        Host.runUntil(() -> shown(play, R.id.healthy_moment_symptom_value), 10000);
        return controller;
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false when the view or any ancestor is not visible, so a hidden step does not
        // count.
        return view != null && view.isShown();
    }

    /** Lets go of the symptom slider at this share of its range. */
    private static void rate(SeekBar slider, int percent) {
        // The listener registered on the slider is fetched through its shadow and called around
        // setProgress, in the same order as a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        // Integer arithmetic: with a max of 100, 70 gives progress 70, and with a max of 15, 30
        // gives 450 / 100 = 4.
        slider.setProgress(slider.getMax() * percent / 100);
        listener.onStopTrackingTouch(slider);
    }
}
