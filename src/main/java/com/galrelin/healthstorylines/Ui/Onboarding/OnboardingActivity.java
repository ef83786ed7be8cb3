/*
 * Full-screen onboarding flow of four pager pages: info, conditions, medications and user account.
 * The activity holds the data the pages collect: a CreateUserJSON filled through updateUserInfo
 * and updateConditions, and a medication list set by updateMedications. Both are saved to and
 * restored from instance state. It builds request objects from that data with makeCreateUserJSON
 * and makeMedicationQuestJSON. Each page shown is logged as an analytics event. Back steps to the
 * previous page until the first page, which exits.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationObjectiveJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationQuestJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Sync.Models.Json.ReminderList;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReportFragmentActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.Account.OnboardingUserAccountFragment;
import com.galrelin.healthstorylines.Ui.Onboarding.Condition.ConditionItem;
import com.galrelin.healthstorylines.Ui.Onboarding.Condition.OnboardingConditionFragment;
import com.galrelin.healthstorylines.Ui.Onboarding.Info.OnboardingInfoFragment;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.MedicationItem;
import com.galrelin.healthstorylines.Ui.Onboarding.Medication.OnboardingMedicationFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class OnboardingActivity extends AnalyticsReportFragmentActivity {
  private ViewPager viewPager;
  /**
   * Bundle keys under which the collected user data and medications survive recreation.
   */
  private static final String STATE_CREATE_USER_JSON = "STATE_CREATE_USER_JSON";
  private static final String STATE_MEDICATION_ITEMS = "STATE_MEDICATION_ITEMS";
  private CreateUserJSON createUserJSON = new CreateUserJSON();
  private ArrayList<MedicationItem> medicationItems = new ArrayList<MedicationItem>();
  private ProgressDialog dialog;

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    mReport.setBackButtonEventTag(getString(R.string.analytics_onboarding_back_button));
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    // Window features must be requested before setContentView, which follows.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_onboarding);
    viewPager = (ViewPager)findViewById(R.id.view_pager);
    viewPager.setAdapter(pagerAdapter);
    // A limit equal to the page count (4) keeps every page alive, so pages keep their state when
    // the user moves back and forth.
    viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        trackPage(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    dialog = new ProgressDialog(this);
    dialog.setCancelable(false);

    // The restored values replace the empty defaults created at construction.
    if(savedInstance != null) {
      createUserJSON = (CreateUserJSON)savedInstance.getSerializable(STATE_CREATE_USER_JSON);
      medicationItems = (ArrayList<MedicationItem>)savedInstance.getSerializable(STATE_MEDICATION_ITEMS);
    }

    // The first page is logged here because the listener only reports later page changes.
    trackPage(0);
  }

  public void trackPage(int position) {
    String page = getString(R.string.analytics_onboarding_page);
    // The analytics string is a format pattern filled with the page's name; the names array is
    // indexed by position, so it needs an entry for each of the 4 pages.
    String event = String.format(page, getPageName(position));
    trackEvent(event);
  }

  private String getPageName(int position) {
    String[] page_names = getResources().getStringArray(R.array.onboarding_page_names);
    return page_names[position];
  }

  public void trackEvent(String event) {
    mReport.logEvent(event);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putSerializable(STATE_CREATE_USER_JSON, createUserJSON);
    savedInstanceState.putSerializable(STATE_MEDICATION_ITEMS, medicationItems);
  }

  @Override
  public void onBackPressed() {
    // On the first page back leaves the activity; otherwise it is reported to analytics and moves
    // one page back.
    if(viewPager.getCurrentItem() == 0) {
      super.onBackPressed();
    } else {
      mReport.reportBack();
      viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }
  }

  public void next() {
    int current = viewPager.getCurrentItem();
    // Has no effect on the last page, index 3.
    if(current < pagerAdapter.getCount()-1) {
      viewPager.setCurrentItem(current+1);
    }
  }

  /**
   * Copies only gender, birth year and first name; any other fields already set are kept.
   */
  public void updateUserInfo(CreateUserJSON userInfo) {
    createUserJSON.gender = userInfo.gender;
    createUserJSON.birth_year = userInfo.birth_year;
    createUserJSON.first_name = userInfo.first_name;
  }

  /**
   * Replaces the whole groups list in the order the items were given.
   */
  public void updateConditions(List<ConditionItem> conditionItems) {
    LinkedList<ConditionJSON> groups = new LinkedList<ConditionJSON>();
    ConditionJSON conditionJSON;
    for (ConditionItem item : conditionItems) {
      conditionJSON = item.toJSON();
      groups.add(conditionJSON);
    }
    createUserJSON.groups = groups;
  }

  public void updateMedications(List<MedicationItem> medicationItems) {
    // Copies the list, so later changes to the caller's list do not affect it.
    this.medicationItems = new ArrayList<MedicationItem>(medicationItems);
  }

  public CreateUserJSON makeCreateUserJSON() {
    // Returns a clone rather than the held object.
    return (CreateUserJSON)createUserJSON.clone();
  }

  public ArrayList<MedicationItem> getMedications() {
    // Unlike makeCreateUserJSON, this returns the held list itself, so changes made by callers
    // show up here.
    return medicationItems;
  }

  /**
   * Builds a quest whose first objective is the add-medication objective, followed by one
   * objective per medication with consecutive orders. For example, order 1 with two medications
   * gives orders 1, 2 and 3.
   */
  public MedicationQuestJSON makeMedicationQuestJSON(long questId, long userId, long objectiveId, int order) {
    MedicationQuestJSON questJSON = new MedicationQuestJSON();
    questJSON.id = questId;
    List<MedicationObjectiveJSON> objectives = new ArrayList<MedicationObjectiveJSON>();

    MedicationObjectiveJSON addObjective = new MedicationObjectiveJSON();
    addObjective.type = getString(R.string.storylines_add_medication_objective);
    addObjective.id = objectiveId;
    // Post-increment: this objective takes the given order, and the next one takes order+1.
    addObjective.order = order++;
    objectives.add(addObjective);

    for (MedicationItem item: medicationItems) {
      MedicationJSON json = item.getMedicationJSON();
      // One note per medication, formatted with its display name and shared by all of its
      // reminders.
      String note = String.format(getString(R.string.onboarding_default_reminder_note), json.display_name);
      ReminderList reminderList = new ReminderList();
      List<Reminder> reminders = item.getReminders();
      for (Reminder r : reminders) {
        // Each reminder is rebuilt with this quest's id and the note; the item's own reminders are
        // left unchanged.
        Reminder reminder = new Reminder( r.getId(),  questId,  r.getObjectiveId(), note,
            r.getTime(),  true,  r.getRepeatType(),  r.getStartDate(),
            r.getEndDate(), r.getCategoryName(), r.getDayNumber(), r.getDisplayName());
        reminder.user_id = userId;
        // user_id and report_type are set after construction, as the constructor does not take
        // them.
        reminder.report_type = r.report_type;
        reminderList.add(reminder);
      }

      MedicationObjectiveJSON objective = new MedicationObjectiveJSON();
      // Medication objectives are sent without an id, while the add objective uses objectiveId.
      objective.id = null;
      objective.medication = json;
      objective.medication_id = json.id;
      objective.order = order++;
      objective.reminders = reminderList.toArray(new Reminder[reminderList.size()]);
      objective.type = getString(R.string.storylines_medication_objective);
      objectives.add(objective);
    }

    questJSON.objectives = objectives.toArray(new MedicationObjectiveJSON[objectives.size()]);
    return questJSON;
  }

  /**
   * Created during construction; its page count also sets the pager's offscreen limit in onCreate.
   */
  FragmentStatePagerAdapter pagerAdapter =  new FragmentStatePagerAdapter(getSupportFragmentManager()) {
    private static final int PAGES = 4;

    @Override
    public int getCount() {
      return PAGES;
    }

    @Override
    public Fragment getItem(int position) {
      if(position == 0) {
        // Position 3 and anything beyond falls through to the account page.
        return OnboardingInfoFragment.newInstance(25);
      } else if(position == 1) {
        return OnboardingConditionFragment.newInstance(50);
      } else if(position == 2) {
        return OnboardingMedicationFragment.newInstance(75);
      } else {
        return OnboardingUserAccountFragment.newInstance(100);
      }
    }
  };

  public void showLoading() {
    // The dialog is not cancelable, so every showLoading needs a matching hideLoading to dismiss
    // it.
    dialog.show();
  }

  public void hideLoading() {
    dialog.dismiss();
  }

}
