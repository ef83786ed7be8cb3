package com.galrelin.healthstorylines.Ui.Onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galrelin.healthstorylines.Host;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Onboarding.Intro.IntroActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.MedicationItem;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(3, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
        intro.findViewById(R.id.signup).performClick();
        assertEquals(OnboardingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        again.findViewById(R.id.already_have_account).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInfoPageAsksForANameAndAGenderBeforeGoingOn() {
        Host.bindSpiceService();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = onboarding.findViewById(R.id.view_pager);
        View info = pages.getChildAt(0);

        info.findViewById(R.id.continue_button).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.name_error).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.gender_error).getVisibility());
        assertEquals(0, pages.getCurrentItem());

        ((EditText) info.findViewById(R.id.first_name)).setText("Ann");
        ((RadioButton) info.findViewById(R.id.female)).setChecked(true);
        info.findViewById(R.id.continue_button).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Ann", onboarding.makeCreateUserJSON().first_name);
        assertEquals("female", onboarding.makeCreateUserJSON().gender);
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
        MedicationJSON metformin = new MedicationJSON();
        metformin.id = 1;
        metformin.name = "Metformin";
        metformin.display_name = "Metformin 500 mg";
        MedicationItem medication = new MedicationItem(metformin);
        medication.setReminders(Collections.singletonList(
                new Reminder(null, null, null, null, "900", null, "daily", null, null, null, null, null)));
        onboarding.updateMedications(Collections.singletonList(medication));
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();

        View account = pages.getChildAt(3);
        ((EditText) account.findViewById(R.id.email)).setText("bea@example.com");
        ((EditText) account.findViewById(R.id.password)).setText("secret");
        account.findViewById(R.id.create_button).performClick();
        Host.runUntil(() -> {
            Intent next = shadowOf(onboarding).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        }, 10000);

        // The new account's session is found, and the account holds the medication with its reminder.
        Host.startRequestedServices();
        Host.runUntil(() -> Host.app().hasSession(), 10000);
        assertEquals("Bea", Host.app().getCurrentSession().getUser().getFirst_name());
        String reminderTime = null;
        for (JsonElement quest : Host.server().getQuests(Host.app().getCurrentSession().getUser().getId())) {
            for (JsonElement objective : quest.getAsJsonObject().getAsJsonArray("objectives")) {
                if ("Metformin 500 mg".equals(objective.getAsJsonObject().get("name").getAsString())) {
                    reminderTime = objective.getAsJsonObject().getAsJsonArray("reminders").get(0).getAsJsonObject().get("time").getAsString();
                }
            }
        }
        assertEquals("900", reminderTime);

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
        Host.runUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals("has already been taken", error.getText().toString());
    }
}
