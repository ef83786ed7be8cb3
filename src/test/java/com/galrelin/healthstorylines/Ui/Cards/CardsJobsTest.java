/*
 * Plays user journeys through the main screen's cards: medication, symptom and mood cards, the
 * progress list and the tools row. Each test signs in a user, adds medications on Host's test
 * server, opens the main screen with its cards, then clicks views or drags sliders. It then checks
 * the rows saved in the content provider, the server's state or the views shown. Private helpers
 * find a card or tool tile by its label and play a slider drag through the bar's change listener.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.ProgressCompleteDialog;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCard;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCard;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Symptom.SymptomCard;
import com.galrelin.healthstorylines.Ui.Cards.Tools.ToolsView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall 360 by 2400 dp screen applies to every test unless a test sets its own, as the scrolled
 * symptom test does with 640 dp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CardsJobsTest {

    /**
     * Runs after each test, passing or failing, and stops the services Host started.
     */
    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void theDayShowsTheCardsItsQuestsAndRemindersCallFor() throws Exception {
        long userId = Host.signedInUser("cards@example.com");
        // Two daily medications at 00:01 in hour * 100 + minute form.
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        Host.server().addMedication(userId, "Lisinopril", "1", "daily", null);
        MainActivity main = Host.mainScreenWithCards();

        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        // Two Buttons in the list, one MedicationCard per added medication, three SymptomCards and
        // one MoodCard.
        assertEquals(2, Host.find(cards, Button.class).size());
        assertEquals(2, Host.find(cards, MedicationCard.class).size());
        assertEquals(3, Host.find(cards, SymptomCard.class).size());
        assertEquals(1, Host.find(cards, MoodCard.class).size());
        assertEquals("Ann!", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        ToolsView tools = main.findViewById(R.id.toolsView);
        // At least four tools; the first two must show these background colours.
        assertTrue(tools.getToolsItems().size() >= 4);
        assertEquals(Color.parseColor("#8E24AA"), tools.getToolsItems().get(0).getBackgroundColor());
        assertEquals(Color.parseColor("#F4511E"), tools.getToolsItems().get(1).getBackgroundColor());
    }

    @Test
    public void aDayWhoseCardsAreDoneShowsTheEmptyViewWhenOpenedAgain() throws Exception {
        long userId = Host.signedInUser("done@example.com");
        // Deletes every quest on the server except Medication Tracker.
        for (JsonElement quest : Host.server().getQuests(userId)) {
            if (!"Medication Tracker".equals(quest.getAsJsonObject().get("title").getAsString())) {
                Host.server().deleteQuest(userId, quest.getAsJsonObject().get("id").getAsLong());
            }
        }
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        SharedPreferences.Editor cardPrefs = Host.app().getSharedPreferences(Host.app().getString(R.string.card_pref), Context.MODE_PRIVATE).edit();
        // Writes false under every onboarding card title; commit writes at once, before the main
        // screen opens.
        for (String title : Host.app().getResources().getStringArray(R.array.card_onboarding_titles)) {
            cardPrefs.putBoolean(title, false);
        }
        cardPrefs.commit();
        MainActivity main = Host.mainScreenWithCards();
        // Taps taken on the only medication card, then runs the main looper so the answer is
        // handled.
        Host.find(main.findViewById(R.id.cardsRecyclerView), MedicationCard.class).get(0).findViewById(R.id.medication_card_taken).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The progress list opens by itself, with the answer just given.
        assertTrue(Host.find(main.findViewById(R.id.progressListView), TextView.class).stream()
                .anyMatch(text -> "Metformin".contentEquals(text.getText())));

        // Reopening the main screen must show the empty view, with 10000 as the limit.
        MainActivity again = Host.openMainScreen();
        Host.runUntil(() -> again.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void medicationCardsSaveTakenAndSkippedAndPostponeTheReminder() throws Exception {
        long userId = Host.signedInUser("meds@example.com");
        // Three daily medications at 00:01, one for each action below.
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        Host.server().addMedication(userId, "Lisinopril", "1", "daily", null);
        Host.server().addMedication(userId, "Ibuprofen", "1", "daily", null);
        MainActivity main = Host.mainScreenWithCards();
        List<MedicationCard> medications = Host.find(main.findViewById(R.id.cardsRecyclerView), MedicationCard.class);
        assertEquals(3, medications.size());

        // Taken: the entry carries the reminder's time of today.
        card(medications, "Metformin").findViewById(R.id.medication_card_taken).performClick();
        // Skipped, with a reason picked in the grid.
        card(medications, "Lisinopril").findViewById(R.id.medication_card_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks Ran out in the latest dialog's grid, so the skip is saved with that text.
        Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> "Ran out".contentEquals(view.getText())).findFirst().get().performClick();
        // Postponed by 15 minutes: an alarm is set for it.
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Counts the alarms first, so the postpone has to show as exactly one more.
        int alarmsBefore = shadowOf(alarms).getScheduledAlarms().size();
        card(medications, "Ibuprofen").findViewById(R.id.medication_card_postpone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.min15).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Postponing sets one alarm.
        assertEquals(alarmsBefore + 1, shadowOf(alarms).getScheduledAlarms().size());

        List<MedicationEntry> saved = new ArrayList<>();
        // Reads MedicationEntry rows in _id order, so the taken answer comes before the skipped
        // one.
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(), "type = ?", new String[]{MedicationEntry.TYPE}, "_id")) {
            while (cursor.moveToNext()) {
                saved.add(new MedicationEntry(Entry.fromCursor(cursor)));
            }
        }
        // Two rows: postponing saves no entry.
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).isTaken());
        // The taken entry's reminder time must equal CardsHelper's date string for time 1.
        assertEquals(CardsHelper.getReminderDateString(1), saved.get(0).getReminder_time());
        assertTrue(saved.get(1).isSkipped());
        assertEquals("Ran out", saved.get(1).getText());

        // Answered reminders are not offered again today.
        MainActivity again = Host.mainScreenWithCards();
        List<MedicationCard> left = Host.find(again.findViewById(R.id.cardsRecyclerView), MedicationCard.class);
        // Only Ibuprofen, which was postponed, still has a card.
        assertEquals(1, left.size());
        assertEquals("Ibuprofen", ((TextView) left.get(0).findViewById(R.id.medication_card_name)).getText().toString());
    }

    @Test
    public void slidingASymptomCardSavesAnEntryForItsOwnObjective() throws Exception {
        Host.signedInUser("symptom@example.com");
        MainActivity main = Host.mainScreenWithCards();
        // Picks the Fatigue card by its name text rather than its position.
        SymptomCard fatigue = Host.find(main.findViewById(R.id.cardsRecyclerView), SymptomCard.class).stream()
                .filter(card -> "Fatigue".contentEquals(((TextView) card.findViewById(R.id.symptomName)).getText())).findFirst().get();

        // The slide to 70 is checked below as a stored value of 7.0.
        slide(fatigue.findViewById(R.id.symptoms_slider_seek_bar), 70);
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_ENTRIES,
                Entry.COLUMNS.valuesAsStrings(), "type = ?", new String[]{"SymptomEntry"}, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            Entry entry = Entry.fromCursor(cursor);
            assertEquals(7.0, entry.getValue(), 0);
            // The entry's objective remote id must belong to Fatigue and not to another symptom.
            assertEquals(1, Host.count(HSContentProviderContract.URI_OBJECTIVES, "remote_id = ? AND name = ?",
                    String.valueOf(entry.getObjective_remote_id()), "Fatigue"));
        }
        // Two SymptomCards are left after this one was answered.
        assertEquals(2, Host.find(main.findViewById(R.id.cardsRecyclerView), SymptomCard.class).size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSymptomCardShownAgainAfterScrollingAwaySavesForItsOwnObjective() throws Exception {
        long userId = Host.signedInUser("scrolled@example.com");
        // Four medications at times 1 to 4 make the card list longer.
        for (int time = 1; time <= 4; time++) {
            Host.server().addMedication(userId, "Metformin", String.valueOf(time), "daily", null);
        }
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView cards = main.findViewById(R.id.cardsRecyclerView);
        // The symptom group is scrolled into view, out of it and back.
        int last = cards.getAdapter().getItemCount() - 1;
        for (int step = 0; step <= 2 * last; step++) {
            cards.scrollToPosition(Math.abs(last - step));
            // Lets the main looper run for 100 ms after each scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The Pain card is looked up only after the scrolling, among the views now shown.
        SymptomCard pain = Host.find(cards, SymptomCard.class).stream()
                .filter(card -> "Pain".contentEquals(((TextView) card.findViewById(R.id.symptomName)).getText())).findFirst().get();

        slide(pain.findViewById(R.id.symptoms_slider_seek_bar), 60);
        shadowOf(Looper.getMainLooper()).idle();
        // The subquery takes the objective id from Entries, so this passes only if the saved entry
        // belongs to Pain.
        assertEquals(1, Host.count(HSContentProviderContract.URI_OBJECTIVES, "remote_id = (SELECT objective_remote_id FROM Entries) AND name = ?", "Pain"));
    }

    @Test
    public void aMoodPickedOnTheMoodCardIsSavedWithItsComment() throws Exception {
        Host.signedInUser("mood@example.com");
        MainActivity main = Host.mainScreenWithCards();
        MoodCard mood = Host.find(main.findViewById(R.id.cardsRecyclerView), MoodCard.class).get(0);

        // Let go on the right: the positive moods.
        slide(mood.findViewById(R.id.symptoms_slider_seek_bar), 80);
        shadowOf(Looper.getMainLooper()).idle();
        // The mood dialog opened by the slide; its decor view holds the mood choices, the comment
        // field and the done button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.find(dialog, TextView.class).stream().filter(view -> "Calm".contentEquals(view.getText())).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.comment)).setText("slept well");
        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Mood and comment are saved as two entries: a MultipleChoiceEntry and a TextEntry holding
        // the comment.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ?", "MultipleChoiceEntry"));
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRIES, "type = ? AND text = ?", "TextEntry", "slept well"));
        String calm = answerId("Calm");
        // The entry's answer row carries Calm's remote id.
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRY_ANSWERS, "remote_id = ?", calm));
        // The mood card leaves the list once answered.
        assertEquals(0, Host.find(main.findViewById(R.id.cardsRecyclerView), MoodCard.class).size());

        // Uploaded, the chosen answer stays the one picked.
        assertTrue(Host.runRequestedSync());
        // After both entries read SYNCED, the answer row must still carry Calm's id.
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_ENTRIES, "status = ?", "SYNCED") == 2, 10000);
        assertEquals(1, Host.count(HSContentProviderContract.URI_ENTRY_ANSWERS, "remote_id = ?", calm));
    }

    /**
     * Returns the remote_id of the first answer with this text, as a string for use as a selection
     * argument.
     */
    private static String answerId(String text) {
        try (Cursor cursor = Host.app().getContentResolver().query(HSContentProviderContract.URI_ANSWERS,
                null, "answer_text = ?", new String[]{text}, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("remote_id"));
        }
    }

    @Test
    public void theProgressListGroupsTheDaysAnswersAndAFullDayIsCelebratedOnce() throws Exception {
        long userId = Host.signedInUser("progress@example.com");
        Host.server().addMedication(userId, "Metformin", "1", "daily", null);
        Host.server().addMedication(userId, "Lisinopril", "1", "daily", null);
        MainActivity main = Host.mainScreenWithCards();
        View cards = main.findViewById(R.id.cardsRecyclerView);
        // Taps taken on every medication card before the main looper runs.
        for (MedicationCard card : Host.find(cards, MedicationCard.class)) {
            card.findViewById(R.id.medication_card_taken).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking the slider header shows the progress list; the looper then runs for one second
        // before it is read.
        main.findViewById(R.id.symptoms_slider_header).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.findViewById(R.id.progressListView).findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (TextView text : Host.find(list, TextView.class)) {
            texts.add(text.getText().toString());
        }
        // One heading starting with Medication, with both medicine names listed.
        assertEquals(1, texts.stream().filter(text -> text.startsWith("Medication")).count());
        assertTrue(texts.contains("Metformin"));
        assertTrue(texts.contains("Lisinopril"));
        // Clicks the header again before the rest of the cards are answered.
        main.findViewById(R.id.symptoms_slider_header).performClick();

        // Everything else answered: the whole day is done, and that is told once.
        for (SymptomCard card : Host.find(cards, SymptomCard.class)) {
            // Each symptom slider is dragged to 20.
            slide(card.findViewById(R.id.symptoms_slider_seek_bar), 20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        MoodCard mood = Host.find(cards, MoodCard.class).get(0);
        // The mood slider dragged to 10 opens the mood dialog, where Sad is picked.
        slide(mood.findViewById(R.id.symptoms_slider_seek_bar), 10);
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Host.find(dialog, TextView.class).stream().filter(view -> "Sad".contentEquals(view.getText())).findFirst().get().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With every card answered, the latest dialog must be a ProgressCompleteDialog and the
        // progress text must read 100%.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressCompleteDialog);
        assertEquals("100%", ((TextView) main.findViewById(R.id.progressText)).getText().toString());
    }

    @Test
    public void aToolOpensItsPageAndInEditModeARemovedToolLeavesTheServer() throws Exception {
        long userId = Host.signedInUser("tools@example.com");
        MainActivity main = Host.mainScreenWithCards();
        RecyclerView tools = main.findViewById(R.id.toolsView).findViewById(R.id.recyclerView);

        // The last tile switches edit mode on; a tapped tool is removed once confirmed.
        tools.scrollToPosition(tools.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the scroll, the last child is the last tile.
        tools.getChildAt(tools.getChildCount() - 1).performClick();
        // Scrolls back to position 0 so the named tile is among the laid-out children.
        tools.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tile(tools, "Vitals Tracker").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> Host.server().getQuests(userId).size() == 3, 10000);
        Host.runUntil(() -> Host.count(HSContentProviderContract.URI_QUESTS, "title = ?", "Vitals Tracker") == 0, 10000);

        // Out of edit mode, a tool opens its page.
        tools.scrollToPosition(tools.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the last tile again leaves edit mode.
        tools.getChildAt(tools.getChildCount() - 1).performClick();
        tools.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        tile(tools, "Symptom Tracker").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = main.findViewById(R.id.webViewFrag);
        // The web view must load the app URL's activity/Symptom/ path.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Host.app().HS_URL_APP + "activity/Symptom/"));
    }

    /**
     * Searches only laid-out children, so the tile must be scrolled into view first.
     */
    private static View tile(RecyclerView tools, String name) {
        for (int i = 0; i < tools.getChildCount(); i++) {
            TextView toolName = tools.getChildAt(i).findViewById(R.id.toolName);
            if (name.contentEquals(toolName.getText())) {
                return tools.getChildAt(i);
            }
        }
        // No tile with this name is shown, so the test fails with the name as its message.
        throw new AssertionError(name);
    }

    /** A finger dragging the slider to the value and letting go. */
    private static void slide(View seekBar, int progress) {
        // Calls start and stop tracking around setProgress, the order a real drag gives, so code
        // that acts on letting go runs.
        SeekBar.OnSeekBarChangeListener listener = shadowOf((SeekBar) seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch((SeekBar) seekBar);
        ((SeekBar) seekBar).setProgress(progress);
        listener.onStopTrackingTouch((SeekBar) seekBar);
    }

    /**
     * Returns the first card whose name text matches.
     */
    private static MedicationCard card(List<MedicationCard> cards, String name) {
        for (MedicationCard card : cards) {
            if (name.contentEquals(((TextView) card.findViewById(R.id.medication_card_name)).getText())) {
                return card;
            }
        }
        // No card with this name, so the test fails with the name as its message.
        throw new AssertionError(name);
    }
}
