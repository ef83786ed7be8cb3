/*
 * Shows one page of a paged storylines view: a header of consecutive days above a vertical list of
 * objective rows for that date range. The page number from the arguments sets how far back the
 * range lies, with page 99 treated as the range that ends today. onCreateView wires up the views,
 * registers a broadcast receiver, a progress listener and the adapter, then runs the adapter
 * builder, whose results come back through mStorylinesAdapterBuilderListener to fill the list and
 * possibly jump once to a requested objective. Sync broadcasts rebuild the list, start a new sync
 * or show a failure snackbar, and onDestroyView undoes each registration. The list position is
 * reported to a listener when scrolling stops and can be pushed in through scrollToPosition.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.StorylinesSyncHelper;
import com.galrelin.healthstorylines.Sync.ProgressBarSyncHelper;
import com.galrelin.healthstorylines.Sync.ProgressSyncListener;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.Ui.Cards.CardSelectorDrawable;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialog;
import com.galrelin.healthstorylines.Ui.ProgressBar;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.BaseDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MedicationDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.MoodDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.SymptomDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.VitalDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.StorylinesAdapter;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.StorylinesAdapterBuilder;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.StorylinesAdapterBuilderListener;
import com.galrelin.healthstorylines.Ui.Storylines.utils.ViewPagerUtils;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FiveDaysStorylinesFragment extends Fragment {

    /**
     * Argument key for the page index; page 99 is treated as the range ending today and each lower
     * number lies one range further back.
     */
    public static final String ARGS_PAGE_NUMBER = "ARGS_PAGE_NUMBER";
    /**
     * Only a starting value; onCreate replaces it with the screen-dependent count from
     * ViewPagerUtils.
     */
    public static final int DEFAULT_NUMBER_OF_DAYS = 5;
    /**
     * date4j patterns rendered in the default locale: abbreviated month with day of month here,
     * abbreviated weekday name below.
     */
    private static final String DATE_FORMAT = "MMM D";
    private static final String DAY_FORMAT = "WWW";
    /**
     * Remote objective IDs, kept as strings, that the list should jump to; rebuilt from the
     * arguments on every builder result.
     */
    private ArrayList<String> mScrollToObjectiveIds = new ArrayList<>();
    /**
     * Stays -1 when the arguments carry no page number, and in that case mDaysAgo stays 0.
     */
    private int mPageNumber = -1;
    /**
     * Set after the first successful sync broadcast; onResume only starts an automatic sync while
     * this is false.
     */
    private boolean hasSyncedOnce = false;
    /**
     * Keeps scrollToPriorityObjective to at most one jump per fragment instance, even when later
     * syncs rebuild the list.
     */
    private boolean mScrolledToPriorityObjective = false;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private StorylinesAdapter mStorylinesAdapter;
    private com.galrelin.healthstorylines.Ui.ProgressBar mProgressBar;
    private LinearLayoutManager mLinearLayoutManager;
    private StorylinesAdapterBuilder mAdapterAsynTask;
    private Snackbar mSnackbar;
    private View calendarTodayView;
    private TextView swipeToChangeDateRangeTextView;
    private ImageView swipeArrowImageView;
    /**
     * What position was the recycler view at on start?
     */
    private int mRecyclerViewPositionStart;
    /**
     * What offset was the recycler view at on start?
     */
    private int mRecyclerViewOffsetStart;

    // Broadcast receiver for receiving storyline sync status updates
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {

            // Read before the action is checked, so any action other than the all-sync one that
            // carries this extra as true counts as a failure.
            boolean hasStorylinesSyncFailed = intent.getBooleanExtra("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE_FAILED", false);

            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            // A global sync request makes this page start its own sync instead of rebuilding from
            // local data.
            if (action.equals("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC")) {
                syncStorylines();
            } else if (hasStorylinesSyncFailed) {
                if (mSwipeRefreshLayout != null) {
                    // Indefinite length, so it stays until the ok button or a pull-to-refresh
                    // dismisses it.
                    mSnackbar = Snackbar.make(mSwipeRefreshLayout, "Failed to Sync\nPull down to refresh", Snackbar.LENGTH_INDEFINITE);
                    mSnackbar.setAction("ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSnackbar.dismiss();
                        }
                    });
                    mSnackbar.show();
                }
            } else {
                // Success path: rebuild the list from the synced data, then mark the page so
                // onResume skips further automatic syncs.
                updateAdapter();
                hasSyncedOnce = true;
            }
        }
    };

    private int mDaysAgo = 0;
    private int mNumberOfDaysInThisView = DEFAULT_NUMBER_OF_DAYS;
    private RecyclerView.OnScrollListener mOnScrollChangeListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Reports only once scrolling settles, only when a listener is set, and only while the
            // layout manager exists, since onDestroyView nulls it.
            if (mOnPageAdapterScrollPositionSyncListener == null
                    || newState != RecyclerView.SCROLL_STATE_IDLE
                    || mLinearLayoutManager == null) {
                return;
            }

            int firstItemVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition();

            //get offset of the top item
            View firstItemVisible = mLinearLayoutManager.getChildAt(0);
            if (firstItemVisible != null) {
                int topItemOffset = firstItemVisible.getTop();
                mOnPageAdapterScrollPositionSyncListener.onScrollPositionChange(FiveDaysStorylinesFragment.this, firstItemVisiblePosition, topItemOffset);
            }

        }
    };
    private ProgressSyncListener mProgressSyncListener = new ProgressSyncListener() {
        @Override
        public void setRefreshingAnimation(boolean isRefreshing) {
            // Only switches the swipe spinner off; SwipeRefreshLayout shows its own spinner when
            // the user pulls, so a true value leaves it alone.
            if (mSwipeRefreshLayout != null && !isRefreshing) {
                mSwipeRefreshLayout.setRefreshing(isRefreshing);
            }
            if (mProgressBar != null) {
                if (isRefreshing) {
                    mProgressBar.startAnimation();
                } else {
                    mProgressBar.stopAnimation();
                }
            }
        }
    };
    private StorylinesAdapterBuilderListener mStorylinesAdapterBuilderListener = new StorylinesAdapterBuilderListener() {
        @Override
        public void updateUi(ArrayList<BaseDataItem> baseDataItems, Map<String, List<Objective>> objectiveGroups) {
            // Targets are loaded before the data is set so the scroll below matches against IDs
            // from this same result.
            loadScrollObjectives(objectiveGroups);

            // The adapter is null after onDestroyView, so a result that arrives late is dropped.
            if (mStorylinesAdapter != null) {
                mStorylinesAdapter.setDataItems(baseDataItems);
                scrollToPriorityObjective(baseDataItems);
            }
        }
    };
    private OnPageAdapterScrollPositionSyncListener mOnPageAdapterScrollPositionSyncListener;

    public FiveDaysStorylinesFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // The newest page shows the swipe hint; every other page offers the jump back to today
        // instead.
        if (!(99 == mPageNumber)) {
            displayGoToday();
        } else {
            displaySwipeToChangeDateRange();
        }
        // Added here and removed in onPause, so positions are only reported while the page is
        // resumed.
        mRecyclerView.addOnScrollListener(mOnScrollChangeListener);
        // Re-applies the last position handed to scrollToPosition, which may have come in before
        // the view existed.
        scrollToPosition(mRecyclerViewPositionStart, mRecyclerViewOffsetStart);
        if (!hasSyncedOnce) {
            syncStorylines();
        }
    }

    private void syncStorylines() {

        Context context = getContext();
        // The last argument is the distance from the newest page, for example 2 for page 97.
        StorylinesSyncHelper.syncStorylines(context, mPageNumber, mNumberOfDaysInThisView, 99 - mPageNumber);
    }

    private void cancelStorylinesSync() {
        StorylinesSyncHelper.cancelSyncStorylines(mPageNumber);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRecyclerView.removeOnScrollListener(mOnScrollChangeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_PAGE_NUMBER)) {
            mPageNumber = args.getInt(ARGS_PAGE_NUMBER);
        }

        FragmentActivity activity = getActivity();
        // The day count is replaced before mDaysAgo is computed so both use the same
        // screen-dependent value.
        mNumberOfDaysInThisView = ViewPagerUtils.calculateNumberOfColumns(activity);

        if (mPageNumber != -1) {
            // For example page 97 with 5 days per page starts 10 days back; page 99 starts at 0.
            mDaysAgo = ((99 - mPageNumber) * mNumberOfDaysInThisView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View rootView = inflater.inflate(com.galrelin.healthstorylines.R.layout.fragment_five_days_storyline, container, false);
        rootView.setContentDescription("Page: " + mPageNumber);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(com.galrelin.healthstorylines.R.id.swipeRefreshLayout);
        // Pull-to-refresh first clears a failure snackbar, then syncs; the spinner is switched off
        // through mProgressSyncListener.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (mSnackbar != null && mSnackbar.isShown()) {
                    mSnackbar.dismiss();
                }
                syncStorylines();
            }
        });

        int color1, color2, color3;
        color1 = ContextCompat.getColor(getContext(), com.galrelin.healthstorylines.R.color.tool_color_1);
        color2 = ContextCompat.getColor(getContext(), com.galrelin.healthstorylines.R.color.tool_color_2);
        color3 = ContextCompat.getColor(getContext(), com.galrelin.healthstorylines.R.color.tool_color_3);
        mSwipeRefreshLayout.setColorSchemeColors(color1, color2, color3);

        mProgressBar = (com.galrelin.healthstorylines.Ui.ProgressBar) rootView.findViewById(R.id.storylines_progressbar);

        // The key is suffixed with the page number so each page gets only its own progress;
        // onDestroyView must unregister with the same string.
        ProgressBarSyncHelper.registerProgressIndicator(mProgressSyncListener, "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY" + mPageNumber);

        // Header and adapter take their column count from CalendarEntryFragment, while mDaysAgo
        // and the builder use the ViewPagerUtils count from onCreate.
        int mNumberofColumns = CalendarEntryFragment.calculateNumberOfColumns(context);
        setupDaysHeader(inflater, rootView, mNumberofColumns);

        swipeArrowImageView = (ImageView) rootView.findViewById(R.id.ic_arrow_swipe_arrow);
        swipeToChangeDateRangeTextView = (TextView) rootView.findViewById(R.id.tv_swipe_to_change_date_range);
        calendarTodayView = rootView.findViewById(R.id.layout_calendar_today);

        setupCalendarTodayView(calendarTodayView);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.storylines_recycler_view);
        mLinearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);


        int rightMostDayOffset = getRightMostDayOffset(context);
        mStorylinesAdapter = new StorylinesAdapter(context, inflater, rightMostDayOffset,
                mNumberofColumns);

        mRecyclerView.setAdapter(mStorylinesAdapter);
        // The builder gets the day count and mDaysAgo and answers through
        // mStorylinesAdapterBuilderListener.
        mAdapterAsynTask = new StorylinesAdapterBuilder(mStorylinesAdapterBuilderListener, context, mNumberOfDaysInThisView, mDaysAgo);

        StorylinesAdapter.regisgterStorylinesAdapter(mStorylinesAdapter);

        // The filter takes this page's own action plus the two shared sync actions handled in
        // mBroadcastReceiver.
        String mBroadcastAction = StorylinesSyncHelper.getBroadcastAction(mPageNumber);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mBroadcastAction);
        mIntentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINE_SYNCED_PAGE");
        mIntentFilter.addAction("hs.scc.com.hs.NotificationSyncService.ACTION_STORYLINES_ALL_SYNC");

        // Registered on the context, so it outlives the view unless onDestroyView unregisters it.
        context.registerReceiver(mBroadcastReceiver, mIntentFilter);

        // First fill from local data, before any sync broadcast has arrived.
        updateAdapter();
        return rootView;
    }

    private void setupDaysHeader(LayoutInflater inflater, View rootView, int mNumberofColumns) {

        String dateFormat;
        String dayFormat;
        LinearLayout datesHeader = (LinearLayout) rootView.findViewById(R.id.fragment_five_days_storylines_dates_header);

        final DateTime today = DateTime.today(TimeZone.getDefault());
        DateTime dateTime;
        // Starts at the oldest day so the last column is the newest: page 99 with 5 columns runs
        // from today minus 4 to today, and an mDaysAgo of 5 shifts that to today minus 9 through
        // today minus 5.
        int additionalDaysAgo = mDaysAgo + mNumberofColumns - 1;
        dateTime = today.minus(0, 0, additionalDaysAgo, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);

        for (int i = 0; i < mNumberofColumns; i++) {
            DateTime mostlyIncrementedDate = dateTime.plus(0, 0, i, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
            Locale defaultLocale = Locale.getDefault();
            dateFormat = mostlyIncrementedDate.format(DATE_FORMAT, defaultLocale);
            dayFormat = mostlyIncrementedDate.format(DAY_FORMAT, defaultLocale);
            // Today's column uses its own layout, chosen in getHeaderDay.
            boolean isToday = today.isSameDayAs(mostlyIncrementedDate);
            final View view;
            // The divider flag is false only for the last column.
            view = getHeaderDay(inflater, datesHeader, isToday, i < mNumberofColumns - 1);
            TextView textView = (TextView) view.findViewById(R.id.storylines_date_header_day_date);
            textView.setText(dateFormat);
            textView = (TextView) view.findViewById(R.id.storylines_date_header_day_day);
            textView.setText(dayFormat);
            datesHeader.addView(view);
        }
    }

    private View getHeaderDay(LayoutInflater inflater, LinearLayout datesHeader, boolean isToday, boolean shouldDisplayDivider) {
        View view = getHeaderDay(inflater, datesHeader, isToday);
        // Today's layout keeps its divider as inflated; other days show a divider unless they are
        // the last column.
        if (!isToday) {
            View divider = view.findViewById(R.id.storylines_date_header_day_divider);
            if (shouldDisplayDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private View getHeaderDay(LayoutInflater inflater, LinearLayout datesHeader, boolean isToday) {

        // Inflated without attaching; setupDaysHeader adds the view to the header itself.
        return isToday ? inflater.inflate(R.layout.storylines_date_header_day_today, datesHeader, false)
                : inflater.inflate(R.layout.storylines_date_header_day, datesHeader, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();

        // Undoes, in turn, the sync, progress, receiver and adapter registrations made in
        // onCreateView, while the references are still set.
        cancelStorylinesSync();
        ProgressBarSyncHelper.unregisterProgressIndicator(mProgressSyncListener, "hs.scc.com.hs.NotificationSyncService.PROGRESS_BAR_SYNC_KEY" + mPageNumber);
        context.unregisterReceiver(mBroadcastReceiver);
        StorylinesAdapter.unregisgterStorylinesAdapter(mStorylinesAdapter);

        // Dropped so the fragment no longer holds the old view hierarchy; the callbacks above
        // check these fields for null.
        mRecyclerView = null;
        mStorylinesAdapter = null;
        mAdapterAsynTask = null;

        mSwipeRefreshLayout = null;
        mProgressBar = null;
        mLinearLayoutManager = null;
        mSnackbar = null;
        calendarTodayView = null;
        swipeToChangeDateRangeTextView = null;
        swipeArrowImageView = null;

    }

    public void setOnPageAdapterScrollPositionSyncListener(OnPageAdapterScrollPositionSyncListener OnPageAdapterScrollPositionSyncListener) {
        mOnPageAdapterScrollPositionSyncListener = OnPageAdapterScrollPositionSyncListener;
    }

    /**
     * Stores the values first so onResume can re-apply them when this is called before the view
     * exists.
     */
    public void scrollToPosition(int position, int offset) {
        mRecyclerViewPositionStart = position;
        mRecyclerViewOffsetStart = offset;
        if (mRecyclerView != null) {
            mLinearLayoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    //On the most recent page, hide go today and show the swipe hint.
    private void displaySwipeToChangeDateRange() {
        // Hides today's shortcut but keeps its space with INVISIBLE, so the layout doesn't shift.
        if (calendarTodayView.getVisibility() == View.VISIBLE) {
            calendarTodayView.setVisibility(View.INVISIBLE);
        }
        swipeArrowImageView.setVisibility(View.VISIBLE);
        swipeToChangeDateRangeTextView.setVisibility(View.VISIBLE);
    }

    //If you are not on the current page , display go today... and option to goto the latest month pages.
    private void displayGoToday() {
        // Hint views are hidden only when both are visible.
        if (swipeArrowImageView.getVisibility() == View.VISIBLE
                && swipeToChangeDateRangeTextView.getVisibility() == View.VISIBLE) {
            swipeArrowImageView.setVisibility(View.INVISIBLE);
            swipeToChangeDateRangeTextView.setVisibility(View.INVISIBLE);
        }
        calendarTodayView.setVisibility(View.VISIBLE);
    }

    private void setupCalendarTodayView(View calendarTodayView) {
        CardSelectorDrawable todayCalendarDrawable;
        todayCalendarDrawable = new CardSelectorDrawable(android.R.color.white, R.color.myPrimaryColor, R.drawable.ic_history,
                getContext());
        calendarTodayView.findViewById(R.id.view_ic_history).setBackground(todayCalendarDrawable);

        calendarTodayView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posting runs the page change after the click handling finishes; the parent must
                // be a StorylinesFragment or the cast throws.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        ((StorylinesFragment) getParentFragment()).goToPage(99);
                    }
                });
            }
        });

        View arrowForwardView = calendarTodayView.findViewById(R.id.view_today_arrow_forward);
        todayCalendarDrawable = new CardSelectorDrawable(android.R.color.white, R.color.myPrimaryColor, R.drawable.ic_arrow_forward_blue,
                getContext());
        arrowForwardView.setBackground(todayCalendarDrawable);

        TextView tvCalendarToday = (TextView) calendarTodayView.findViewById(R.id.tv_calendar_today);
        // Text colours come from a state list built from the primary colour and white, the same
        // pair the drawables above use.
        ColorStateList colorStateList = BaseDialog.getColorStateList(R.color.myPrimaryColor, android.R.color.white, getContext());
        tvCalendarToday.setTextColor(colorStateList);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateAdapter() {
        // Needs onCreateView to have run: the builder is created there and is null before it and
        // after onDestroyView.
        mAdapterAsynTask.execute();
    }

    private int getRightMostDayOffset(Context context) {
        // For example page 97 with 5 columns gives (100 - 97 - 1) * 5 = 10.
        int offset = 100 - mPageNumber - 1;
        int activeColumnsOnScreen = CalendarEntryFragment.calculateNumberOfColumns(context);
        return offset * activeColumnsOnScreen;
    }

    public void loadScrollObjectives(Map<String, List<Objective>> objectiveGroups) {
        // Cleared first so targets from an earlier result don't carry over when no arguments match
        // now.
        mScrollToObjectiveIds.clear();
        // Collect the objective ids to scroll to from the fragment arguments
        Bundle args = getArguments();
        if (args == null || args.isEmpty()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        String priorityObjectiveIdsKey = context.getString(R.string.extra_storylines_priority_objective_ids);
        // An explicit ID list takes precedence; the objective type is only used when the list key
        // is absent.
        if (args.containsKey(priorityObjectiveIdsKey)) {
            ArrayList<String> priorityObjectiveIds = args.getStringArrayList(priorityObjectiveIdsKey);
            mScrollToObjectiveIds.addAll(priorityObjectiveIds);
        } else {
            String priorObjectiveTypeKey = context.getString(R.string.storylines_action_priority_objective_type);
            if (args.containsKey(priorObjectiveTypeKey)) {
                // Only the first objective of the matching group is used; a missing group or empty
                // list adds no target.
                String objectiveType = args.getString(priorObjectiveTypeKey);
                if (objectiveGroups.containsKey(objectiveType)) {
                    List<Objective> objectives = objectiveGroups.get(objectiveType);
                    if (objectives != null && !objectives.isEmpty()) {
                        Objective objective = objectives.get(0);
                        mScrollToObjectiveIds.add(String.valueOf(objective.getRemote_id()));
                    }
                }
            }
        }

    }

    /**
     * Once per page, brings the row of the first requested objective to the top: the title row
     * just above its data row. Rows the adapter hides (the archived ones) are not counted.
     */
    private void scrollToPriorityObjective(List<BaseDataItem> items) {
        if (mScrolledToPriorityObjective || mScrollToObjectiveIds.isEmpty()) {
            return;
        }
        // If the adapter shows as many rows as it was given, archived rows are displayed;
        // otherwise they are hidden and skipped here so position matches adapter positions.
        boolean archivedShown = mStorylinesAdapter.getItemCount() == items.size();
        int position = 0;
        for (BaseDataItem item : items) {
            // Relies on each item's view type being the ordinal of its BaseItemType.
            BaseDataItem.BaseItemType type = BaseDataItem.BaseItemType.values()[item.getItemViewtype()];
            if (!archivedShown && (type == BaseDataItem.BaseItemType.archivedMedication
                    || type == BaseDataItem.BaseItemType.archivedMedicationHeader || type == BaseDataItem.BaseItemType.archivedTitle)) {
                continue;
            }
            Objective objective = null;
            if (item instanceof SymptomDataItem) {
                objective = ((SymptomDataItem) item).getSymptomObjective();
            } else if (item instanceof VitalDataItem) {
                objective = ((VitalDataItem) item).getObjective();
            } else if (item instanceof MoodDataItem) {
                objective = ((MoodDataItem) item).getMultipleChoiceObjective();
            }
            // Medication rows take the ID from their objective group; rows without an objective
            // get -1.
            long objectiveId = item instanceof MedicationDataItem
                    ? ((MedicationDataItem) item).getmMedicationObjectiveGroup().getObjectiveRemoteId()
                    : objective != null ? objective.getRemote_id() : -1;
            if (mScrollToObjectiveIds.contains(String.valueOf(objectiveId))) {
                mScrolledToPriorityObjective = true;
                // Targets the row just above the match, clamped to 0: a match at counted position
                // 4 scrolls row 3 to the top with no offset.
                mLinearLayoutManager.scrollToPositionWithOffset(Math.max(0, position - 1), 0);
                return;
            }
            position++;
        }
    }
}
