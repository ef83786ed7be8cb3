package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationObjectiveGroup;
import com.galrelin.healthstorylines.Sync.Models.Native.MedicationEntry;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.MedicationDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.ArchivedMedicationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MedicationDataItem;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.TimeZone;

public class MedicationItem extends BaseItem {
    private final Context mContext;
    private final ViewGroup[] mDayViews;
    private final int mNumberOfColumns;
    private final int mRightMostOffSet;

    /**
     * Constructor for the item.
     * @param context the context used for strings and dialogs.
     * @param rootContainer the top most view.
     * @param dayViews the container views for each of the day of data item.
     * @param numberOfColumns the number of days to show in each row.
     * @param rightMostOffSet the offset of rightmost container.
     */
    public MedicationItem(Context context, View rootContainer, ViewGroup[] dayViews, int numberOfColumns, int rightMostOffSet) {
        super(rootContainer);
        this.mContext = context;
        this.mDayViews = dayViews;
        int columns = dayViews.length;
        for (int i = 0; i < columns; ++i) {
            ViewGroup dayContainer = dayViews[i];
            dayContainer.setTag(R.id.storylines_medication_day_non_daily, dayContainer.findViewById(R.id.storylines_medication_day_non_daily));
            dayContainer.setTag(R.id.storylines_medication_day_skipped, dayContainer.findViewById(R.id.storylines_medication_day_skipped));
            View listener = dayContainer.findViewById(R.id.tappable_view);
            dayContainer.setTag(R.id.tappable_view, listener);
            listener.setTag(R.id.add_new_button, listener.findViewById(R.id.add_new_button));
            listener.setTag(R.id.detail_button, listener.findViewById(R.id.detail_button));
            dayContainer.setTag(R.id.storylines_medication_day_taken, dayContainer.findViewById(R.id.storylines_medication_day_taken));
        }

        this.mNumberOfColumns = numberOfColumns;
        this.mRightMostOffSet = rightMostOffSet;
    }

    /**
     * Static factory method for the item.
     *
     * @param inflater        the layout inflater.
     * @param parent          the parent view for the item.
     * @param numberOfColumns the number of days to show in each row.
     * @param rightMostOffset the offset of rightmost container.
     * @return new item.
     */
    public static MedicationItem newItem(Context context, LayoutInflater inflater, ViewGroup parent, int numberOfColumns, int rightMostOffset) {
        // Create the item view.
        View rootContainer = inflater.inflate(R.layout.storylines_medication_days_container, parent, false);

        // Step 1: Create row container.
        LinearLayout container = (LinearLayout) rootContainer.findViewById(R.id.container);
        ViewGroup[] dayViews = new ViewGroup[numberOfColumns];

        for (int i = 0; i < numberOfColumns; ++i) {
            // Step 2: Create daily view.
            ViewGroup dayContainer = (ViewGroup) inflater.inflate(R.layout.storylines_medication_day_container, container, false);
            container.addView(dayContainer);
            dayViews[i] = dayContainer;
        }

        return new MedicationItem(context, rootContainer, dayViews, numberOfColumns, rightMostOffset);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Binds the data to the item.
     *
     * @param medicationDataItem the data item to bind.
     */
    public void bind(MedicationDataItem medicationDataItem) {

        boolean isArchivedItem = medicationDataItem instanceof ArchivedMedicationDataItem;
        StorylinesMedicationObjectiveGroup medicationObjectiveGroup = medicationDataItem.getmMedicationObjectiveGroup();
        List<List<MedicationEntry>> medicationEntriesByDate = medicationDataItem.getMedicationEntries();
        String reminderTime = medicationDataItem.getReminderTime();

        // Reset view.
        resetViews(mDayViews);

        // Medication Group and entries are present.
        boolean groupAndEntriesPresent = medicationObjectiveGroup != null && medicationEntriesByDate != null;
        if (groupAndEntriesPresent) {
            for (int i = 0; i < mNumberOfColumns; ++i) {
                // Medication entries for that day.
                List<MedicationEntry> medicationEntries = medicationEntriesByDate.get(i);
                MedicationEntry medicationEntry = null;
                if (medicationEntries != null && !medicationEntries.isEmpty()) {
                    medicationEntry = medicationEntries.get(0);
                }

                // Date for this index.
                String date = getDate(mRightMostOffSet, mNumberOfColumns, i);

                // Non medication day if weekly.
                boolean nonMedicationWeekly = isWeeklyNonMedicationDay(medicationObjectiveGroup, i, mRightMostOffSet, mNumberOfColumns);

                // Non medication day if monthly.
                // If the day number is over it is also considered as a no medication day.
                boolean nonMedicationMonthly = isMonthlyNonMedicationDay(medicationObjectiveGroup, i, mRightMostOffSet, mNumberOfColumns);

                ViewGroup dayView = mDayViews[i];
                View listener = (View) dayView.getTag(R.id.tappable_view);
                View addNewButton = (View) listener.getTag(R.id.add_new_button);
                View detailButton = (View) listener.getTag(R.id.detail_button);

                // If it is weekly or monthly non medication.
                if (medicationEntry == null && (nonMedicationWeekly || nonMedicationMonthly)) {
                    addNewButton.setVisibility(View.GONE);
                    detailButton.setVisibility(View.GONE);
                    View medicationViewGroup = (View) dayView.getTag(R.id.storylines_medication_day_non_daily);
                    medicationViewGroup.setVisibility(View.VISIBLE);
                    String dayContentDescription = mContext.getString(R.string.storylines_daily_medication_non_daily);
                    dayView.setContentDescription(dayContentDescription);

                    // Even for the views the last group should be without the divider.
                    setDividerVisibility(mNumberOfColumns, i, medicationViewGroup);
                    medicationViewGroup.setOnClickListener(getNonDailyMedicationListener(medicationObjectiveGroup, reminderTime, date, isArchivedItem));
                } else if (medicationEntry != null) { // medication entry.
                    if (medicationEntry.isSkipped()) {
                        View medicationViewGroup = (View) dayView.getTag(R.id.storylines_medication_day_skipped);
                        String dayContentDescription = mContext.getString(R.string.storylines_skipped);
                        dayView.setContentDescription(dayContentDescription);
                        medicationViewGroup.setVisibility(View.VISIBLE);
                        setDividerVisibility(mNumberOfColumns, i, medicationViewGroup);
                    } else if (medicationEntry.isTaken()) {
                        View medicationViewGroup = (View) dayView.getTag(R.id.storylines_medication_day_taken);
                        String dayContentDescription = mContext.getString(R.string.storylines_taken);
                        dayView.setContentDescription(dayContentDescription);
                        medicationViewGroup.setVisibility(View.VISIBLE);
                        setDividerVisibility(mNumberOfColumns, i, medicationViewGroup);
                    }

                    addNewButton.setVisibility(View.GONE);
                    detailButton.setVisibility(View.VISIBLE);

                    // On click listener for the medication list.
                    detailButton.setOnClickListener(getMedicationListListener(medicationObjectiveGroup, reminderTime, medicationEntries, date, isArchivedItem));
                } else {
                    String dayContentDescription = mContext.getString(R.string.my_storylines_add_new);
                    dayView.setContentDescription(dayContentDescription);
                    addNewButton.setVisibility(View.VISIBLE);
                    detailButton.setVisibility(View.GONE);
                    setDividerVisibility(mNumberOfColumns, i, addNewButton);
                    addNewButton.setOnClickListener(getAddMedicationListener(medicationObjectiveGroup, reminderTime, date, isArchivedItem));
                }
            }
        }
    }

    @NonNull
    public View.OnClickListener getMedicationListListener(final StorylinesMedicationObjectiveGroup medicationObjectiveGroup,
                                                          final String reminderTime,
                                                          final List<MedicationEntry> medicationEntries, final String date,
                                                          final boolean isArchivedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventName = mContext.getString(R.string.analytics_ms_date_detail_medication);
                AndroidApplication.trackMixPanelEvent(eventName);
                MedicationDialog dialog = new MedicationDialog(mContext, isArchivedItem);
                dialog.setContent(medicationObjectiveGroup, date, reminderTime, medicationEntries);
                dialog.showContent(MedicationDialog.MedicationDialogContentType.MEDICATION_LIST);
                dialog.show();
            }
        };
    }

    @NonNull
    public View.OnClickListener getNonDailyMedicationListener(final StorylinesMedicationObjectiveGroup medicationObjectiveGroup, final String reminderTime, final String date, final boolean isArchivedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedicationDialog dialog = new MedicationDialog(mContext, isArchivedItem);
                dialog.setContent(medicationObjectiveGroup, date, reminderTime);
                dialog.showContent(MedicationDialog.MedicationDialogContentType.NON_DAILY_MEDICATION);
                dialog.show();

            }
        };
    }

    @NonNull
    public View.OnClickListener getAddMedicationListener(final StorylinesMedicationObjectiveGroup medicationObjectiveGroup,
                                                         final String reminderTime,
                                                         final String date,
                                                         final boolean isArchivedItems) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedicationDialog dialog = new MedicationDialog(mContext, isArchivedItems);
                dialog.setContent(medicationObjectiveGroup, date, reminderTime);
                dialog.showContent(MedicationDialog.MedicationDialogContentType.ADD_MEDICATION);
                dialog.show();
            }
        };
    }

    /**
     * Resets the already assign mDayViews.
     *
     * @param dayViews The days every day has this container which is reset.
     */
    private static void resetViews(ViewGroup[] dayViews) {
        for (int i = 0; i < dayViews.length; ++i) {
            ViewGroup viewGroup = dayViews[i];
            for (int j = 0; j < viewGroup.getChildCount(); ++j) {
                View view = viewGroup.getChildAt(j);
                // Do not reset the tappable view for day.
                if (view.getId() != R.id.tappable_view) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks whether the given index in mDayViews respond to a weekly non medication day.
     * @param medicationObjectiveGroup the medication group.
     * @param i the index of the current day. (Range: [0, columns - 1])
     * @return true if it is non medication weekly day else false.
     */
    private static boolean isWeeklyNonMedicationDay(StorylinesMedicationObjectiveGroup medicationObjectiveGroup, int i, int rightMostOffset, int numberOfColumns) {
        if (medicationObjectiveGroup != null && i >= 0) {
            boolean weekly = medicationObjectiveGroup.isWeekly();
            if (weekly) {
                DateTime startingDateTime = getBeginningDayOfWeek(rightMostOffset, numberOfColumns);
                DateTime currentDay = startingDateTime.plus(0, 0, i, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
                Integer serverDay = getServerDay(currentDay);
                List<Integer> days = medicationObjectiveGroup.getDayNumbers();
                for (Integer day : days) {
                    if (day.equals(serverDay)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Checks whether the given index in mDayViews respond to a monthly non medication day.
     *
     * @param medicationObjectiveGroup the medication group.
     * @param i                        the index of the current day. (Range: [0, columns - 1])
     * @param rightMostOffset          the offset of rightmost container.
     * @param numberOfColumns          the number of days to show in a row.
     * @return true if it is non medication monthly day else false.
     */
    private static boolean isMonthlyNonMedicationDay(StorylinesMedicationObjectiveGroup medicationObjectiveGroup, int i, int rightMostOffset, int numberOfColumns) {
        if (medicationObjectiveGroup != null && i >= 0) {
            boolean monthly = medicationObjectiveGroup.isMonthly();
            if (monthly) {
                DateTime beginningDateTime = getBeginningDayOfWeek(rightMostOffset, numberOfColumns);
                DateTime currentDay = beginningDateTime.plus(0, 0, i, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
                Integer day = currentDay.getDay();
                List<Integer> days = medicationObjectiveGroup.getDayNumbers();
                for (Integer dayNumber : days) {
                    // Simple solution if equal.
                    if (dayNumber.equals(day)) {
                        return false;
                    } else if (isDayNumberOver(currentDay, dayNumber)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the current day is the last day of its month and the given day number
     * lies beyond the number of days in that month.
     * @param currentDay  Current Day.
     * @param dayNumber   Day Number.
     */
    private static boolean isDayNumberOver(DateTime currentDay, Integer dayNumber) {
        // Day numbers past the end of a shorter month fall on its last day.
        int numDaysInMonth = currentDay.getNumDaysInMonth();
        Integer dayOfMonth = currentDay.getDay();
        boolean mayBeLastDay = dayOfMonth == numDaysInMonth;
        return mayBeLastDay && dayNumber > numDaysInMonth; // case: 30th day; 31st day.
    }



    /**
     * Returns the beginning day of the given displaying rows in the adapter.
     *
     * @param right the offset of rightmost container.
     * @param columns  the number of days to show in a row.
     * @return the day shown in the leftmost container.
     */
    private static DateTime getBeginningDayOfWeek(int right, int columns) {
        TimeZone timeZone = TimeZone.getDefault();
        DateTime todayDateTime = DateTime.today(timeZone);
        int leftofffset = -(columns - 1);
        leftofffset -= right; // Go to the beginning day.
        return todayDateTime.minus(0, 0, -leftofffset, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
    }

    /**
     * Converts from datetime day values to server day values.
     *
     * @param startingDateTime The starting day time object.
     * @return the server value of the day.
     */
    private static Integer getServerDay(DateTime startingDateTime) {
        Integer weekDay = startingDateTime.getWeekDay();
        weekDay = weekDay - 1;
        return weekDay == 0 ? 7 : weekDay;
    }
}
