/*
 * Runs end-to-end Robolectric tests of the storylines screen opened from MainActivity. Each test
 * signs a user in through Host, opens the main screen, and opens storylines. It then adds, edits
 * or deletes mood, symptom, vital and medication entries through their day dialogs, or follows
 * links out of the list. It checks both the drawn rows and the entries content provider. Rows are
 * found by their title TextView and the child after it, and all waiting is done with
 * Host.runUntil, since saves and syncs finish asynchronously.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A very tall screen lets the RecyclerView lay out rows far down the list, such as Vitals and
 * Weight, without scrolling; the one test that needs a short screen overrides this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class StorylinesJobsTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, including failing ones.
        Host.stopServices();
    }

    private static RecyclerView openStorylines(MainActivity main) throws Exception {
        main.findViewById(R.id.storylineButton).performClick();
        // idleFor moves the main looper's clock forward one second and runs everything that falls
        // due, not only work already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The isShown filter matters because the pager keeps a page beside the shown one, with its
        // own RecyclerView of the same id; get() throws if no list is visible.
        RecyclerView rows = Host.find(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(view -> view.getId() == R.id.storylines_recycler_view && view.isShown()).findFirst().get();
        // The pages sync their days as they open; the user acts once the spinner stops. A page
        // built while a pull rewrote the quests rebuilds with the next change, as after a save.
        Host.waitForPulls();
        // Sending the synced action here supplies that next change, so a page built mid-pull
        // redraws without waiting for a real sync.
        Host.app().sendBroadcast(new Intent(StorylinesSyncHelper.ACTION_STORYLINE_SYNCED));
        // Both titles must be present before the caller acts on the rows.
        Host.runUntil(() -> texts(rows).contains("Mood") && texts(rows).contains("Symptoms"), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rows;
    }

    /**
     * Reads only TextViews attached under root right now; rows the RecyclerView has not laid out
     * are absent, which the scroll test relies on when it expects Mood to be gone.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : Host.find(root, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The row of day columns below the title row with this text. */
    private static ViewGroup daysOf(RecyclerView rows, String title) {
        // The bound stops one short of the last child so that i + 1 is always a valid index; a
        // title whose day row is not laid out is treated as not found.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            if (rows.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                // The day row's columns sit in R.id.container; the tests expect five of them,
                // index 4 being today.
                return (ViewGroup) rows.getChildAt(i + 1).findViewById(R.id.container);
            }
        }
        // Fails the test naming the missing title rather than returning null.
        throw new AssertionError(title);
    }

    @Test
    public void aPageShowsTheSectionsAndASymptomAddedForTodayShowsInItsRow() throws Exception {
        Host.signedInUser("storylines@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);

        List<String> texts = texts(rows);
        assertTrue(texts.contains("Mood"));
        assertTrue(texts.contains("Medication"));
        assertTrue(texts.contains("Pain"));
        assertTrue(texts.contains("Vitals"));
        ViewGroup pain = daysOf(rows, "Pain");
        // Five columns, so index 4 in later lookups is the same right-most column.
        assertEquals(5, pain.getChildCount());

        // Today is the right-most column: add a symptom there.
        View today = pain.getChildAt(pain.getChildCount() - 1);
        today.findViewById(R.id.storylines_symptoms_day_add_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar slider = ShadowDialog.getLatestDialog().findViewById(R.id.symptoms_slider_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        // setProgress alone reports a change with fromUser false and calls neither tracking
        // callback; wrapping it in start and stop reproduces a finger drag.
        listener.onStartTrackingTouch(slider);
        slider.setProgress(50);
        listener.onStopTrackingTouch(slider);

        // daysOf is called again on each poll because the row may be rebound after the save.
        Host.runUntil(() -> daysOf(rows, "Pain").getChildAt(4).findViewById(R.id.storylines_symptoms_day_symptom).getVisibility() == View.VISIBLE, 10000);
        // Progress 50 is expected to be stored as value 5.0, just as 80 becomes 8.0 in the edit
        // test.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "5.0"));
    }

    @Test
    public void aSwipeShowsAndSyncsEarlierDaysAndTheBarGoesBackToToday() throws Exception {
        Host.signedInUser("swipe@example.com");
        MainActivity main = Host.mainScreenWithCards();
        openStorylines(main);
        ViewPager pager = main.findViewById(R.id.storyline_activity_pager);

        // The earlier page, ready beside the shown one, syncs its own days.
        pager.setCurrentItem(98);
        // Waits for the broadcast that page 98's own sync sends, showing that the earlier page
        // synced its days.
        Host.runUntil(() -> Host.broadcast(StorylinesSyncHelper.getBroadcastAction(98)), 10000);
        // Searches the whole pager, and only a visible today button qualifies.
        View goToToday = Host.find(pager, View.class).stream()
                .filter(view -> view.getId() == R.id.layout_calendar_today && view.getVisibility() == View.VISIBLE).findFirst().get();
        goToToday.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(99, pager.getCurrentItem());
    }

    @Test
    public void viewMoreOpensTheStorylinesPageBeforeTheShownDays() throws Exception {
        Host.signedInUser("more@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);

        // Scrolls to the last item so the view-more row is laid out before it is searched for.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Host.find(rows, View.class).stream().filter(view -> view.getId() == R.id.storyline_more).findFirst().get().performClick();
        // The click only requests an activity; the test builds that activity itself from the
        // intent the shadow recorded.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) next.findViewById(R.id.webViewFrag)).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch prints what was loaded.
        assertTrue(url, url.startsWith(Host.app().HS_APP_URLS.MY_STORYLINES_URL + "?includedate="));
    }

    @Test
    public void aSymptomIsEditedAndDeletedFromItsDayDialog() throws Exception {
        Host.signedInUser("symptomday@example.com");
        MainActivity main = Host.mainScreenWithCards();
        Objective pain;
        // Reads the Pain objective back from the provider so the symptom entry is tied to the
        // stored objective.
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES,
                Objective.COLUMNS.valuesAsStrings(), "name = ?", new String[]{"Pain"}, null)) {
            cursor.moveToFirst();
            pain = Objective.fromCursor(cursor);
        }
        ResponseSyncHelper.saveDailyResponse(Host.app(), pain, new SymptomEntry(pain, 6), ResponseSyncHelper.getTodayDateString());
        // Uploads the pre-saved entry before storylines open, so the day starts with a synced
        // symptom.
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 1, 10000);
        RecyclerView rows = openStorylines(main);

        // Edited: the day's entry takes the new value.
        View dialog = openFirstEntry(() -> daysOf(rows, "Pain").getChildAt(4));
        dialog.findViewById(R.id.edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar slider = dialog.findViewById(R.id.symptoms_slider_seek_bar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(slider);
        slider.setProgress(80);
        listener.onStopTrackingTouch(slider);
        // Value 8.0 comes from progress 80, as 50 gave 5.0 above.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND value = ?", "SymptomEntry", "8.0") == 1, 10000);
        assertTrue(Host.runRequestedSync());
        // A second sync must upload the edit before the entry is deleted.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ? AND value = ?", "SYNCED", "8.0") == 1, 10000);

        // Deleted once uploaded: the day offers to add one again.
        dialog = openFirstEntry(() -> daysOf(rows, "Pain").getChildAt(4));
        dialog.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm button for delete has this id as it stands, the same one used in the other
        // delete flows.
        dialog.findViewById(R.id.dialog_non_daily_medication_yes_button).performClick();
        // The add button showing again shows that the day has no symptom left.
        Host.runUntil(() -> daysOf(rows, "Pain").getChildAt(4).findViewById(R.id.storylines_symptoms_day_add_new).getVisibility() == View.VISIBLE, 10000);
    }

    /** Uploads the mood and its text, then opens the mood from its day dialog's list. */
    private static View uploadAndOpenFirstEntry(Callable<View> day) throws Exception {
        // Two synced rows are expected because a mood with text is saved as a MultipleChoiceEntry
        // plus a TextEntry; this helper fits only that case.
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 2, 10000);
        return openFirstEntry(day);
    }

    /** Opens the first entry of a day from its day dialog's list. */
    private static View openFirstEntry(Callable<View> day) throws Exception {
        // Waits for the day's detail button, which appears only once the day has an entry, calling
        // the Callable again on each poll.
        Host.runUntil(() -> day.call().findViewById(R.id.detail_button).getVisibility() == View.VISIBLE, 10000);
        day.call().findViewById(R.id.detail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The decor view of the dialog holds both the list and, after the option click, the edit
        // and delete buttons, so callers keep using it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = dialog.findViewById(R.id.dialog_recyclerview);
        // Only the first row's option button is pressed, so each caller's day must list its target
        // entry first.
        list.getChildAt(0).findViewById(R.id.optionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aWeightIsEditedAndDeletedFromItsDayDialog() throws Exception {
        Host.signedInUser("weight@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        // The add dialog is the same one saveAndUpload later fills for the edit.
        saveAndUpload(openVitalAdd(rows, "Weight"), "70");

        // Edited: the entry takes the new weight, and is uploaded.
        View dialog = openFirstEntry(() -> todayOfVital(rows, "Weight"));
        dialog.findViewById(R.id.edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for 72.0 synced, so the edit has been uploaded before the delete.
        saveAndUpload(dialog, "72");

        // Deleted: the day offers to add one again.
        dialog = openFirstEntry(() -> todayOfVital(rows, "Weight"));
        dialog.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dialog_non_daily_medication_yes_button).performClick();
        Host.runUntil(() -> todayOfVital(rows, "Weight").findViewById(R.id.add_new_button).getVisibility() == View.VISIBLE, 10000);
        // After the delete no vital entries remain in the provider.
        assertEquals(0, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ?", "VitalEntry"));
    }

    /** Saves the weight typed in the vital dialog and waits until it is uploaded. */
    private static void saveAndUpload(View dialog, String kgs) throws Exception {
        ((EditText) dialog.findViewById(R.id.dialog_add_daily_vitals_edit_text_main)).setText(kgs);
        // kgs must be a whole number: 70 is matched as "70.0", while "70.5" would become "70.5.0"
        // and never match before the limit.
        dialog.findViewById(R.id.dialog_add_daily_vitals_save_button).performClick();
        // runRequestedSync must report that a sync ran, or the upload wait below would only time
        // out.
        assertTrue(Host.runRequestedSync());
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ? AND value = ?", "SYNCED", kgs + ".0") == 1, 10000);
    }

    /** Today's column of the vital's row. */
    private static View todayOfVital(RecyclerView rows, String title) {
        // Same walk as daysOf, but the columns sit in R.id.add_vitals and the last one is returned
        // as today.
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            if (rows.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                ViewGroup days = rows.getChildAt(i + 1).findViewById(R.id.add_vitals);
                return days.getChildAt(days.getChildCount() - 1);
            }
        }
        throw new AssertionError(title);
    }

    /** Opens the add dialog of today's column of the vital's row. */
    private static View openVitalAdd(RecyclerView rows, String title) throws Exception {
        // Vital rows lie far down the list, so this waits for the title to be bound before
        // clicking.
        Host.runUntil(() -> texts(rows).contains(title), 10000);
        todayOfVital(rows, title).findViewById(R.id.add_new_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add dialog is returned as its decor view, where the unit controls and fields are
        // looked up.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void theMedicationInvitationOpensTheQuestPage() throws Exception {
        Host.signedInUser("invite@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);

        TextView title = Host.find(rows, TextView.class).stream().filter(view -> view.getId() == R.id.invitation_title).findFirst().get();
        assertEquals("Track your Medication", title.getText().toString());
        ((View) title.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = next.findViewById(R.id.webViewFrag);
        // The quest page is expected under the activity/Medication/ path and opened with its
        // modal.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Host.app().HS_URL_APP + "activity/Medication/"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?showmodal=true"));
    }

    /**
     * A normal-height screen, so the top of the list and the Weight row cannot be shown at once.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void storylinesOpenedForAnObjectiveScrollToItsRow() throws Exception {
        Host.signedInUser("priority@example.com");
        Host.mainScreenWithCards();
        String weight;
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES,
                null, "name = ?", new String[]{"Weight"}, null)) {
            cursor.moveToFirst();
            // The objective's remote_id is the id storylines is asked to bring forward.
            weight = cursor.getString(cursor.getColumnIndex("remote_id"));
        }

        Intent intent = new Intent(Host.app(), MainActivity.class);
        intent.setAction(Host.app().getString(R.string.action_show_storylines));
        ArrayList<String> ids = new ArrayList<>();
        ids.add(weight);
        intent.putStringArrayListExtra(Host.app().getString(R.string.extra_storylines_priority_objective_ids), ids);
        // Builds MainActivity straight from the intent, as a notification or link would start it,
        // instead of using the storyline button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView rows = Host.find(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(view -> view.getId() == R.id.storylines_recycler_view && view.isShown()).findFirst().get();
        // The list starts at its top; the requested objective's row is brought into view.
        Host.runUntil(() -> texts(rows).contains("Weight") && !texts(rows).contains("Mood"), 10000);
    }

    @Test
    public void theMedicationDayDialogAddsAndEditsTheDaysEntry() throws Exception {
        long userId = Host.signedInUser("medday@example.com");
        // The medication comes from the test server, so it appears only after the app pulls it.
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        Host.runUntil(() -> texts(rows).contains("Metformin"), 10000);

        // Today's column: taken.
        View today = daysOf(rows, "Metformin").getChildAt(4);
        // The add button is looked up inside tappable_view, the clickable part of today's column.
        today.findViewById(R.id.tappable_view).findViewById(R.id.add_new_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.taken_button).performClick();
        Host.runUntil(() -> daysOf(rows, "Metformin").getChildAt(4).findViewById(R.id.storylines_medication_day_taken).getVisibility() == View.VISIBLE, 10000);

        // From the day's list: edited to missed, with a reason.
        daysOf(rows, "Metformin").getChildAt(4).findViewById(R.id.tappable_view).findViewById(R.id.detail_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The option, edit, missed and save clicks all act in this one dialog without idling in
        // between.
        dialog.findViewById(R.id.optionButton).performClick();
        dialog.findViewById(R.id.edit_button).performClick();
        dialog.findViewById(R.id.missed_button).performClick();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Forgot");
        dialog.findViewById(R.id.dialog_text_entry_medication_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A missed dose is expected as value 2.0 with the reason kept as the entry's text.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND text = ? AND value = ?", "MedicationEntry", "Forgot", "2.0"));
        Host.runUntil(() -> daysOf(rows, "Metformin").getChildAt(4).findViewById(R.id.storylines_medication_day_skipped).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void aWeeklyMedicationCanStillBeTakenOnADayItIsNotDue() throws Exception {
        long userId = Host.signedInUser("weekly@example.com");
        // plus(1) makes tomorrow the due day, wrapping Sunday to Monday, so today is never due;
        // getValue gives 1 for Monday through 7 for Sunday.
        Host.server().addMedication(userId, "Vitamin D", "900", "weekly", LocalDate.now().getDayOfWeek().plus(1).getValue());
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        Host.runUntil(() -> texts(rows).contains("Vitamin D"), 10000);

        daysOf(rows, "Vitamin D").getChildAt(4).findViewById(R.id.storylines_medication_day_non_daily).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first confirm allows taking the dose on a day it is not due; the taken button then
        // records it.
        dialog.findViewById(R.id.dialog_non_daily_medication_yes_button).performClick();
        dialog.findViewById(R.id.taken_button).performClick();
        Host.runUntil(() -> daysOf(rows, "Vitamin D").getChildAt(4).findViewById(R.id.storylines_medication_day_taken).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void otherMedicationShowsAndHidesItsRows() throws Exception {
        long userId = Host.signedInUser("other@example.com");
        // With no dose or schedule given, the medication is expected under Other medication, whose
        // rows start hidden.
        Host.server().addMedication(userId, "Ibuprofen", null, null, null);
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        Host.runUntil(() -> texts(rows).contains("Other medication"), 10000);
        assertFalse(texts(rows).contains("Ibuprofen"));

        View header = Host.find(rows, TextView.class).stream().filter(view -> "Other medication".contentEquals(view.getText())).findFirst().get();
        // Climbs to the list's direct child so the click lands on the whole header row.
        while (header.getParent() != rows) {
            header = (View) header.getParent();
        }
        header.performClick();
        Host.runUntil(() -> texts(rows).contains("Ibuprofen"), 10000);
        header.performClick();
        Host.runUntil(() -> !texts(rows).contains("Ibuprofen"), 10000);
    }

    @Test
    public void aHeightAddedInFeetAndInchesIsStoredInCentimetres() throws Exception {
        Host.signedInUser("height@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        View dialog = openVitalAdd(rows, "Height");
        // Opening the unit container shows the choices in unit_selections_container, where "ft" is
        // picked by its text.
        dialog.findViewById(R.id.unit_container).performClick();
        Host.find(dialog.findViewById(R.id.unit_selections_container), TextView.class).stream()
                .filter(view -> "ft".contentEquals(view.getText())).findFirst().get().performClick();
        ((EditText) dialog.findViewById(R.id.dialog_add_daily_vitals_edit_text_main)).setText("5");
        ((EditText) dialog.findViewById(R.id.dialog_add_daily_vitals_edit_text)).setText("11");
        dialog.findViewById(R.id.dialog_add_daily_vitals_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_ENTRIES,
                null, "type = ?", new String[]{"VitalEntry"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // 5 ft 11 in is 71 in, and 71 × 2.54 gives 180.34 cm, within 0.1 of 180.3; the unit
            // typed in is kept alongside.
            assertEquals(180.3, cursor.getDouble(cursor.getColumnIndex("value")), 0.1);
            assertEquals("ft", cursor.getString(cursor.getColumnIndex("original_unit")));
        }
    }

    @Test
    public void aMoodAddedForTodayIsDrawnInTheMoodRowThenEditedAndDeleted() throws Exception {
        Host.signedInUser("moodday@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView rows = openStorylines(main);
        ViewGroup adds = Host.find(rows, ViewGroup.class).stream()
                .filter(view -> view.getId() == R.id.storylines_daily_moods_add_new).findFirst().get();
        adds.getChildAt(adds.getChildCount() - 1).findViewById(R.id.add_new_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.mood_negative).performClick();
        Host.find(dialog, TextView.class).stream().filter(view -> "Anxious".contentEquals(view.getText())).findFirst().get().performClick();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("busy day");
        dialog.findViewById(R.id.dialog_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One mood saves two entries, its choice and its text.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ?", "MultipleChoiceEntry"));
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND text = ?", "TextEntry", "busy day"));
        Host.runUntil(() -> texts(rows).contains("Anxious"), 10000);

        // Uploaded, then edited from the day's list to a positive mood.
        dialog = uploadAndOpenFirstEntry(() -> adds.getChildAt(adds.getChildCount() - 1));
        dialog.findViewById(R.id.edit_button).performClick();
        dialog.findViewById(R.id.mood_positive).performClick();
        Host.find(dialog, TextView.class).stream().filter(view -> "Calm".contentEquals(view.getText())).findFirst().get().performClick();
        dialog.findViewById(R.id.dialog_save_button).performClick();
        Host.runUntil(() -> texts(rows).contains("Calm"), 10000);

        // Uploaded again, then deleted with its text.
        dialog = uploadAndOpenFirstEntry(() -> adds.getChildAt(adds.getChildCount() - 1));
        dialog.findViewById(R.id.delete_button).performClick();
        dialog.findViewById(R.id.dialog_non_daily_medication_yes_button).performClick();
        // Deleting the mood is expected to remove its text entry as well, leaving the provider
        // empty.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, null) == 0, 10000);
    }
}
