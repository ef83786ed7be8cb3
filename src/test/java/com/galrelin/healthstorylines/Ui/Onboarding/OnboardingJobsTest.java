/*
 * Robolectric tests for the onboarding flow. They cover the intro pages and their two buttons, and
 * the info page's checks on name and gender. They also cover searching a condition and a
 * medication on the server, and creating the account, including a refused second try with the same
 * email. Each OnboardingActivity test binds the spice service first, then works the ViewPager page
 * by page. searchAndPick handles the round trip through a search screen started for result.
 * createAccount submits the last page, waits for MainActivity and a session, and reads back the
 * Metformin 500 mg reminders the server holds.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Onboarding.Condition.ConditionAutoCompleteActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.Intro.IntroActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.MedicationAutoCompleteActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.MedicationIngredientDialog;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.MedicationItem;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.ReminderPickerDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @After
    public void tearDown() throws Exception {
        Host.stopServices();
    }

    @Test
    public void theIntroShowsItsPagesAndLeadsToSignUpOrSignIn() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro's pager is expected to hold three pages.
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
        intro.findViewById(R.id.signup).performClick();
        assertEquals(OnboardingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A fresh intro keeps the second button's started activity apart from the first one's.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        again.findViewById(R.id.already_have_account).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInfoPageAsksForANameAndAGenderBeforeGoingOn() {
        Host.bindSpiceService();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.view_pager);
        // Child 0 of the pager is the info page, and the test reads its views directly.
        View info = pages.getChildAt(0);

        // Continuing with nothing filled in shows both errors and keeps the pager on page 0.
        info.findViewById(R.id.continue_button).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.gender_error).getVisibility());
        assertEquals(0, pages.getCurrentItem());

        ((EditText) info.findViewById(R.id.first_name)).setText("Ann");
        ((RadioButton) info.findViewById(R.id.female)).setChecked(true);
        info.findViewById(R.id.continue_button).performClick();
        assertEquals(1, pages.getCurrentItem());
        // makeCreateUserJSON builds the request from the pages' current input, so it reflects the
        // name and gender set above.
        assertEquals("Ann", onboarding.makeCreateUserJSON().first_name);
        assertEquals("female", onboarding.makeCreateUserJSON().gender);
    }

    @Test
    @Config(shadows = WorkerThreadFilter.class)
    public void aConditionIsSearchedOnTheServerAndAddedWithItsYear() throws Exception {
        Host.bindSpiceService();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.view_pager);
        // Page 1, typed diab, waits for exactly two matches and takes the one at index 1.
        ConditionJSON picked = (ConditionJSON) searchAndPick(onboarding, pages, 1, ConditionAutoCompleteActivity.class, "diab", 2, 1);
        View conditions = pages.getChildAt(1);

        // The condition goes on with the year picked for it.
        Spinner year = conditions.findViewById(R.id.year_spinner);
        // Selects the item eleven places from the end, so with 50 items that is position 39. The
        // assertion below only needs the diagnosis date to start with whatever text that item
        // shows.
        year.setSelection(year.getAdapter().getCount() - 11);
        // Continue puts the condition into the user request, where groups.get(0) reads it back.
        conditions.findViewById(R.id.continue_button).performClick();
        ConditionJSON condition = onboarding.makeCreateUserJSON().groups.get(0);
        assertEquals("Diabetes type 2", picked.name);
        assertEquals(picked.name, condition.name);
        assertTrue(condition.date_of_diagnosis.startsWith((String) year.getSelectedItem()));
    }

    @Test
    @Config(shadows = WorkerThreadFilter.class)
    public void aMedicationIsSearchedOnTheServerAndGoesWithItsWeeklyReminders() throws Exception {
        Host.bindSpiceService();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.view_pager);
        // Page 2, typed metf, waits for exactly one match and takes it.
        searchAndPick(onboarding, pages, 2, MedicationAutoCompleteActivity.class, "metf", 1, 0);
        View medications = pages.getChildAt(2);

        // Reminders twice a week, on the days and at the times offered.
        ((Switch) medications.findViewById(R.id.reminder_switch)).setChecked(true);
        ((RadioGroup) medications.findViewById(R.id.interval_group)).check(R.id.weekly);
        ((Spinner) medications.findViewById(R.id.frequency_spinner)).setSelection(1);
        // Idling lets the switch, interval and frequency changes reach the weekly times list
        // before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Both reminders show, and each opens its picker.
        ListView weekly = medications.findViewById(R.id.weekly_times);
        assertEquals(2, weekly.getChildCount());
        // Clicking the row at position 1 must open a ReminderPickerDialog.
        weekly.performItemClick(weekly.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ReminderPickerDialog);
        // Cancelled so the next getLatestDialog check sees the ingredient dialog and not this one.
        ShadowDialog.getLatestDialog().cancel();
        // The ingredients show once the medication is added to the list.
        assertFalse(medications.findViewById(R.id.medication_info_section).isShown());
        // After add, a click on the info section must open the ingredient dialog.
        medications.findViewById(R.id.add).performClick();
        medications.findViewById(R.id.medication_info_section).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MedicationIngredientDialog);
        // Continue hands the medication and its reminders on, and idling lets that finish before
        // the account page is used.
        medications.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        JsonArray reminders = createAccount(onboarding, pages, "med@example.com");
        // Two reminders must reach the server, and the second is weekly with day_number 1.
        assertEquals(2, reminders.size());
        assertEquals("weekly", reminders.get(1).getAsJsonObject().get("repeat_type").getAsString());
        assertEquals(1, reminders.get(1).getAsJsonObject().get("day_number").getAsInt());
    }

    /**
     * Opens the page's search screen, types there as the user would until the server's matches
     * show, picks one and hands it back to the page; returns the pick.
     */
    private static Object searchAndPick(OnboardingActivity onboarding, ViewPager pages, int page, Class<? extends Activity> screen,
                                        String typed, int matches, int pick) throws Exception {
        // The page must be current and laid out, hence the idle, before its input field can be
        // clicked.
        pages.setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        pages.getChildAt(page).findViewById(R.id.input_text_field).performClick();
        // The click starts the search screen for result, and its intent is kept so the screen can
        // be built from it and the result routed back.
        ShadowActivity.IntentForResult search = shadowOf(onboarding).getNextStartedActivityForResult();
        Activity searchScreen = Robolectric.buildActivity(screen, search.intent).setup().get();
        ((EditText) searchScreen.findViewById(R.id.autocomplete_view)).setText(typed);
        ListView suggestions = searchScreen.findViewById(R.id.autocomplete_suggestions);
        // Waits until the adapter holds exactly the expected number of matches, so nothing is
        // picked from a partial list.
        Host.runUntil(() -> suggestions.getAdapter().getCount() == matches, 10000);
        // The item is read before the click, and it is what the caller compares against.
        Object picked = suggestions.getAdapter().getItem(pick);
        // A null view is passed, so the click goes by position and id only.
        suggestions.performItemClick(null, pick, pick);
        // The search screen's result intent is fed back to onboarding as RESULT_OK through the
        // shadow, as if the screen had returned.
        shadowOf(onboarding).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picked;
    }

    /** Creates the account on the last page; returns the reminders the server holds for Metformin. */
    private static JsonArray createAccount(OnboardingActivity onboarding, ViewPager pages, String email) throws Exception {
        // Child 3 of the pager is the account page.
        View account = pages.getChildAt(3);
        ((EditText) account.findViewById(R.id.email)).setText(email);
        ((EditText) account.findViewById(R.id.password)).setText("secret");
        account.findViewById(R.id.create_button).performClick();
        // Creation counts as done once MainActivity is the next started activity. peek leaves that
        // intent in place.
        Host.runUntil(() -> {
            Intent next = shadowOf(onboarding).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 10000);
        // Services requested meanwhile are started here, and the session wait below depends on
        // them.
        Host.startRequestedServices();
        Host.runUntil(() -> Host.app().hasSession(), 10000);
        // Walks every quest's objectives and returns the reminders of the first one named
        // Metformin 500 mg. Reaching the end without one fails the test.
        for (JsonElement quest : Host.server().getQuests(Host.app().getCurrentSession().getUser().getId())) {
            for (JsonElement objective : quest.getAsJsonObject().getAsJsonArray("objectives")) {
                if ("Metformin 500 mg".equals(objective.getAsJsonObject().get("name").getAsString())) {
                    return objective.getAsJsonObject().getAsJsonArray("reminders");
                }
            }
        }
        throw new AssertionError("no Metformin on the server");
    }

    @Test
    public void anAccountIsCreatedWithTheAnswersAndItsMedicationReminders() throws Exception {
        Host.bindSpiceService();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.view_pager);
        View info = pages.getChildAt(0);
        ((EditText) info.findViewById(R.id.first_name)).setText("Bea");
        ((RadioButton) info.findViewById(R.id.other)).setChecked(true);
        info.findViewById(R.id.continue_button).performClick();
        // The medication is built by hand here instead of searched, with id 1 and the display name
        // createAccount looks for.
        MedicationJSON metformin = new MedicationJSON();
        metformin.id = 1;
        metformin.name = "Metformin";
        metformin.display_name = "Metformin 500 mg";
        MedicationItem medication = new MedicationItem(metformin);
        // One daily reminder with time 900, which the assertion below expects the server to return
        // unchanged.
        medication.setReminders(Collections.singletonList(
                new Reminder(null, null, null, null, "900", null, "daily", null, null, null, null, null)));
        // Hands the list straight to the activity, skipping the medication page.
        onboarding.updateMedications(Collections.singletonList(medication));
        // Jumps to the account page, and idling lets it lay out before its views are read.
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        // The new account's session is found, and the account holds the medication with its reminder.
        JsonArray reminders = createAccount(onboarding, pages, "bea@example.com");
        assertEquals("Bea", Host.app().getCurrentSession().getUser().getFirst_name());
        assertEquals("900", reminders.get(0).getAsJsonObject().get("time").getAsString());

        // The same email again is refused, and said so on the page.
        OnboardingActivity second = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager secondPages = second.findViewById(R.id.view_pager);
        secondPages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        View secondAccount = secondPages.getChildAt(3);
        ((EditText) secondAccount.findViewById(R.id.email)).setText("bea@example.com");
        ((EditText) secondAccount.findViewById(R.id.password)).setText("secret");
        secondAccount.findViewById(R.id.create_button).performClick();
        TextView error = secondAccount.findViewById(R.id.error_email);
        // Robospice tries a refused request three more times, 2.5 s apart, before it fails.
        Host.runUntil(() -> error.getVisibility() == View.VISIBLE, 30000);
        // The email error shows the server's refusal text.
        assertEquals("has already been taken", error.getText().toString());
    }
}
