/*
 * Builds, off the main thread, the ordered list of row items for a storylines screen that covers a
 * window of days, then passes it to a listener on the main thread. execute() bumps a per-instance
 * execution id and queues the work on a shared static thread pool. getBaseDataItems() reads
 * several sources: objectives, per-objective per-day entries, the medication views, the mood
 * answers and the mood quest. It then builds the sections in a fixed order: mood, medication,
 * other medication, symptoms, vitals. Each section helper combines the objective groups (keyed by
 * type string) with the entry map (keyed by objective remote id) to produce header, title, data,
 * invitation or view-more items. Results reach the listener through a main-looper Handler and are
 * dropped when a newer execute() call has replaced the execution id.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationTimeGroup;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.DialogHelper;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ArchivedMedicationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ArchivedMedicationHeaderDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ArchivedTitleDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.BaseDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.HeaderDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.InvitationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MedicationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.OtherMedicationHeaderDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.TitleDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ViewMoreDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.VitalDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.EntryDataHelper;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Mood.Helpers.MoodsHelper;
import com.galrelin.healthstorylines.Ui.Storylines.MoodView;
import com.galrelin.healthstorylines.Ui.Storylines.MoodViewDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.ObjectiveDataHelper;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Holds the day window and days-ago offset fixed at construction, plus the execution id that lets
 * repeated execute() calls cancel older runs.
 */
public class StorylinesAdapterBuilder {

    /**
     * Core size of the shared pool: at most this many build tasks run at the same time, and
     * further tasks wait in the executor's queue.
     */
    private static final int CORE_POOL_SIZE = 5;

    /**
     * Static, so every builder instance shares this one pool, and builds from different screens
     * compete for the same threads.
     */
    private static final ScheduledThreadPoolExecutor EXECUTOR =
            new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
    /**
     * Modulus for mExecutionId, so ids cycle from 0 to 29; after id 29 the next execute() call
     * sets (29 + 1) % 30 = 0.
     */
    private static final int EXECUTION_ID_LIMIT = 30;
    private static final Looper MAIL_OOPER = Looper.getMainLooper();
    /**
     * Handler bound to the main looper; runnables posted here run on the UI thread, which is where
     * updateUI is invoked.
     */
    private static final Handler HANDLER = new Handler(MAIL_OOPER);

    private final Context mContext;
    private final StorylinesAdapterBuilderListener mListener;

    /**
     * Length of the day window. It is passed to EntryDataHelper when loading entries and is also
     * used as the column count for the medication and symptom rows.
     */
    private int mNumberOfDaysInThisView;
    /**
     * Offset in days handed to EntryDataHelper, together with today's date, to position the
     * window.
     */
    private int mDaysAgo;

    /**
     * Id of the most recent execute() call; each queued task compares its captured copy with this
     * to tell whether a newer call has replaced it.
     */
    private int mExecutionId;

    /**
     * A null context or listener is accepted. A null context makes getBaseDataItems return null,
     * and a null listener makes updateUI skip the callback, so in either case nothing is
     * delivered.
     */
    public StorylinesAdapterBuilder(StorylinesAdapterBuilderListener listener, Context context,
                                    int numberOfDaysInThisView, int daysAgo) {
        mContext = context;
        mNumberOfDaysInThisView = numberOfDaysInThisView;
        mDaysAgo = daysAgo;
        mListener = listener;
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Starts one asynchronous rebuild. Calling it again before an earlier run finishes changes
     * mExecutionId, so the earlier run drops its work at its next id check. Only the latest call
     * reaches the listener.
     */
    public void execute() {

        // Incremented on the calling thread before the task is queued, so any task already waiting
        // in the pool sees the new value when it starts.
        mExecutionId = (mExecutionId+1) % EXECUTION_ID_LIMIT;
        // Final copy captured by both anonymous runnables, since mExecutionId itself keeps
        // changing with later calls.
        final int currentExecutionId = mExecutionId;

        StorylinesAdapterBuilder.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // Track the execution id to prevent redundant processing from getting to the UI.
                if ( mExecutionId != currentExecutionId ) {
                    // The task sat in the queue behind a newer execute() call, so all database
                    // work is skipped.
                    return;
                }

                // This is a complex and expensive operation so we want to do this off the main
                // thread. That's why we'll get all the things we need to work with here together
                // on the same thread.

                // Get everything we'll need
                final Context context = getContext();

                // Objectives are reloaded on every run and grouped into lists keyed by type
                // string. The same map is later handed to the listener together with the items.
                List<Objective> allObjectives = ObjectiveDataHelper.getObjectivesFromDatabase(getContext());
                final Map<String, List<Objective>> objectiveGroups =
                        ObjectiveDataHelper.groupObjectivesByType(allObjectives);

                // May be null when context, groups or entries are missing. A null result is still
                // posted, and updateUI then ignores it.
                final ArrayList<BaseDataItem> baseDataItems =
                        getBaseDataItems(context, objectiveGroups);

                // Track the execution id to prevent redundant processing from getting to the UI.
                if ( mExecutionId != currentExecutionId ) {
                    // Second check after the expensive build, so a superseded result is never
                    // posted to the main thread.
                    return;
                }

                // Hops to the main thread. Another execute() may start between this post and its
                // execution, which is why a third check follows inside.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {

                        // Track the execution id to prevent redundant processing from getting to the UI.
                        if ( mExecutionId != currentExecutionId ) {
                            return;
                        }

                        // Runs on the UI thread, so the listener can touch views directly.
                        updateUI(baseDataItems, objectiveGroups);
                    }
                });
            }
        });
    }

    /**
     * Returns null when the context, objectiveGroups or the entry map is missing; otherwise it
     * returns a list whose order is the display order. That order is: mood header and mood row,
     * medication rows, the other-medication header with archived rows, symptom rows, then vital
     * rows. All disk and content provider reads happen before the first item is created.
     */
    public ArrayList<BaseDataItem> getBaseDataItems(Context context,
                                                    Map<String, List<Objective>> objectiveGroups) {

        ArrayList<BaseDataItem> baseDataItems;

        if ( context == null ) {
            baseDataItems = null;
        } else if ( objectiveGroups == null ) {
            baseDataItems = null;
        } else {

            // We'll get all entries at once, grouped by objective and day column,
            // and then separate them later.
            Map<Long, List<List<Entry>>> objectiveMultipleEntries = buildMultipleObjectiveEntries();

            // Without the entry map no section can be filled, so the whole result is null and the
            // listener is not called.
            if ( objectiveMultipleEntries == null ) {
                baseDataItems = null;
            } else {
                String vitalObjectiveType =
                        context.getString(R.string.storylines_vital_objective);
                // May be null when there are no vital objectives; it is passed as is to
                // getLatestVitalEntry.
                List<Objective> vitalObjectives = objectiveGroups.get(vitalObjectiveType);

                // Maps objective remote id to that objective's latest entry. getVitalBaseDataItem
                // reads the display unit from these entries.
                Map<Long, Entry> latestVitalEntries = getLatestVitalEntry(vitalObjectives, context);

                // Both medication views are read from disk here; a null view later turns its
                // section's helper result into null, and that section is then left out.
                StorylinesMedicationView storylinesMedicationView =
                        StorylinesMedicationView.readStorylinesMedicationViewFromDisk(context);

                StorylinesArchivedMedicationView storylinesArchivedMedicationView =
                        StorylinesArchivedMedicationView.readStorylinesArchivedMedicationViewFromDisk(context);

                // Provider query on this worker thread. It returns null when no quest row matches
                // or the context is null, which suppresses the mood section.
                Quest moodQuest = getMoodQuest();

                String moodMultipleChoiceObjectiveType = context.getString(R.string.storylines_multiple_choice_objective);
                String moodTextObjectiveType = context.getString(R.string.storylines_text_objective);

                // Both mood objectives must belong to the mood quest. getObjectiveType looks up
                // the group for each type string and picks its first objective whose quest remote
                // id equals the quest's.
                Objective moodMultipleChoiceObjective =
                        getObjectiveType(moodMultipleChoiceObjectiveType, context, objectiveGroups, moodQuest);
                Objective moodTextObjective =
                        getObjectiveType(moodTextObjectiveType, context, objectiveGroups, moodQuest);

                // Answers of the multiple-choice mood objective, in an order where the neutral
                // answer separates the positive answers from the negative ones in
                // getMoodsMultiple.
                List<Answer> sortedAnswers = getSortedAnswers(context, moodMultipleChoiceObjective);

                if ( objectiveGroups == null ) {
                    baseDataItems = null;
                } else {

                    baseDataItems = new ArrayList<>();

                    // Column count used for the mood and vital rows; the medication and symptom
                    // sections are sized by mNumberOfDaysInThisView instead.
                    int numberOfColumns = CalendarEntryFragment.calculateNumberOfColumns(context);

                    // All four inputs are required. Any null skips both the mood header and the
                    // mood row, so neither appears without the other.
                    if (    moodTextObjective == null
                            || moodQuest == null
                            || moodMultipleChoiceObjective == null
                            || sortedAnswers == null ) {
                        // Don't add the mood data item because you don't have all the data.
                    } else {
                        // getMultipleEntries substitutes empty per-day lists for an objective with
                        // no stored entries, so a mood row can still appear on days without data.
                        List<List<Entry>> moodMultipleChoiceEntriesMultiple =
                                getMultipleEntries(moodMultipleChoiceObjective, objectiveMultipleEntries, numberOfColumns);
                        List<List<Entry>> moodTextEntriesMultiple =
                                getMultipleEntries(moodTextObjective, objectiveMultipleEntries, numberOfColumns);

                        if ( moodMultipleChoiceEntriesMultiple == null || moodTextEntriesMultiple == null ) {
                            // Don't add the mood data item because you don't have all the data.
                        } else {
                            // Calculate mood data items
                            List<List<MoodViewDataItem>> moodsMultiple =
                                    getMoodsMultiple(moodMultipleChoiceEntriesMultiple, moodTextEntriesMultiple, numberOfColumns, sortedAnswers);

                            // The mood header uses tool_color_1, the same colour as the vitals
                            // header.
                            String moodHeader =
                                    context.getString(R.string.storylines_mood_title);
                            HeaderDataItem headerDataItem = new HeaderDataItem(moodHeader, R.color.tool_color_1);

                            MoodDataItem moodDataItem =
                                    new MoodDataItem(moodsMultiple, sortedAnswers, moodTextObjective, moodMultipleChoiceObjective);
                            // The header is added first so the mood row sits under its title.
                            baseDataItems.add(headerDataItem);
                            baseDataItems.add(moodDataItem);
                        }
                    }

                    // Calculate medication data items
                    List<BaseDataItem> medicationBaseDataItems =
                            getMedicationBaseDataItem(context, storylinesMedicationView,
                                    objectiveGroups, objectiveMultipleEntries, mNumberOfDaysInThisView);
                    // Null means the medication view could not be read; an empty list is skipped
                    // the same way.
                    if ( medicationBaseDataItems != null && !medicationBaseDataItems.isEmpty()) {
                        baseDataItems.addAll(medicationBaseDataItems);
                    }

                    // The archived view is passed where a StorylinesMedicationView is expected, so
                    // it is walked by the same time-group logic as active medications.
                    List<BaseDataItem> archivedMedicationBaseDataItem =
                            getArchivedMedicationBaseDataItem(context, storylinesArchivedMedicationView,
                                    objectiveGroups, objectiveMultipleEntries, mNumberOfDaysInThisView);
                    // The other-medication header is added only when at least one archived item
                    // exists, so it never appears with nothing beneath it.
                    if ( archivedMedicationBaseDataItem != null && !archivedMedicationBaseDataItem.isEmpty()) {
                        OtherMedicationHeaderDataItem otherMedicationHeaderDataItem =
                                new OtherMedicationHeaderDataItem();
                        baseDataItems.add(otherMedicationHeaderDataItem);
                        baseDataItems.addAll(archivedMedicationBaseDataItem);
                    }

                    // Calculate symptom data items
                    List<BaseDataItem> symptomBaseDataItems =
                            getSymptomBaseDataItem(context, objectiveGroups, objectiveMultipleEntries, mNumberOfDaysInThisView);
                    // getSymptomBaseDataItem always returns a list holding at least its header, so
                    // the symptom section is always present once this branch is reached.
                    if ( symptomBaseDataItems != null && !symptomBaseDataItems.isEmpty()) {
                        baseDataItems.addAll(symptomBaseDataItems);
                    }

                    // Calculate vital data items
                    List<BaseDataItem> vitalBaseDataItems =
                            getVitalBaseDataItem(context, objectiveGroups, objectiveMultipleEntries,
                                    numberOfColumns, latestVitalEntries);
                    // getVitalBaseDataItem always returns at least its header and view-more row,
                    // so the vital section is likewise always appended.
                    if ( vitalBaseDataItems != null && !vitalBaseDataItems.isEmpty() ) {
                        baseDataItems.addAll(vitalBaseDataItems);
                    }
                }
            }
        }

        return baseDataItems;
    }

    /**
     * Runs on the main thread via HANDLER. It forwards only when the items, the groups and the
     * listener are all non-null; otherwise the listener is simply not called for this run.
     */
    protected void updateUI(ArrayList<BaseDataItem> baseDataItems,
                            Map<String, List<Objective>> objectiveGroups) {
        if ( objectiveGroups != null
                && baseDataItems != null
                && mListener != null ) {
            mListener.updateUi(baseDataItems, objectiveGroups);
        }
    }

    /**
     * Builds the vitals section. It starts with a header, then adds either an invitation (when
     * there are no vital objectives but an add-vital objective exists) or a title plus a
     * VitalDataItem for each vital objective. A ViewMoreDataItem always comes last. With neither
     * kind of objective, only the header and view-more rows appear.
     */
    private static List<BaseDataItem> getVitalBaseDataItem(Context context, Map<String,
            List<Objective>> objectiveGroups,
                                                           Map<Long, List<List<Entry>>> objectiveMultipleEntries,
                                                           int numberOfColumns,
                                                           Map<Long, Entry> latestVitalEntries) {

        List<BaseDataItem> baseDataItems = new ArrayList<>();
        String vitalsHeaderString =
                context.getString(R.string.storylines_daily_vitals_header);
        HeaderDataItem vitalHeaderDataItem = new HeaderDataItem(vitalsHeaderString, R.color.tool_color_1);
        baseDataItems.add(vitalHeaderDataItem);

        String objectiveType =
                context.getString(R.string.storylines_vital_objective);
        String vitalObjectiveTypeAdd =
                context.getString(R.string.storylines_add_vital_objective);

        List<Objective> objectives = objectiveGroups.get(objectiveType);
        List<Objective> vitalObjectivesAdd = objectiveGroups.get(vitalObjectiveTypeAdd);

        boolean emptyObjectives = ( objectives == null || objectives.isEmpty() );
        boolean emptyAddObjective = (vitalObjectivesAdd == null || vitalObjectivesAdd.isEmpty());

        if ( emptyObjectives && ! emptyAddObjective ) {
           // Only the first add-vital objective is used, and the invitation is skipped if that
           // element is null.
           Objective vitalObjectiveAdd = vitalObjectivesAdd.get(0);
            if ( vitalObjectiveAdd != null ) {
                String invitationTypeString =
                        context.getString(R.string.storylines_invitation_type_vital);
                InvitationDataItem invitationDataItem =
                        new InvitationDataItem(invitationTypeString, vitalObjectiveAdd);
                baseDataItems.add(invitationDataItem);
            }
        } else if ( ! emptyObjectives ) {

            // Counts the vital rows added so far to alternate stripes. The first objective gets
            // isEvenRow true (0 % 2 == 0), the second false and the third true again.
            int blueCount = 0;
            for (Objective objective : objectives) {
                // Per-day entries for this objective, or empty day lists of numberOfColumns when
                // it has none stored.
                List<List<Entry>> multipleEntries =
                        getMultipleEntries(objective, objectiveMultipleEntries, numberOfColumns);
                boolean isEvenRow = (blueCount % 2 == 0);
                String detail_name = objective.getDetail_name();
                TitleDataItem titleDataItem = new TitleDataItem(detail_name);
                baseDataItems.add(titleDataItem);

                // latestVitalEntries must be non-null whenever vital objectives exist. A missing
                // key simply leaves the unit null.
                Entry latestEntry = latestVitalEntries.get(objective.getRemote_id());

                HSAPIUnitTools.UNITS unit = null;
                if ( latestEntry != null ) {
                    String unitString = latestEntry.getOriginal_unit();
                    if ( unitString != null && !unitString.isEmpty() ) {
                        // The stored unit string is upper-cased before lookup, so values that
                        // differ only in letter case produce the same lookup key.
                        unit = HSAPIUnitTools.UNITS.getUnit(unitString.toUpperCase());
                    }
                }

                VitalDataItem vitalDataItem =
                        new VitalDataItem(objective, isEvenRow, unit, multipleEntries);
                baseDataItems.add(vitalDataItem);

                blueCount++;
            }
        }

        // Added in every case, including when the invitation is shown and when no vital objectives
        // exist at all.
        ViewMoreDataItem viewMoreDataItem = new ViewMoreDataItem();
        baseDataItems.add(viewMoreDataItem);

        return baseDataItems;
    }

    /**
     * Returns null only for a null view. When add-medication objectives exist but no medication
     * objectives, it emits an invitation header and an invitation. Otherwise it emits one block
     * per reminder time: timed groups first, then the group without a reminder.
     */
    private static List<BaseDataItem> getMedicationBaseDataItem(Context context,
                                                                StorylinesMedicationView storylinesMedicationView,
                                                                Map<String, List<Objective>> objectiveGroups,
                                                                Map<Long, List<List<Entry>>> objectiveMedicationEntries,
                                                                int numberOfColumns) {

        List<BaseDataItem> baseDataItems = new ArrayList<>();

        if ( storylinesMedicationView == null ) {
            // Don't add anything to base data items because you don't have all the data.
            baseDataItems = null;
        } else {

            String medicationObjectiveType =
                    context.getString(R.string.storylines_medication_objective);
            List<Objective> medicationObjectives = objectiveGroups.get(medicationObjectiveType);


            String medicationObjectiveAddType =
                    context.getString(R.string.storylines_add_medication_objective);
            List<Objective> medicationObjectivesAdd = objectiveGroups.get(medicationObjectiveAddType);

            boolean emptyAddObjectives = ( medicationObjectivesAdd == null || medicationObjectivesAdd.isEmpty() );
            boolean emptyObjectives = (medicationObjectives == null || medicationObjectives.isEmpty());

            // The else branch also runs when both lists are empty. The view's groups are then
            // walked with a null objective list, which yields title rows whose data rows hold only
            // empty day lists.
            if (    ! emptyAddObjectives
                    && emptyObjectives) {
                String medicationHeader =
                        context.getString(R.string.storylines_daily_medication_invitation);
                HeaderDataItem reminderHeaderDataItem =
                        new HeaderDataItem(medicationHeader, R.color.tool_color_3);
                // Unlike the timed blocks, this header carries the invitation text rather than a
                // reminder time, but it uses the same tool_color_3.
                baseDataItems.add(reminderHeaderDataItem);

                // Only the first add-medication objective feeds the invitation, and a null first
                // element leaves only the header.
                Objective medicationAddObjective = medicationObjectivesAdd.get(0);
                if ( medicationAddObjective != null ) {
                    String invitationTypeString =
                            context.getString(R.string.storylines_invitation_type_medication);
                    InvitationDataItem invitationDataItem = new InvitationDataItem(invitationTypeString, medicationAddObjective);
                    baseDataItems.add(invitationDataItem);
                }
            } else {
                // Groups without a time are skipped here and handled after the loop. This places
                // untimed medications after every timed group and keeps them from being emitted
                // twice.
                for (StorylinesMedicationTimeGroup storylinesMedicationTimeGroup : storylinesMedicationView) {
                    String reminderTime =
                            storylinesMedicationTimeGroup.getTime();
                    if (reminderTime != null) {
                        List<BaseDataItem> medicationDataItems =
                                getMedicationDataItems(storylinesMedicationTimeGroup, medicationObjectives,
                                        objectiveMedicationEntries, numberOfColumns);
                        if ( medicationDataItems != null ) {
                            baseDataItems.addAll(medicationDataItems);
                        }
                    }
                }

                // Looking up the null key fetches the group of medications without a reminder
                // time. Empty groups are skipped so no header appears alone.
                StorylinesMedicationTimeGroup noReminderMedicationTimeGroup = storylinesMedicationView.getStorylinesMedicationGroup(null);
                if ( noReminderMedicationTimeGroup != null && noReminderMedicationTimeGroup.size() > 0 ) {
                    List<BaseDataItem> medicationDataItems =
                            getMedicationDataItems(noReminderMedicationTimeGroup, medicationObjectives,
                                    objectiveMedicationEntries, numberOfColumns);
                    if ( medicationDataItems != null ) {
                        baseDataItems.addAll(medicationDataItems);
                    }
                }
            }
        }

        return baseDataItems;
    }

    /**
     * Uses the same traversal as the active medication section but has no invitation branch and
     * uses the archived item types. It returns null only for a null view, and an empty list when
     * the view yields no groups.
     */
    private static List<BaseDataItem> getArchivedMedicationBaseDataItem(Context context,
                                                                        StorylinesMedicationView storylinesMedicationView,
                                                                        Map<String, List<Objective>> objectiveGroups,
                                                                        Map<Long, List<List<Entry>>> objectiveMedicationEntries,
                                                                        int numberOfColumns) {

        List<BaseDataItem> baseDataItems = new ArrayList<>();

        if ( storylinesMedicationView == null ) {
            // Don't add anything to base data items because you don't have all the data.
            baseDataItems = null;
        } else {

            String medicationObjectiveType = context.getString(R.string.storylines_medication_objective);
            List<Objective> medicationObjectives = objectiveGroups.get(medicationObjectiveType);

            for (StorylinesMedicationTimeGroup storylinesMedicationTimeGroup : storylinesMedicationView) {
                String reminderTime = storylinesMedicationTimeGroup.getTime();
                // As in the active section, untimed groups wait until after the loop so they come
                // last.
                if (reminderTime != null) {
                    List<BaseDataItem> medicationDataItems = getArchivedMedicationDataItems(storylinesMedicationTimeGroup, medicationObjectives, objectiveMedicationEntries, numberOfColumns);
                    if ( medicationDataItems != null ) {
                        baseDataItems.addAll(medicationDataItems);
                    }
                }
            }

            // The untimed archived group is appended last and only when it holds at least one
            // medication.
            StorylinesMedicationTimeGroup noReminderMedicationTimeGroup = storylinesMedicationView.getStorylinesMedicationGroup(null);
            if ( noReminderMedicationTimeGroup != null && noReminderMedicationTimeGroup.size() > 0 ) {
                List<BaseDataItem> medicationDataItems = getArchivedMedicationDataItems(noReminderMedicationTimeGroup, medicationObjectives, objectiveMedicationEntries, numberOfColumns);
                if ( medicationDataItems != null ) {
                    baseDataItems.addAll(medicationDataItems);
                }
            }
        }

        return baseDataItems;
    }

    /**
     * Prefixes an archived header built from the group's time, then appends one archived title and
     * one archived data row per medication.
     */
    private static List<BaseDataItem> getArchivedMedicationDataItems(StorylinesMedicationTimeGroup storylinesMedicationTimeGroup, List<Objective> medicationObjectives, Map<Long, List<List<Entry>>> objectiveMedicationEntries, int numberOfColumns) {
        String reminderTime = storylinesMedicationTimeGroup.getTime();
        List<BaseDataItem> baseDataItems = new ArrayList<>();

        // getHeader receives the raw time and, for the untimed group, null; that text becomes the
        // block header.
        String medicationHeader = StorylinesMedicationTimeGroup.getHeader(reminderTime);
        ArchivedMedicationHeaderDataItem archivedMedicationHeaderDataItem =
                new ArchivedMedicationHeaderDataItem(medicationHeader);
        baseDataItems.add(archivedMedicationHeaderDataItem);

        return getArchivedMedicationBaseDataItems(storylinesMedicationTimeGroup, medicationObjectives, objectiveMedicationEntries, numberOfColumns, reminderTime, baseDataItems);
    }

    /**
     * Active counterpart of getArchivedMedicationDataItems: a tool_color_3 header followed by a
     * title and a MedicationDataItem per medication.
     */
    private static List<BaseDataItem> getMedicationDataItems(StorylinesMedicationTimeGroup storylinesMedicationTimeGroup,
                                                             List<Objective> medicationObjectives,
                                                             Map<Long, List<List<Entry>>> objectiveMedicationEntries,
                                                             int numberOfColumns) {

        String reminderTime = storylinesMedicationTimeGroup.getTime();
        List<BaseDataItem> baseDataItems = new ArrayList<>();

        String medicationHeader = StorylinesMedicationTimeGroup.getHeader(reminderTime);
        HeaderDataItem reminderHeaderDataItem = new HeaderDataItem(medicationHeader, R.color.tool_color_3);
        baseDataItems.add(reminderHeaderDataItem);

        return getMedicationBaseDataItems(storylinesMedicationTimeGroup, medicationObjectives, objectiveMedicationEntries, numberOfColumns, reminderTime, baseDataItems);
    }

    /**
     * Appends to the list passed in and returns that same list. Each medication gets its title row
     * even if its entries come back null, in which case no data row follows.
     */
    private static List<BaseDataItem> getMedicationBaseDataItems(StorylinesMedicationTimeGroup storylinesMedicationTimeGroup, List<Objective> medicationObjectives, Map<Long, List<List<Entry>>> objectiveMedicationEntries, int numberOfColumns, String reminderTime, List<BaseDataItem> baseDataItems) {
        for (StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup : storylinesMedicationTimeGroup) {
            String displayName =
                    storylinesMedicationObjectiveGroup.getDisplayName();
            TitleDataItem titleDataItem = new TitleDataItem(displayName);
            baseDataItems.add(titleDataItem);
            // Entries are filtered to this group's reminder time, so a medication listed under two
            // times shows only the doses for each time in its own block.
            List<List<MedicationEntry>> medicationEntries =
                    getEntriesForMedication(medicationObjectives, storylinesMedicationObjectiveGroup,
                            objectiveMedicationEntries, numberOfColumns, reminderTime);
            if ( medicationEntries != null ) {
                MedicationDataItem medicationDataItem = new MedicationDataItem(
                        medicationEntries, storylinesMedicationObjectiveGroup, reminderTime);
                baseDataItems.add(medicationDataItem);
            }
        }
        return baseDataItems;
    }

    /**
     * Mirror of getMedicationBaseDataItems using ArchivedTitleDataItem and
     * ArchivedMedicationDataItem. It likewise appends to and returns the caller's list.
     */
    private static List<BaseDataItem> getArchivedMedicationBaseDataItems(StorylinesMedicationTimeGroup storylinesMedicationTimeGroup, List<Objective> medicationObjectives, Map<Long, List<List<Entry>>> objectiveMedicationEntries, int numberOfColumns, String reminderTime, List<BaseDataItem> baseDataItems) {
        for (StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup : storylinesMedicationTimeGroup) {
            String displayName =
                    storylinesMedicationObjectiveGroup.getDisplayName();
            ArchivedTitleDataItem archivedTitleDataItem = new ArchivedTitleDataItem(displayName);
            baseDataItems.add(archivedTitleDataItem);
            List<List<MedicationEntry>> medicationEntries =
                    getEntriesForMedication(medicationObjectives, storylinesMedicationObjectiveGroup,
                            objectiveMedicationEntries, numberOfColumns, reminderTime);
            if ( medicationEntries != null ) {
                ArchivedMedicationDataItem archivedMedicationDataItem = new ArchivedMedicationDataItem(medicationEntries,
                        storylinesMedicationObjectiveGroup,
                        reminderTime);
                baseDataItems.add(archivedMedicationDataItem);
            }
        }
        return baseDataItems;
    }

    /**
     * Builds the symptoms section: always a header, then either an invitation or a title and a
     * SymptomDataItem per objective. The objectives shown are the symptom objectives followed by
     * the slider objectives of the same quest.
     */
    private static List<BaseDataItem> getSymptomBaseDataItem(Context context,
                                                             Map<String, List<Objective>> objectiveGroups,
                                                             Map<Long, List<List<Entry>>> objectiveMultipleEntries,
                                                             int numberOfColumns) {

        List<BaseDataItem> baseDataItems = new ArrayList<>();

        String symptomHeaderString =
                context.getString(R.string.storylines_daily_symptoms_header);
        HeaderDataItem symptomHeaderDataItem =
                new HeaderDataItem(symptomHeaderString, R.color.tool_color_2);
        baseDataItems.add(symptomHeaderDataItem);

        String sliderObjectiveType =
                context.getString(R.string.storylines_slider_objective);
        List<Objective> unfilteredSliderObjectives = objectiveGroups.get(sliderObjectiveType);

        String symptomObjectiveType =
                context.getString(R.string.storylines_symptom_objective);
        List<Objective> symptomsObjectives = objectiveGroups.get(symptomObjectiveType);

        String symptomObjectiveTypeAdd =
                context.getString(R.string.storylines_add_symptom_objective);
        List<Objective> symptomObjectivesAdd = objectiveGroups.get(symptomObjectiveTypeAdd);

        // Symptom objectives come first, so their rows always precede the slider rows.
        List<Objective> combinedSymptomsObjectives = new ArrayList<>();
        if ( symptomsObjectives != null) {
            combinedSymptomsObjectives.addAll(symptomsObjectives);
        }

        // This section is to make  sure we're only showing the slider objectives
        // associated with the symptoms quest in the case that we have multiple symptom quests.
        Long questId = getQuestId(symptomsObjectives);
        // The quest id comes from the first non-null symptom objective. With no symptom objectives
        // it is null, every slider objective is dropped, and the combined list stays empty.
        List<Objective> filteredSliderObjectives =
                getFilteredObjectives(unfilteredSliderObjectives, questId);

        if ( filteredSliderObjectives != null ) {
            combinedSymptomsObjectives.addAll(filteredSliderObjectives);
        }

        boolean emptySymptomObjectives = (symptomsObjectives == null || symptomsObjectives.isEmpty());
        boolean emptyObjectives = combinedSymptomsObjectives.isEmpty();
        boolean emptyAddObjective = (symptomObjectivesAdd == null || symptomObjectivesAdd.isEmpty());

        // Because sliders depend on the symptom quest, an empty symptom list also means an empty
        // combined list, so sliders never appear without symptoms. The invitation uses only the
        // first add-symptom objective.
        if ( emptySymptomObjectives && ! emptyAddObjective ) {
            Objective objectiveAdd = symptomObjectivesAdd.get(0);
            if ( objectiveAdd != null ) {
                String invitationTypeString =
                        context.getString(R.string.storylines_invitation_type_symptoms);
                InvitationDataItem invitationDataItem =
                        new InvitationDataItem(invitationTypeString, objectiveAdd);
                baseDataItems.add(invitationDataItem);
            }
        } else if ( ! emptyObjectives ) {

            for (Objective objective:  combinedSymptomsObjectives) {
                // Sliders use their description and symptoms their detail name. The same value,
                // possibly null, feeds both the title row and the data item.
                String symptomName = getSymptomName(context, objective);

                TitleDataItem titleDataItem = new TitleDataItem(symptomName);
                baseDataItems.add(titleDataItem);

                // Empty day lists replace missing entries, so each symptom still gets a full-width
                // row.
                List<List<Entry>> multipleEntries =
                        getMultipleEntries(objective, objectiveMultipleEntries, numberOfColumns);
                SymptomDataItem symptomDataItem =
                        new SymptomDataItem(objective, symptomName, multipleEntries);
                baseDataItems.add(symptomDataItem);
            }
        }
        return baseDataItems;
    }

    /**
     * Compares the type case-insensitively with the slider and symptom type strings; a null or any
     * other type yields a null name.
     */
    private static String getSymptomName(Context context, Objective objective) {
        String sliderObjectiveType =
                context.getString(R.string.storylines_slider_objective);
        String symptomObjectiveType =
                context.getString(R.string.storylines_symptom_objective);

        String type = objective.getType();

        return ( type != null && type.equalsIgnoreCase(sliderObjectiveType))
                ? objective.getDescription()
                : ( type != null && type.equalsIgnoreCase(symptomObjectiveType))
                ? objective.getDetail_name()
                : null;
    }

    /**
     * Null for a missing context or objective; otherwise it returns the answers read from disk for
     * the objective's remote id.
     */
    private List<Answer> getSortedAnswers(Context context, Objective multipleChoiceObjective) {

        List<Answer> sortedAnswers;
        if ( context == null || multipleChoiceObjective == null ) {
            sortedAnswers = null;
        } else {
            long objectiveRemoteId = multipleChoiceObjective.getRemote_id();
            sortedAnswers = Answer.readSortedAnswersFromDisk(context, objectiveRemoteId);
        }
        return sortedAnswers;
    }

    /**
     * Null when the groups, quest or context is missing, or when no objective of that type belongs
     * to the quest.
     */
    @Nullable
    private Objective getObjectiveType(String objectiveType, Context context,
                                       Map<String, List<Objective>> objectiveGroups, Quest quest) {

        Objective objective;
        if ( objectiveGroups == null || quest == null || context == null ) {
            objective = null;
        } else {
            List<Objective> multipleChoiceObjectives =
                    objectiveGroups.get(objectiveType);
            objective = getObjective(quest, multipleChoiceObjectives);
        }
        return objective;
    }

    /**
     * This method groups the moodMultipleChoiceEntriesMultiple and moodTextEntriesMultiple into lists
     * of 'same_day' moods.
     *
     * @param moodMultipleChoiceEntriesMultiple All multiple choice mood entries.
     * @param moodTextEntriesMultiple A list of text mood entries.
     * @param numberOfColumns A count of the number of 'day' lists (may be empty)
     * @param sortedAnswers A sorted list of the multiple choice objective answers.
     *
     * @return A list of per-day lists of MoodViewDataItem, or null if the data is incomplete.
     */
    private static List<List<MoodViewDataItem>>
    getMoodsMultiple(List<List<Entry>> moodMultipleChoiceEntriesMultiple, List<List<Entry>> moodTextEntriesMultiple,
                        int numberOfColumns, List<Answer> sortedAnswers) {

        List<List<MoodViewDataItem>> moodsContainer;

        // A negative column count also gives null; zero passes and gives an empty container.
        if ( moodMultipleChoiceEntriesMultiple == null || numberOfColumns < 0 ) {
            moodsContainer = null;
        } else if ( sortedAnswers == null) {
            moodsContainer = null;
        }  else {

            // Position of the neutral answer in sortedAnswers. A value of -1 means there is none,
            // and the whole mood grid is then null.
            int neutralIndex = MoodsHelper.getNeutralIndex(sortedAnswers);

            if ( neutralIndex == -1 ) {
                moodsContainer = null;
            } else {
                moodsContainer = createEmptyDaysMood(numberOfColumns);

                // For example, five sorted answers with the neutral one at index 2 put indices 0
                // to 1 in positives and 3 to 4 in negatives. Both sublists are views over
                // sortedAnswers.
                List<Answer> positiveAnswers = sortedAnswers.subList(0, neutralIndex);
                List<Answer> negativeAnswers = sortedAnswers.subList(neutralIndex + 1, sortedAnswers.size());

                // Walks only the days present in both entry lists; a day index beyond either list
                // gets no moods, even if numberOfColumns is larger.
                for (int index = 0; index < moodMultipleChoiceEntriesMultiple.size() && index < moodTextEntriesMultiple.size(); index++) {
                    List<Entry> dayMultipleChoiceEntries = moodMultipleChoiceEntriesMultiple.get(index);
                    List<Entry> dayTextEntries = moodTextEntriesMultiple.get(index);

                    // Text notes are attached to a mood by a shared response id. The map is null
                    // when the day has no text entries, and the moods then carry no text.
                    Map<Long, Entry> responseIdToTextEntry =
                            makeResponseIdToEntryMap(dayTextEntries);

                    if (dayMultipleChoiceEntries != null && !dayMultipleChoiceEntries.isEmpty()) {
                        List<MoodViewDataItem> dayMoods = moodsContainer.get(index);
                        for (Entry multipleChoiceEntry : dayMultipleChoiceEntries) {
                            if (multipleChoiceEntry != null) {

                                // The multiple-choice entry's value holds the remote id of the
                                // chosen answer, cast to long for the lookup.
                                long answerRemoteId = (long) multipleChoiceEntry.getValue();
                                Answer answer = DialogHelper.getMoodAnswer(answerRemoteId, sortedAnswers);

                                long response_id = multipleChoiceEntry.getResponse_id();
                                Entry textEntry = null;
                                if ( responseIdToTextEntry != null ) {
                                    textEntry = responseIdToTextEntry.get(response_id);
                                }

                                // Entries whose answer is in neither sublist fall back to neutral;
                                // this covers the neutral answer itself and values that match no
                                // answer.
                                if (isInAnswers(multipleChoiceEntry, positiveAnswers)) {
                                    MoodViewDataItem moodViewDataItem = new MoodViewDataItem(MoodView.Mood.positive, multipleChoiceEntry, textEntry, answer);
                                    dayMoods.add(moodViewDataItem);
                                } else if (isInAnswers(multipleChoiceEntry, negativeAnswers)) {
                                    MoodViewDataItem moodViewDataItem = new MoodViewDataItem(MoodView.Mood.negative, multipleChoiceEntry, textEntry, answer);
                                    dayMoods.add(moodViewDataItem);
                                } else {
                                    MoodViewDataItem moodviewDataItem = new MoodViewDataItem(MoodView.Mood.neutral, multipleChoiceEntry, textEntry, answer);
                                    dayMoods.add(moodviewDataItem);
                                }
                            }
                        }
                    }

                }

            }
        }

        return moodsContainer;
    }

    /**
     * Null for null or empty input. When two entries share a response id, the later one wins
     * because put overwrites.
     */
    @Nullable
    private static Map<Long, Entry> makeResponseIdToEntryMap(List<Entry> entries) {

        Map<Long, Entry> responseIdToEntry;

        if ( entries == null || entries.isEmpty() ) {
            responseIdToEntry = null;
        } else {
            responseIdToEntry = new HashMap<>();
            for (Entry textEntry : entries) {
                if (textEntry != null) {
                    responseIdToEntry.put(textEntry.getResponse_id(), textEntry);
                }
            }
        }
        return responseIdToEntry;
    }


    /**
     * Creates one empty list per column so later code can index days 0 to numberOfColumns - 1. A
     * count of zero or less yields an empty container.
     */
    private static List<List<MoodViewDataItem>> createEmptyDaysMood(int numberOfColumns) {

        List<List<MoodViewDataItem>> moodsContainer = new ArrayList<>();

        for (int index = 0; index < numberOfColumns; index++ ) {
            moodsContainer.add(new ArrayList<MoodViewDataItem>());
        }

        return moodsContainer;
    }

    /**
     * Linear scan that stops at the first matching answer; a null entry or null list gives false.
     */
    private static boolean isInAnswers(Entry entry, List<Answer> answers) {

        boolean found = false;

        if ( answers == null || entry == null ) {
            // do nothing
        } else {
            for (Answer answer: answers) {
                if ( entryMatchesAnswer(entry, answer) ) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * An entry value of -1 never matches, even against an answer whose remote id is -1. A value of
     * 42 matches only an answer with remote id 42.
     */
    private static Boolean entryMatchesAnswer(Entry entry, Answer answer) {
        Boolean matches;

        if ( entry == null || answer == null ) {
            matches = false;
        } else {
            long answerRemoteId = (long) entry.getValue();
            if ( answerRemoteId == -1 ) {
                matches = false;
            } else {
                long remoteId = answer.getRemote_id();
                matches = ( remoteId == answerRemoteId ) ? true : false;
            }
        }

        return matches;
    }

    /**
     * Returns the first objective whose quest remote id equals the quest's, or null when none
     * matches or either argument is null. Objectives in the list must be non-null.
     */
    private Objective getObjective(Quest quest, List<Objective> objectives) {

        if ( quest != null && objectives != null ) {
            long questId = quest.getRemote_id();
            for (Objective objective: objectives ) {
                long objectiveQuestId = objective.getQuest_remote_id();
                if ( objectiveQuestId == questId ) {
                    return objective;
                }
            }
        }

        return null;
    }

    /**
     * Keeps non-null objectives with the given quest id. It returns null rather than an empty list
     * for null or empty input or a null questId. equals compares the boxed long by value.
     */
    private static List<Objective> getFilteredObjectives(List<Objective> objectives, Long questId) {
        List<Objective> filteredObjectives;

        if ( objectives == null || objectives.isEmpty() || questId == null ) {
            filteredObjectives = null;
        } else {
            filteredObjectives = new ArrayList<>();
            for (Objective objective: objectives) {
                if ( objective != null ) {
                    long objectiveQuestId = objective.getQuest_remote_id();
                    if (questId.equals(objectiveQuestId)) {
                        filteredObjectives.add(objective);
                    }
                }
            }
        }

        return filteredObjectives;
    }

    /**
     * Only the first non-null objective is consulted; later objectives with a different quest id
     * do not change the result.
     */
    private static Long getQuestId(List<Objective> objectives) {
        Long questId = null;
        if ( objectives != null && ! objectives.isEmpty() ) {
            for (Objective objective: objectives) {
                if ( objective != null ) {
                    questId = objective.getQuest_remote_id();
                    break;
                }
            }
        }

        return questId;
    }

    /**
     * Matches the group's objective remote id against the objective list. A null group id, a null
     * list or no match returns empty day lists, so a data row still appears with no doses.
     */
    private static List<List<MedicationEntry>> getEntriesForMedication(List<Objective> objectives,
                                                                       StorylinesMedicationObjectiveGroup storylinesMedicationObjectiveGroup,
                                                                       Map<Long, List<List<Entry>>> objectiveMedicationEntries,
                                                                       int numberOfColumns,
                                                                       String reminderTimeFilter) {

        Long objectiveId = storylinesMedicationObjectiveGroup.getObjectiveRemoteId();
        // A null list is replaced by an empty one, so the loop simply falls through to the empty
        // result.
        for (Objective objective: objectives != null ? objectives : new ArrayList<Objective>() ) {
            long remote_id = objective.getRemote_id();
            if ( objectiveId != null && objectiveId.equals(remote_id)) {
                List<List<MedicationEntry>> sortedMedicationEntryList =
                        getSortedMedicationEntryList(objective, objectiveMedicationEntries, numberOfColumns, reminderTimeFilter);
                return sortedMedicationEntryList;
            }
        }

        List<List<MedicationEntry>> emptyListOfList = EntryDataHelper.createEmptyListOfList(numberOfColumns);
        return emptyListOfList;
    }

    /**
     * Looks up the mood quest by its title and accepts either of two title spellings. If several
     * rows match, only the first row the provider returns is used.
     */
    private Quest getMoodQuest() {

        Quest quest = null;

        String selection = Quest.COLUMNS.title.name() + "=? OR "
                + Quest.COLUMNS.title.name() + "=?";
        String[] selectionArguments = new String[] {"Daily Moods", "Daily Mood"};

        Context context = getContext();
        if ( context != null ) {

            ContentResolver contentResolver = context.getContentResolver();

            String[] projection = Quest.COLUMNS.valuesAsStrings();

            // No sort order is requested, so which matching row comes first is left to the
            // provider.
            Cursor cursor = contentResolver.query(HSContentProviderContract.URI_QUESTS, projection, selection, selectionArguments, null);

            if ( cursor != null ) {
                try {
                    if ( cursor.moveToFirst() ) {
                        quest = Quest.fromCursor(cursor);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if Quest.fromCursor
                    // throws.
                    cursor.close();
                }
            }

        }

        return quest;
    }

    /**
     * Today is taken in the device's default time zone, and the window is defined relative to that
     * day by mNumberOfDaysInThisView and mDaysAgo.
     */
    private Map<Long, List<List<Entry>>> buildMultipleObjectiveEntries() {

        DateTime today = DateTime.today(TimeZone.getDefault());
        Context context = getContext();
        return EntryDataHelper.getMultipleEntries(context, today, mNumberOfDaysInThisView, mDaysAgo);
    }

    private static Map<Long, Entry> getLatestVitalEntry(List<Objective> vitalObjectives, Context context) {
        return EntryDataHelper.getLatestVitalEntry(vitalObjectives, context);
    }

    /**
     * Falls back to numberOfColumns empty day lists when the objective is null, absent from the
     * map, or mapped to null or an empty list. Otherwise it returns the stored list itself. The
     * map must be non-null.
     */
    private static List<List<Entry>> getMultipleEntries(Objective objective, Map<Long, List<List<Entry>>> objectiveMultipleEntriesMap, int numberOfColumns) {

        List<List<Entry>> entries;

        if ( objective == null ) {
            entries = EntryDataHelper.createEmptyListOfList(numberOfColumns);
        } else {
            long remoteId = objective.getRemote_id();
            if ( objectiveMultipleEntriesMap.containsKey(remoteId) ) {

                entries = objectiveMultipleEntriesMap.get(remoteId);

                if ( entries == null || entries.isEmpty() ) {
                    entries = EntryDataHelper.createEmptyListOfList(numberOfColumns);
                }

            } else {
                entries = EntryDataHelper.createEmptyListOfList(numberOfColumns);
            }
        }

        return entries;
    }

    /**
     * Builds per-day MedicationEntry lists for one objective, keeping only entries whose reminder
     * time matches the filter. The loop reads numberOfColumns days from the stored list, which
     * therefore needs at least that many days.
     */
    private static List<List<MedicationEntry>> getSortedMedicationEntryList(
            Objective objective, Map<Long, List<List<Entry>>> objectiveMedicationEntries,
            int numberOfColumns, String reminderTimeFilter) {

        long objectiveRemoteId = objective.getRemote_id();

        // Starts from empty day lists so that days without matching entries still occupy their
        // column.
        List<List<MedicationEntry>> listOfListToReturn = EntryDataHelper.createEmptyListOfList(numberOfColumns);

        List<List<Entry>> listOfListEntries = objectiveMedicationEntries.get(objectiveRemoteId);

        if ( listOfListEntries != null ) {
            for (int index = 0; index < numberOfColumns; index++ ) {
                List<Entry> dayList = listOfListEntries.get(index);
                List<MedicationEntry> emptyDayList = listOfListToReturn.get(index);
                if ( dayList != null && ! dayList.isEmpty() ) {
                    for (Entry entry: dayList) {
                        if ( isEntryForReminderTime(entry, reminderTimeFilter) ) {
                            MedicationEntry medicationEntry = new MedicationEntry(entry);
                            emptyDayList.add(medicationEntry);
                        }
                    }
                }
            }
        }

        return listOfListToReturn;
    }

    /**
     * Two null reminder times match, which is the untimed group. Otherwise CardsHelper converts
     * the entry's time to an integer, and its decimal string is compared with the filter. Negative
     * results never match, and a null filter never matches a timed entry. For example, if the
     * conversion yields 830, the entry matches only the filter "830".
     */
    private static boolean isEntryForReminderTime(Entry entry, String reminderTimeFilter) {

        boolean matches = false;

        String reminderTimeDateString = entry.getReminder_time();

        if ( reminderTimeFilter == null && reminderTimeDateString == null ) {
            matches = true;
        } else {
            int reminderTimeInteger =  CardsHelper.toIntegerDateString(reminderTimeDateString);
            if (reminderTimeInteger >= 0 ) {
                String reminderTimeString = String.valueOf(reminderTimeInteger);
                if ( reminderTimeFilter != null && reminderTimeString != null ) {
                    matches = reminderTimeFilter.equals(reminderTimeString);
                }
            }
        }

        return matches;
    }
}
