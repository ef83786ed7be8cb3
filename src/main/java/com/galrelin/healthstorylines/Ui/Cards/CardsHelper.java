/*
 * Static helpers that turn quests, objectives, reminders, entries and answers into the card list
 * shown for today and into per-quest progress summaries. Quests are picked by comparing titles
 * with string resources. Objectives are joined to quests and entries by remote id, and reminders
 * by objective id and a time-of-day integer. Dates arrive as ISO 8601 strings and are reduced to
 * that integer through parseDateString and toIntegerDateString, so entries, reminders and
 * measurements can be matched and sorted by time. A few view helpers, two content-provider queries
 * and a preferences reset complete the set; the only shared state is one constant.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.HSAPITools;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Cards.Progress.MedicationProgressItem;
import com.galrelin.healthstorylines.Ui.Cards.Progress.MedicationQuestProgress;
import com.galrelin.healthstorylines.Ui.Cards.Progress.ProgressItem;
import com.galrelin.healthstorylines.Ui.Cards.Progress.QuestProgress;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Medication.MedicationCardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Mood.MoodCardContainerItem;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds no instance state; every method is static and depends only on its arguments, the current
 * clock in the default time zone, and the given Context.
 */
public class CardsHelper {

    /**
     * Window of 1,800,000 ms used by getCardItems: a reminder whose time today is less than this
     * far ahead, or already past (a negative difference), opens an expanded medication card.
     */
    private final static long THIRTY_MINUTES_MILLISECONDS = 30 * 60 * 1000;

    /**
     * Accepts the reminder time as text; anything Integer.parseInt rejects, such as "abc" or an
     * empty string, yields null instead of an exception.
     */
    public static String getReminderDateString(String time) {
        String result = null;
        try {
            int reminderTimeInteger = Integer.parseInt(time);
            result = getReminderDateString(reminderTimeInteger);
        } catch(NumberFormatException e) { }
        return result;
    }

    /**
     * -1 is the sentinel for "no time" and returns null, as does any failure while parsing the
     * time.
     */
    public static String getReminderDateString(int time) {
        String result = null;

        if (time != -1) {
            DateTime dateTimeReminder;

            try {
                dateTimeReminder = HSAPITools.parseTime(String.valueOf(time));
            } catch (Exception e) {  // parsing the reminder time can fail
                return result;
            }

            DateTime dateTimeNow = DateTime.now(TimeZone.getDefault());

            // Only hour and minute are taken from the parsed reminder; the date comes from now, so
            // the result always falls on today, with seconds and nanoseconds set to zero.
            DateTime toReturnDateTime = new DateTime(dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay(), dateTimeReminder.getHour(), dateTimeReminder.getMinute(), 0, 0);

            Date toReturnDate = new Date(toReturnDateTime.getMilliseconds(TimeZone.getDefault()));

            // Converts the local wall-clock time to an instant and formats it in the same default
            // zone, so the string keeps the reminder's local hour and minute.
            result = ISO8601Utils.format(toReturnDate, true, TimeZone.getDefault());
        }

        return result;
    }

    /**
     * Returns null rather than throwing when the string cannot be parsed; the Calendar uses the
     * device's default zone and locale.
     */
    public static Calendar parseDateString(String dateString) {
        Calendar c;
        try {
            Date date = ISO8601Utils.parse(dateString);

            c = Calendar.getInstance();
            c.setTime(date);
        } catch (Exception e) {
            c = null;
        }

        return c;
    }

    //can return negative values.
    public static int toIntegerDateString(String dateString) {
        // An unparseable string returns -1, which every caller filters out with a time >= 0 check;
        // otherwise minute and hour, in that argument order, go to toTimeInteger.
        Calendar dateCalendar = parseDateString(dateString);

        if(dateCalendar == null) {
            return -1;
        }

        return HSAPITools.toTimeInteger(dateCalendar.get(Calendar.MINUTE), dateCalendar.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Keys are legacyGetTime values, so two reminders with the same time collapse to one entry and
     * the later one in the list wins.
     */
    public static Map<Integer, Reminder> getReminderTimeToReminder(List<Reminder> reminders) {
        Map<Integer, Reminder> reminderTimeToReminder = new HashMap<>();

        for(Reminder reminder : reminders) {
            reminderTimeToReminder.put(reminder.legacyGetTime(), reminder);
        }

        return reminderTimeToReminder;
    }

    /**
     * A null dateString returns null without touching the Context; otherwise the simple card time
     * format resource drives DialogHelper.formatDate.
     */
    public static String getFormattedTime(String dateString, Context context) {
        String tmpString = null;
        if(dateString != null) {
            String format = context.getString(R.string.card_time_format_simple);
            tmpString = DialogHelper.formatDate(dateString, format);
        }

        return tmpString;
    }

    /**
     * Splits 0..range into three equal bands; isRightToLeft swaps the skip and taken colours at
     * the ends, while the middle band is always the postpone colour.
     */
    public static int getColor(int value, int range, boolean isRightToLeft, Context context) {
        int color;
        float maxProgress = 3.0f;

        // Example with range 90: each band is 30, value 29 gives 0.97 and progress 0, value 45
        // gives 1, value 90 gives 3 and falls into the last branch. The cast truncates toward
        // zero, so -10 also gives 0 and only values at or below -30 reach the -1 colour.
        int progress = (int) (value / (range / maxProgress));

        if(progress == 0) {
            color = ContextCompat.getColor(context, !isRightToLeft ? R.color.medication_skip : R.color.medication_taken);
        } else if(progress == 1) {
            color = ContextCompat.getColor(context, R.color.medication_postpone);
        } else if(progress >= 2) {
            color= ContextCompat.getColor(context, !isRightToLeft ? R.color.medication_taken : R.color.medication_skip);
        } else {
            color = -1;
        }

        return color;
    }

    /**
     * A null reminder, or a non-daily one without a day number, is never for today.
     */
    public static boolean isReminderForToday(Reminder reminder) {
        boolean tmpBoolean = false;
        if(reminder != null) {
            if(reminder.isDailyReminder()) {
                tmpBoolean = true;
            } else if(reminder.getDayNumber() != null) {
                DateTime dateTimeNow = DateTime.now(TimeZone.getDefault());
                // Asking for the next occurrence from today's midnight means a reminder that fires
                // today is found even if its time has already passed.
                DateTime dateTimeMidnight = new DateTime(dateTimeNow.getYear(), dateTimeNow.getMonth(), dateTimeNow.getDay(), 0, 0, 0, 0);

                DateTime reminderTimeToday = reminder.getNextTime(dateTimeMidnight);

                // Only the day-of-month fields are compared.
                tmpBoolean = dateTimeNow.getDay() == reminderTimeToday.getDay();
            }
        }

        return tmpBoolean;
    }

    /**
     * Recursion enters only ViewGroup children, so plain leaf views keep their own visibility;
     * each group, the root included, is set after its descendants.
     */
    public static void setChildrenVisibility(View rootView, int visibility) {
        if(rootView instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                if(((ViewGroup) rootView).getChildAt(i) instanceof ViewGroup) {
                    setChildrenVisibility(((ViewGroup) rootView).getChildAt(i), visibility);
                }
            }
        }

        rootView.setVisibility(visibility);
    }

    /**
     * Builds the ordered card list for today: expanded medication cards for open times, then the
     * symptom, vital and mood cards, then collapsed medication cards for later times, then one
     * card for medications without reminders. If the medication quest has no objectives at all, an
     * empty medication card goes first. todayEntries is keyed by objective remote id and
     * reminderMap's values are the reminders considered.
     */
    public static List<CardContainerItem> getCardItems(List<Quest> filteredQuests, List<Objective> objectives, Map<Long, List<Entry>> todayEntries, Map<Long, Reminder> reminderMap, Map<Long, Answer> remoteIdToAnswers, Context context) {
        String medicationCategory = context.getString(R.string.medication_category);
        DateTime dateTime = DateTime.now(TimeZone.getDefault());
        DateTime dateTimeMidnight = new DateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0, 0);

        Map<Integer, List<Reminder>> timeReminderMap = new HashMap<>();
        Set<Integer> openTimes = new HashSet<>();

        for (Map.Entry<Long, Reminder> entry : reminderMap.entrySet()) {
            Reminder reminder = entry.getValue();
            // Computed before filtering because it is needed later to measure how far the reminder
            // is from now.
            DateTime reminderTimeToday = reminder.getNextTime(dateTimeMidnight);

            boolean dontShow = false;

            // A reminder is hidden when any of today's entries for its objective already carries
            // the same reminder time, meaning that slot has been answered; entries with a missing
            // or unparseable reminder time never hide anything.
            if(!todayEntries.isEmpty()) {
                if(todayEntries.containsKey(reminder.getObjectiveId())) {
                    List<Entry> matchingEntries = todayEntries.get(reminder.getObjectiveId());

                    for(Entry e : matchingEntries) {

                        String reminderTimeString = e.getReminder_time();
                        if(reminderTimeString != null) {
                            int time = toIntegerDateString(reminderTimeString);
                            if(time >= 0) {
                                if(time == reminder.legacyGetTime()) {
                                    dontShow = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Calling equals on the resource string keeps a null category name from throwing here;
            // only medication reminders due today are grouped.
            if(!dontShow && medicationCategory.equals(reminder.getCategoryName()) && isReminderForToday(reminder)) {
                int remindTime = reminder.legacyGetTime();
                // Groups reminders sharing one time so that one medication card covers every
                // medication due at that time.
                List<Reminder> relevantReminders = timeReminderMap.get(remindTime);
                if(relevantReminders == null) {
                    relevantReminders = new ArrayList<>();
                }

                relevantReminders.add(reminder);
                timeReminderMap.put(reminder.legacyGetTime(), relevantReminders);

                // Example: at 08:50 a 09:10 reminder is 20 minutes away and opens; a 12:00
                // reminder is 190 minutes away and stays closed; a 07:00 reminder gives a negative
                // value and also opens.
                long timeUntilRemindTime = reminderTimeToday.getMilliseconds(TimeZone.getDefault()) - dateTime.getMilliseconds(TimeZone.getDefault());
                if(timeUntilRemindTime < THIRTY_MINUTES_MILLISECONDS) {
                    openTimes.add(reminder.legacyGetTime());
                }
            }
        }

        Map<Long, Objective> remoteIdToObjective = CardsHelper.getObjectiveRemoteIdToObjective(objectives);

        // Copied out of the HashSet and sorted so open cards appear earliest time first.
        List<Integer> sortedOpenTimes = new ArrayList<>(openTimes);
        Collections.sort(sortedOpenTimes);

        List<CardContainerItem> itemsToReturn = new ArrayList<>();

        String cardsMedicationQuest = context.getString(R.string.cards_medication_quest);

        // inject medication card
        Quest medicationQuest = CardsHelper.getQuestByTitle(cardsMedicationQuest, filteredQuests);
        for(Integer i : sortedOpenTimes) {
            List<Reminder> reminders = timeReminderMap.get(i);

            MedicationCardContainerItem container = new MedicationCardContainerItem();
            container.setMedicationTime(i);
            container.setExpanded(true);

            // Without the medication quest no medication card is built at all.
            if(medicationQuest != null) {
                container.setQuest(medicationQuest);

                for(Reminder reminder : reminders) {
                    Objective correspondingObjective = remoteIdToObjective.get(reminder.getObjectiveId());
                    // Reminders whose objective is not in the objectives list are dropped, and a
                    // card that ends up with no objectives is not added.
                    if(correspondingObjective != null) {
                        container.addObjective(correspondingObjective);
                        container.addReminder(reminder);
                    }
                }

                if(container.getObjectiveCount() > 0) {
                    itemsToReturn.add(container);
                }
            }
        }

        // inject symptom card
        Quest symptomQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_symptom_quest), filteredQuests);
        if(symptomQuest != null) {
            CardContainerItem container = new CardContainerItem();
            container.setCardContainerItemType(CardContainerItem.CardContainerItemType.Symptom);
            container.setQuest(symptomQuest);

            // The symptom card is added even when it gets no objectives.
            List<Objective> objectivesOfQuest = getMatchingObjectives(objectives, symptomQuest);

            // A quest whose only objective is a slider leaves the card with no objectives
            // attached; in every other case all the quest's objectives are added.
            if(objectivesOfQuest.size() == 1 && objectivesOfQuest.get(0).getType().equals(context.getString(R.string.storylines_slider_objective))) {
            } else {
                for(Objective objective : objectivesOfQuest) {
                    // The card collapses as soon as any of its objectives has an entry today; once
                    // collapsed it stays so.
                    if(todayEntries.containsKey(objective.getRemote_id())) {
                        if(container.isExpanded()) {
                            container.setExpanded(false);
                        }
                    }
                    container.addObjective(objective);
                }
            }

            itemsToReturn.add(container);
        }

        //inject vital card
        Quest vitalQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_vitals_quest), filteredQuests);
        // The vital card is always added when the quest exists, whatever its objective count.
        if(vitalQuest != null) {
            CardContainerItem container = new CardContainerItem();
            container.setCardContainerItemType(CardContainerItem.CardContainerItemType.Vital);
            container.setQuest(vitalQuest);

            for(Objective objective : getMatchingObjectives(objectives, vitalQuest)) {
                container.addObjective(objective);
            }

            itemsToReturn.add(container);
        }

        //inject mood card
        Quest moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_mood_quest), filteredQuests);
        // The mood quest may be stored under either of two titles; the first one found is used.
        if(moodQuest == null) {
            moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_moods_quest), filteredQuests);
        }

        if(moodQuest != null) {
            MoodCardContainerItem container = new MoodCardContainerItem();
            container.setQuest(moodQuest);

            List<Objective> moodObjectives = CardsHelper.getMatchingObjectives(objectives, moodQuest);
            if(!moodObjectives.isEmpty()) {
                for (Objective objective : moodObjectives) {
                    // Only the first multiple-choice objective is taken; it carries the answers
                    // and collapses the card if it already has an entry today.
                    if(objective.getType().equals(context.getResources().getString(R.string.storylines_multiple_choice_objective))) {
                        if (todayEntries.containsKey(objective.getRemote_id())) {
                            if (container.isExpanded()) {
                                container.setExpanded(false);
                            }
                        }

                        addMoodAnswers(objective, container, remoteIdToAnswers);
                        container.addObjective(objective);
                        break;
                    }
                }

                // Likewise only the first text objective is added, after the multiple-choice one,
                // so the card holds at most two objectives.
                for(Objective objective : moodObjectives) {
                    if(objective.getType().equals(context.getResources().getString(R.string.storylines_text_objective))) {
                        container.addObjective(objective);
                        break;
                    }
                }
            }

            // A mood quest with neither objective type produces no card.
            if(container.getObjectiveCount() > 0) {
                itemsToReturn.add(container);
            }
        }

        //inject rest of medication card
        List<Integer> normalTimes = new ArrayList<>(timeReminderMap.keySet());
        Collections.sort(normalTimes);

        // i is an Integer, so this calls List.remove(Object) and removes the value; an int would
        // remove by index.
        for(Integer i : openTimes) {
            normalTimes.remove(i);
        }

        for(Integer i : normalTimes) {
            List<Reminder> reminders = timeReminderMap.get(i);

            MedicationCardContainerItem container = new MedicationCardContainerItem();
            container.setMedicationTime(i);
            // Later times start collapsed, unlike the open times above.
            container.setExpanded(false);

            if(medicationQuest != null) {
                container.setQuest(medicationQuest);

                for(Reminder reminder : reminders) {
                    Objective correspondingObjective = remoteIdToObjective.get(reminder.getObjectiveId());
                    if(correspondingObjective != null) {
                        container.addObjective(correspondingObjective);
                        container.addReminder(reminder);
                    }
                }

                if(container.getObjectiveCount() > 0) {
                    itemsToReturn.add(container);
                }
            }
        }

        //inject card for medications that does not have any reminders
        List<Objective> allMeds = new ArrayList<>();
        // Collects medication objectives that no reminder in reminderMap points to, whatever the
        // reminder's category.
        for(Objective o : objectives) {
            if(o.getType().equals(context.getString(R.string.storylines_medication_objective))) {
                if(!objectiveHasReminder(o, reminderMap)) {
                    allMeds.add(o);
                }
            }
        }

        Map<Long, List<Reminder>> medIdToReminders = new HashMap<>();
        for(Reminder reminder : reminderMap.values()) {
            // Indexes medication-category reminders by objective id for a second exclusion pass
            // below.
            if(reminder.getCategoryName().equals(medicationCategory)) {
                List<Reminder> reminders = medIdToReminders.get(reminder.getObjectiveId());
                if(reminders == null) {
                    reminders = new ArrayList<>();
                    medIdToReminders.put(reminder.getObjectiveId(), reminders);
                }

                reminders.add(reminder);
            }
        }

        List<Objective> objectivesWithNoReminders = new ArrayList<>();
        for(Objective o : allMeds) {
            if(!medIdToReminders.containsKey(o.getRemote_id())) {
                objectivesWithNoReminders.add(o);
            }
        }

        if(!objectivesWithNoReminders.isEmpty()) {
            MedicationCardContainerItem container = new MedicationCardContainerItem();
            // Time -1 marks the card that gathers medications without a reminder time.
            container.setMedicationTime(-1);
            container.setExpanded(true);

            Quest quest =  CardsHelper.getQuestByTitle(context.getString(R.string.cards_medication_quest), filteredQuests);
            if(quest != null) {
                container.setQuest(quest);

                for(Objective objective : objectivesWithNoReminders) {
                    container.addObjective(objective);
                }

                if(container.getObjectiveCount() > 0) {
                    itemsToReturn.add(container);
                }
            }
        }

        //add an empty medication card when the medication quest has no objectives
        List<Objective> list = getMatchingObjectives(objectives, medicationQuest);
        if(list.isEmpty()) {
            if (medicationQuest != null) {
                MedicationCardContainerItem container = new MedicationCardContainerItem();
                container.setMedicationTime(-1);
                container.setExpanded(true);
                container.setQuest(medicationQuest);
                // Inserted at index 0 so it is shown before every other card.
                itemsToReturn.add(0, container);
            }
        }

        return itemsToReturn;
    }

    /**
     * Returns true as soon as any reminder names this objective; a null objective or map, null
     * keys and null reminders never count.
     */
    private static boolean objectiveHasReminder(Objective o, Map<Long, Reminder> reminders) {
        boolean tmpBoolean = false;

        if(o != null && reminders != null) {
            Set<Long> reminderIds = reminders.keySet();


            for (Long id : reminderIds) {
                if(id != null) {
                    Reminder r = reminders.get(id);
                    if(r != null) {
                        Long objectiveRemoteId = r.getObjectiveId();
                        long remoteId = o.getRemote_id();
                        // equals boxes remoteId and compares by value, which == on two Long
                        // objects would not.
                        if (objectiveRemoteId != null && objectiveRemoteId.equals(remoteId)) {
                            return true;
                        }
                    }
                }
            }

            return tmpBoolean;
        }

        return tmpBoolean;
    }

    /**
     * Every answer in the map is added, each tagged with the objective's local and remote id; the
     * map itself is not filtered by objective.
     */
    public static void addMoodAnswers(Objective objective, MoodCardContainerItem container, Map<Long, Answer> remoteIdToAnswers) {
        Collection<Answer> answers = remoteIdToAnswers.values();
        for(Answer a : answers) {
            container.addAnswer(a, objective.getId(), objective.getRemote_id());
        }
    }

    /**
     * groups the entries into progress items per quest
     * @return returns a list of quest progresses that have corresponding entries
     */
    public static List<QuestProgress> groupEntries(List<Quest> questList, Map<Long, List<Entry>> questRemoteIdToEntries, List<Objective> objectiveList, Map<Long, Reminder> reminders, Context context) {
        // questRemoteIdToEntries is keyed by quest remote id. Summaries come in the order
        // medication, symptom, mood; vital entries are not summarised here.
        List<QuestProgress> summaries = new ArrayList<>();

        // Entries whose objective is not in objectiveList are dropped in every branch below.
        Map<Long, Objective> remoteIdToObjective = getObjectiveRemoteIdToObjective(objectiveList);

        Set<Long> questIdsWithEntries = questRemoteIdToEntries.keySet();

        //handle medication quests
        Quest medicationQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_medication_quest), questList);
        if(medicationQuest != null) {
            if(questIdsWithEntries.contains(medicationQuest.getRemote_id())) {
                List<Entry> entries = questRemoteIdToEntries.get(medicationQuest.getRemote_id());
                // Medication entries are split into one summary per reminder time instead of a
                // single quest summary.
                List<MedicationQuestProgress> medicationSummaries = sortMedicationEntries(entries, medicationQuest, reminders, remoteIdToObjective);
                if(!medicationSummaries.isEmpty()) {
                    for (MedicationQuestProgress s1 : medicationSummaries) {
                        summaries.add(s1);
                    }
                }
            }
        }

        //handle symptom quests
        Quest symptomQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_symptom_quest), questList);
        if(symptomQuest != null) {
            if(questIdsWithEntries.contains(symptomQuest.getRemote_id())) {
                QuestProgress summary = new QuestProgress();
                summary.setQuest(symptomQuest);

                List<Entry> entries = questRemoteIdToEntries.get(symptomQuest.getRemote_id());

                for(Entry entry : entries) {
                    ProgressItem item = new ProgressItem();
                    item.setEntry(entry);

                    if(remoteIdToObjective.containsKey(entry.getObjective_remote_id())) {
                        item.setObjective(remoteIdToObjective.get(entry.getObjective_remote_id()));
                        summary.addProgressItem(item);
                    }
                }

                if(summary.getCount() > 0) {
                    summaries.add(summary);
                }
            }
        }

        Quest moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_mood_quest), questList);
        // Same two-title fallback as in getCardItems.
        if(moodQuest == null) {
            moodQuest = CardsHelper.getQuestByTitle(context.getString(R.string.cards_moods_quest), questList);
        }

        if(moodQuest != null) {
            if(questIdsWithEntries.contains(moodQuest.getRemote_id())) {
                QuestProgress summary = new QuestProgress();
                summary.setQuest(moodQuest);

                List<Entry> entries = questRemoteIdToEntries.get(moodQuest.getRemote_id());

                for(Entry entry : entries) {
                    // Only multiple-choice entries count toward mood progress; text entries are
                    // skipped.
                    if(entry.getType().equals(context.getString(R.string.cards_multiple_choice_entry))) {
                        ProgressItem item = new ProgressItem();
                        item.setEntry(entry);

                        if(remoteIdToObjective.containsKey(entry.getObjective_remote_id())) {
                            item.setObjective(remoteIdToObjective.get(entry.getObjective_remote_id()));
                            summary.addProgressItem(item);
                        }
                    }
                }

                if(summary.getCount() > 0) {
                    summaries.add(summary);
                }
            }
        }

        return summaries;
    }

    /**
     * Buckets medication entries by time of day and returns one progress summary per bucket.
     * Entries with a parseable reminder time go to that time; entries without one are spread over
     * their objective's reminders, or to bucket -1 when the objective has none. The reminders map
     * must be keyed by reminder id, because the merge loops look reminders up by getId.
     */
    public static List<MedicationQuestProgress> sortMedicationEntries(List<Entry> medicationEntries, Quest medicationQuest, Map<Long, Reminder> reminders, Map<Long, Objective> remoteIdToObjective) {
        Map<Integer, List<Entry>> entriesSortedByTime = new HashMap<>();
        Map<Long, List<Reminder>> objectiveIdToReminders = new HashMap<>();

        // Uses every reminder in the map regardless of category.
        for(Reminder reminder : reminders.values()) {
            List<Reminder> reminderList = objectiveIdToReminders.get(reminder.getObjectiveId());
            if(reminderList == null) {
                reminderList = new ArrayList<>();
                objectiveIdToReminders.put(reminder.getObjectiveId(), reminderList);
            }
            reminderList.add(reminder);
        }

        List<Entry> noReminders = new ArrayList<>();
        List<Entry> entriesWithReminderTime = new ArrayList<>();

        for(Entry e : medicationEntries) {
            if(e.getReminder_time() == null) {
                noReminders.add(e);
            } else {
                entriesWithReminderTime.add(e);
            }
        }

        Map<Long, List<Entry>> reminderEntries = new HashMap<>();

        for(Entry entry : entriesWithReminderTime) {
            int time = toIntegerDateString(entry.getReminder_time());
            // Entries whose reminder time cannot be parsed are dropped entirely.
            if(time >= 0) {
                List<Reminder> reminderList = objectiveIdToReminders.get(entry.getObjective_remote_id());
                if(reminderList == null) {
                    List<Entry> entries = entriesSortedByTime.get(time);

                    if(entries == null) {
                        entries = new ArrayList<>();
                        entriesSortedByTime.put(time, entries);
                    }

                    entries.add(entry);
                } else {
                    // A time matching one of the objective's reminders is staged under that
                    // reminder's id and merged later; any other time, or an objective with no
                    // reminders, is bucketed by the entry's own time.
                    Map<Integer, Reminder> reminderMap = CardsHelper.getReminderTimeToReminder(reminderList);
                    if (reminderMap.containsKey(time)) {
                        Reminder reminder = reminderMap.get(time);
                        List<Entry> entryList = reminderEntries.get(reminder.getId());
                        if(entryList == null) {
                            entryList = new ArrayList<>();
                            reminderEntries.put(reminder.getId(), entryList);
                        }

                        entryList.add(entry);
                    } else {
                        List<Entry> entries = entriesSortedByTime.get(time);

                        if (entries == null) {
                            entries = new ArrayList<>();
                            entriesSortedByTime.put(time, entries);
                        }

                        entries.add(entry);
                    }
                }
            }
        }

        Map<Long, List<Entry>> noReminderTimeEntries = new HashMap<>();

        for(Entry entry: noReminders) {
            List<Reminder> reminderList = objectiveIdToReminders.get(entry.getObjective_remote_id());

            if(reminderList == null) {
                List<Entry> entries = entriesSortedByTime.get(-1);

                if(entries == null) {
                    entries = new ArrayList<>();
                    entriesSortedByTime.put(-1, entries);
                }

                entries.add(entry);
            } else {
                // Lists in objectiveIdToReminders are only created together with an add, so a
                // present list is never empty and the size checks cover every case.
                if(reminderList.size() > 1) {
                    Map<Integer, Reminder> reminderMap = CardsHelper.getReminderTimeToReminder(reminderList);

                    List<Integer> rTimeIntegers = new ArrayList<>(reminderMap.keySet());
                    Collections.sort(rTimeIntegers);

                    int min = 0;
                    int minTime = -1;

                    // pick the reminder time that has the fewest entries so far
                    for(Integer time : rTimeIntegers) {
                        Reminder reminder = reminderMap.get(time);
                        List<Entry> entries = noReminderTimeEntries.get(reminder.getId());

                        if(entries == null) {
                            if(minTime == -1 ) {
                                minTime = time;
                                min = 0;
                            } else {
                                if(min > 0) {
                                    minTime = time;
                                    min = 0;
                                }
                            }

                            continue;
                        }

                        if(minTime == -1) {
                            minTime = time;
                            min = entries.size();
                        } else {
                            if(min > entries.size()) {
                                minTime = time;
                                min = entries.size();
                            }
                        }
                    }

                    // Reminders sharing a time collapse in reminderMap, so the chosen reminder is
                    // the last one with that time.
                    Reminder reminder = reminderMap.get(minTime);

                    List<Entry> entries = noReminderTimeEntries.get(reminder.getId());

                    if(entries == null) {
                        entries = new ArrayList<>();
                        noReminderTimeEntries.put(reminder.getId(), entries);
                    }

                    entries.add(entry);

                } else if(reminderList.size() == 1) {

                    List<Entry> entries = noReminderTimeEntries.get(reminderList.get(0).getId());

                    if(entries == null) {
                        entries = new ArrayList<>();
                        noReminderTimeEntries.put(reminderList.get(0).getId(), entries);
                    }

                    entries.add(entry);
                }
            }
        }

        for(Long reminderId : reminderEntries.keySet()) {
            // Merges staged entries into the bucket for their reminder's time; for the timed
            // entries this is the same time they were matched on.
            Reminder reminder = reminders.get(reminderId);
            int time = reminder.legacyGetTime();
            List<Entry> entries = reminderEntries.get(reminderId);
            if(entries != null) {
                List<Entry> entriesToAddTo = entriesSortedByTime.get(time);
                if(entriesToAddTo == null) {
                    entriesToAddTo = new ArrayList<>();
                    entriesSortedByTime.put(time, entriesToAddTo);
                }

                for(Entry e1 : entries) {
                    entriesToAddTo.add(e1);
                }
            }
        }

        for(Long reminderId : noReminderTimeEntries.keySet()) {
            // Untimed entries join the bucket of their assigned reminder's time, alongside entries
            // that recorded that time.
            Reminder reminder = reminders.get(reminderId);
            int time = reminder.legacyGetTime();
            List<Entry> entries = noReminderTimeEntries.get(reminderId);
            if(entries != null) {
                List<Entry> entriesToAddTo = entriesSortedByTime.get(time);
                if(entriesToAddTo == null) {
                    entriesToAddTo = new ArrayList<>();
                    entriesSortedByTime.put(time, entriesToAddTo);
                }

                for(Entry e1 : entries) {
                    entriesToAddTo.add(e1);
                }
            }
        }

        List<MedicationQuestProgress> summaries = new ArrayList<>();
        // Summaries come out in HashMap iteration order, not sorted by time; empty buckets, where
        // no entry's objective is known, are skipped.
        for(Integer time : entriesSortedByTime.keySet()) {
            MedicationQuestProgress summary = new MedicationQuestProgress();
            summary.setQuest(medicationQuest);
            summary.setMedicationTime(time);

            List<Entry> entries = entriesSortedByTime.get(time);

            for(Entry entry : entries) {
                long objectiveId = entry.getObjective_remote_id();
                if(remoteIdToObjective.containsKey(objectiveId)) {
                    MedicationProgressItem item = new MedicationProgressItem();
                    item.setReminderTime(time);
                    item.setEntry(entry);
                    item.setObjective(remoteIdToObjective.get(objectiveId));
                    summary.addProgressItem(item);
                }
            }

            if(summary.getCount() > 0) {
                summaries.add(summary);
            }
        }

        return summaries;
    }

    /**
     * Modifies each summary in place and returns the same list.
     */
    public static List<QuestProgress> addTimestamp(Map<Long, Response> responses, List<QuestProgress> summaries) {
        for(QuestProgress summary : summaries) {
            summary.setProgressItems(addMeasured_atField(responses, summary.getProgressItems()));
        }

        return summaries;
    }

    /**
     * Stamps each item with its response's measured_at and returns the items sorted by that time
     * of day. Items without a response, or whose measured_at cannot be parsed, are left out of the
     * result, though the latter are still stamped. Items with equal times keep their input order.
     */
    public static List<ProgressItem> addMeasured_atField(Map<Long, Response> responseMap, List<ProgressItem> progressItems) {
        Map<Integer, List<ProgressItem>> entryMap = new HashMap<>();

        for(ProgressItem progressItem : progressItems) {
            if(responseMap.containsKey(progressItem.getEntry().getResponse_id())) {
                progressItem.setMeasured_at(responseMap.get(progressItem.getEntry().getResponse_id()).getMeasured_at());
                int time = toIntegerDateString(responseMap.get(progressItem.getEntry().getResponse_id()).getMeasured_at());
                if(time >= 0) {
                    List<ProgressItem> entries = entryMap.get(time);
                    if(entries == null) {
                        entries = new ArrayList<>();
                        entryMap.put(time, entries);
                    }

                    entries.add(progressItem);
                }
            }
        }

        List<Integer> times = new ArrayList<>(entryMap.keySet());
        List<ProgressItem> itemsToReturn = new ArrayList<>();

        Collections.sort(times);

        for(Integer i : times) {
            List<ProgressItem> entries = entryMap.get(i);
            itemsToReturn.addAll(entries);
        }

        return itemsToReturn;
    }

    /**
     * Copies the map and drops an entry only when an equal entry is already kept under its
     * objective id and it was not created today. Entries that are null or whose created_at is
     * missing or unparseable are always dropped. The lookup uses the entry's objective id while
     * insertion uses the map key, so the duplicate check works when the map is keyed by objective
     * remote id.
     */
    public static Map<Long, List<Entry>> removeUnSyncEntries(Map<Long, List<Entry>> entries) {
        int count = 0;
        Map<Long, List<Entry>> returnMap = new HashMap<>();
        Set<Long> remoteIdsWithEntries = entries.keySet();

        for (Long remoteId : remoteIdsWithEntries) {
            List<Entry> entryList = entries.get(remoteId);
            for(Entry entry : entryList) {
                if(entry != null) {
                    String creationDate = entry.getCreated_at();
                    if(creationDate != null) {
                        Calendar createdAt = parseDateString(creationDate);
                        if(createdAt != null) {
                            // Today is judged by day of month alone, compared with the current day
                            // in the default zone.
                            int createdAtDay = createdAt.get(Calendar.DATE);

                            int todaysDay = DateTime.now(TimeZone.getDefault()).getDay();

                            if(containsEntry(returnMap.get(entry.getObjective_remote_id()), entry) && createdAtDay != todaysDay) {
                                count++;
                            } else {
                                List<Entry> list = returnMap.get(remoteId);

                                if(list == null) {
                                    list = new ArrayList<>();
                                    returnMap.put(remoteId, list);
                                }

                                list.add(entry);
                            }
                        }
                    }
                }
            }
        }

        return returnMap;
    }

    /**
     * Membership uses Entry.equals; a null list counts as not containing it.
     */
    public static boolean containsEntry(List<Entry> entries, Entry entry) {
        if(entries == null) {
            return false;
        }

        return entries.contains(entry);
    }

    /**
     * Returns null when the query yields no cursor, and an empty list when the table is empty, so
     * callers must handle both.
     */
    public static List<Quest> loadQuests(Context context) {
        List<Quest> tmpArray = new ArrayList<>();
        List<Quest> toReturn = null;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(HSContentProviderContract.URI_QUESTS, null, null, null, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                Quest q = Quest.fromCursor(cursor);
                tmpArray.add(q);
            }

            cursor.close();
            toReturn = tmpArray;
        }

        return toReturn;
    }

    /**
     * A null quest matches nothing and yields an empty list; getCardItems relies on this for a
     * missing medication quest.
     */
    public static List<Objective> getMatchingObjectives(List<Objective> objectiveList, Quest quest) {
        List<Objective> arrayList = new ArrayList<>();

        for(Objective objective : objectiveList) {
            if(quest != null && quest.getRemote_id() == objective.getQuest_remote_id()) {
                arrayList.add(objective);
            }
        }

        return arrayList;
    }

    /**
     * Quests sharing a remote id collapse, the last one in the list winning.
     */
    public static Map<Long, Quest> getQuestRemoteIdToQuest(List<Quest> questList) {
        Map<Long, Quest> map = new HashMap<>();

        for(Quest quest : questList) {
            map.put(quest.getRemote_id(), quest);
        }

        return map;
    }

    /**
     * A null list yields an empty map; duplicate remote ids keep the last objective.
     */
    public static Map<Long, Objective> getObjectiveRemoteIdToObjective(List<Objective> objectives) {
        Map<Long, Objective> returnMap = new HashMap<>();

        if(objectives != null) {
            for (Objective objective : objectives) {
                returnMap.put(objective.getRemote_id(), objective);
            }
        }

        return returnMap;
    }

    /**
     * Keeps quests whose title is in the supported_card_types resource array, in input order; the
     * contains check skips a quest already kept.
     */
    public static List<Quest> getFilteredQuests(List<Quest> quests, Context context) {
        List<Quest> questList = new ArrayList<>();
        String[] supportedTypes = context.getResources().getStringArray(R.array.supported_card_types);

        for(Quest q : quests) {
            if(questList.contains(q)) {
                continue;
            }

            for(String title : supportedTypes) {
                if(q.getTitle().equals(title)) {
                    questList.add(q);
                }
            }
        }

        return questList;
    }

    /**
     * Regroups entries from objective id to quest remote id, keeping only objectives in
     * objectiveList whose quest is in questList.
     */
    public static Map<Long, List<Entry>> getFilteredQuestIdToEntries(Map<Long, List<Entry>> objectiveIdToEntries, List<Objective> objectiveList, List<Quest> questList) {
        Map<Long, Objective> remoteIdToObjective = CardsHelper.getObjectiveRemoteIdToObjective(objectiveList);
        Map<Long, Quest> remoteIdToQuest = CardsHelper.getQuestRemoteIdToQuest(questList);

        Set<Long> objectiveIds = remoteIdToObjective.keySet();

        Map<Long, List<Entry>> questIdToEntries = new HashMap<>();

        for(long objectiveId: objectiveIds) {
            long questRemoteIdFromObjective = remoteIdToObjective.get(objectiveId).getQuest_remote_id();

            if(objectiveIdToEntries.containsKey(objectiveId) && remoteIdToQuest.containsKey( questRemoteIdFromObjective)) {
                if(questIdToEntries.containsKey(questRemoteIdFromObjective)) {
                    List<Entry> entries = questIdToEntries.get(questRemoteIdFromObjective);
                    List<Entry> entriesToAdd = objectiveIdToEntries.get(objectiveId);
                    for(Entry entry :  entriesToAdd) {
                        entries.add(entry);
                    }
                } else {
                    // The first objective's list is stored without copying, so entries appended
                    // later for the same quest also appear in that list inside
                    // objectiveIdToEntries.
                    questIdToEntries.put(questRemoteIdFromObjective, objectiveIdToEntries.get(objectiveId));
                }
            }
        }

        return questIdToEntries;
    }

    /**
     * Returns the first quest with an exactly equal title, or null.
     */
    public static Quest getQuestByTitle(String title, List<Quest> list) {
        for(Quest q : list) {
            if(q.getTitle().equals(title)) {
                return q;
            }
        }

        return null;
    }

    /**
     * Returns the first objective of that type, or null.
     */
    public static Objective getObjectiveByType(List<Objective> objectiveList, String type) {
        for(Objective objective : objectiveList) {
            if(objective.getType().equals(type)) {
                return objective;
            }
        }

        return null;
    }

    /**
     * moodQuest must not be null; returns the first multiple-choice objective belonging to it, or
     * null.
     */
    public static Objective getMoodObjective(List<Objective> objectiveList, Quest moodQuest, Context context) {
        for(Objective objective : objectiveList) {
            if(objective.getType().equals(context.getString(R.string.storylines_multiple_choice_objective))
                    && objective.getQuest_remote_id() == moodQuest.getRemote_id()) {
                return objective;
            }
        }

        return null;
    }

    public static Map<Long, Answer> getMoodAnswers(long moodObjectiveRemoteId, Context context) {
        Map<Long, Answer> remoteIdToAnswer = new HashMap<>();

        ContentResolver resolver = context.getContentResolver();

        // The id is passed as a bound selection argument rather than concatenated into the
        // selection.
        String[] args = new String[] {String.valueOf(moodObjectiveRemoteId)};
        String selection = "objective_remote_id = ?";

        Cursor cursor = resolver.query(HSContentProviderContract.URI_ANSWERS, null, selection, args, null);
        if(cursor != null) {
            while(cursor.moveToNext()) {
                Answer answer = Answer.fromCursor(cursor);
                // Answers sharing a remote id collapse to the last row read; a null cursor gives
                // an empty map.
                remoteIdToAnswer.put(answer.getRemote_id(), answer);
            }

            cursor.close();
        }

        return remoteIdToAnswer;
    }

    /**
     * Sets every descendant at any depth but not rootView itself, unlike setChildrenVisibility,
     * which also sets the root.
     */
    public static void setChildrenClickable(ViewGroup rootView, boolean value) {
        int childCount = rootView.getChildCount();

        for(int i = 0; i < childCount; i++) {
            View v = rootView.getChildAt(i);
            v.setClickable(value);

            if(v instanceof ViewGroup) {
                setChildrenClickable((ViewGroup) v, value);
            }
        }
    }

    public static void clearCardPrefs(Context context) {
        // Removes every key in the card preferences file; apply updates memory at once and writes
        // to disk in the background.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.card_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }
}
