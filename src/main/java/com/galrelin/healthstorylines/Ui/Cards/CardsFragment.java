/*
 * Shows today's health cards, the user's tool list in the app bar, and a list of the day's
 * completed progress. onResume asks CardsSyncHelper to sync, and the cards-synced broadcast, like
 * onStart, calls updateUI. updateUI runs load the first time data is shown and reload after that;
 * each starts a DataLoader whose callback builds the card items, tool content, daily action count
 * and mQuestProgresses. Card completions from the container listener then add to mQuestProgresses
 * and redraw the progress bar, and tool removal deletes quests over the network one at a time
 * before reloading. openProgressListView and closeProgressListView keep the dim overlay, app bar
 * expansion and app bar scrolling in step with the progress list.
 */
package com.galrelin.healthstorylines.Ui.Cards;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.NetworkFragment;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.CardsSyncHelper;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.NotificationSchedulingService;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderAlarmReceiver;
import com.galrelin.healthstorylines.Sync.Notification.NotificationAlarms.ReminderLocalStorage;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.DeleteQuestRequest;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.DeleteQuestRequestListener;
import com.galrelin.healthstorylines.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.ProgressCompleteDialog;
import com.galrelin.healthstorylines.Ui.Cards.Progress.MedicationProgressItem;
import com.galrelin.healthstorylines.Ui.Cards.Progress.MedicationQuestProgress;
import com.galrelin.healthstorylines.Ui.Cards.Progress.ProgressItem;
import com.galrelin.healthstorylines.Ui.Cards.Progress.ProgressListView;
import com.galrelin.healthstorylines.Ui.Cards.Progress.QuestProgress;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.CardContainerItem;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.ScrollableCardContainer;

import hirondelle.date4j.DateTime;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * getSpiceManager and isNetworkAvailable, used when deleting tools, come from NetworkFragment.
 */
public class CardsFragment extends NetworkFragment {
    /**
     * Quest titles are matched against these exact strings in getActionsForTheDay to choose how a
     * quest's daily actions are counted.
     */
    public static final String MEDICATION = "Medication Tracker";
    public static final String SYMPTOM = "Symptom Tracker";
    /**
     * Both mood titles are accepted, and a quest with either one counts as a single action for the
     * day.
     */
    public static final String MOODS = "Daily Moods";
    public static final String MOOD = "Daily Mood";
    /**
     * Static, so it outlives this fragment instance; it is set only to true, on the first sync
     * broadcast, and until then updateUI shows the sign-in message instead of loading.
     */
    private static boolean sSyncOccurred;
    private CoordinatorLayout mCoordinatorLayout;
    private ScrollableCardContainer mScrollableCardContainer;
    private CardsAppBarLayout mAppBarLayout;
    private ProgressListView mProgressListView;
    private View mDimOverlay;
    private CardsEmptyView mEmptyView;
    /**
     * Stays -1 until a DataLoader callback computes it; when it is zero, updateProgressBar returns
     * without changing the bar.
     */
    private int mToDoActionCount = -1;
    // if appbarlayout dragging states have been initialized
    private boolean isAppBarDragStateInitialized = false;
    // cached states of app bar layout before interaction with progress list view
    private boolean isAppBarLayoutExpanded;
    /**
     * Last card list passed to the container; reload compares a new list with equals so the
     * container is not reset when nothing changed.
     */
    private List<CardContainerItem> mCardContainerItems;
    /**
     * deleteQuest removes entries from this list right away, so the app bar's edit mode sees the
     * shrunken list before the reload finishes.
     */
    private List<Quest> mAllQuests;
    /**
     * Remote quest ids queued by the app bar's removeTool; deleteQuests takes one from the head
     * per network request.
     */
    private ArrayDeque<Long> mQuestIdsToDelete;
    /**
     * Passed to CardsHelper.addTimestamp in loadProgress to put times on the progress entries.
     */
    private Map<Long, Response> mResponseIdToResponse;
    private Map<Long, Answer> mRemoteIdToAnswers = new HashMap<>();
    /**
     * Shared by the progress list and the progress bar; loadProgress refills it in place and card
     * completions append to it.
     */
    private List<QuestProgress> mQuestProgresses = new ArrayList<>();
    /**
     * Set true only in load once cards have been built, which switches later updateUI calls from
     * load to reload.
     */
    boolean hasContent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cards, container, false);
        mCoordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        mScrollableCardContainer = view.findViewById(R.id.scrollableCardContainer);
        mAppBarLayout = view.findViewById(R.id.appBarLayout);
        mProgressListView = view.findViewById(R.id.progressListView);
        mDimOverlay = view.findViewById(R.id.dimOverlay);
        mEmptyView = view.findViewById(R.id.emptyView);
        mScrollableCardContainer.setListener(mScrollableContainerListener);
        mAppBarLayout.setListener(mAppBarLayoutListener);

        // For syncing UI with content sync
        IntentFilter intentFilter = new IntentFilter("hs.scc.com.hs.NotificationSyncService.ACTION_CARDS_SYNCED");
        // The receiver is registered here and unregistered in onDestroyView, so it lives exactly
        // as long as the view; the action string must match the one the sync side broadcasts.
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sync result is not returned here; it arrives through the broadcast, which then calls
        // updateUI.
        CardsSyncHelper.syncCards(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver in onCreateView so no update reaches views that are being
        // nulled below.
        getContext().unregisterReceiver(mBroadcastReceiver);
        mCoordinatorLayout = null;
        mScrollableCardContainer = null;
        mAppBarLayout = null;
        mProgressListView = null;
        mDimOverlay = null;
        mEmptyView = null;
        mCardContainerItems = null;
        mAllQuests = null;
        mResponseIdToResponse = null;
        // mQuestProgresses becomes null here; loadProgress recreates it if the fragment gets a new
        // view.
        mRemoteIdToAnswers = null;
        mQuestProgresses = null;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping outside the open progress list closes it through the same path as the app bar's
        // progress indicator.
        mProgressListView.setListener(new ProgressListView.ProgressListViewListener() {
            @Override
            public void onClickAway() {
                closeProgressListView();
            }
        });
    }

    /**
     * Refreshes the UI when the cards have been synced
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the sync before updateUI, so this call loads data instead of showing the
            // sign-in message.
            sSyncOccurred = true;
            updateUI();
        }
    };

    /**
     * Returns true when the back press was handled: closing an open progress list comes first, and
     * the app bar only gets the press otherwise.
     */
    public boolean onBackPressed() {
        boolean isConsumed = false;
        // close the progress list view first if it is open
        if (mProgressListView.isOpen()) {
            closeProgressListView();
            isConsumed = true;
        }
        // Because of the short-circuit, the app bar's onBackPressed runs only when the progress
        // list was not open.
        return isConsumed || mAppBarLayout.onBackPressed();
    }

    /*
        If a sync occurred and this is not the first time, load or reload, else
        show the sign in message
     */
    private void updateUI() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getString(R.string.card_pref), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String card_first_time_pref = getString(R.string.card_first_time_pref);
        // Defaults to true, so on a fresh install the first call always takes the sign-in branch
        // and then stores false.
        boolean isFirstTimeLogin = sharedPreferences.getBoolean(card_first_time_pref, true);
        // For example, the first onStart before any sync shows the sign-in dialog and clears the
        // flag; the next sync broadcast then finds sSyncOccurred true and the flag false, and
        // calls load, whose callback hides the dialog.
        if (sSyncOccurred && !isFirstTimeLogin) {
            if (!hasContent) {
                load();
            } else {
                reload();
            }
        } else {
            String string = getString(R.string.card_sign_in_message);
            showDialog(string);
            editor.putBoolean(card_first_time_pref, false);
            editor.apply();
        }
    }

    /*
        Loads form local DB
     */
    private void reload() {
        DataLoader dataLoader = new DataLoader(getContext(), new DataLoader.DataLoaderListener() {
            @Override
            public void onTaskComplete(Map<Long, List<Entry>> objectiveIdToTodayEntries, List<Quest> quests,
                                       List<Quest> filteredQuests, List<Objective> allObjectives, Map<Long, Reminder> reminderIdToReminder, Map<Long, Response> responseIdToResponse,
                                       Map<Long, Answer> remoteIdToAnswer) {
                // The loader results are stored before the isAdded check, so they are kept even if
                // the fragment was detached while the loader ran.
                List<Quest> allQuestList = quests;
                mResponseIdToResponse = responseIdToResponse;
                mRemoteIdToAnswers = remoteIdToAnswer;
                // When the fragment is no longer added, nothing is built and the dialog is only
                // hidden.
                if (!isAdded()) {
                    hideDialog();
                    return;
                }
                Context context = getContext();
                List<CardContainerItem> cardContainerItems = CardsHelper.getCardItems(filteredQuests,
                        allObjectives, objectiveIdToTodayEntries, reminderIdToReminder, mRemoteIdToAnswers, context);
                // A null mCardContainerItems means nothing has been shown yet, so any non-null new
                // list is set; otherwise the container is reset only when the lists differ.
                if (mCardContainerItems == null || !mCardContainerItems.equals(cardContainerItems)) {
                    if (cardContainerItems != null) {
                        mScrollableCardContainer.setContent(cardContainerItems);
                        mCardContainerItems = cardContainerItems;
                    }
                }

                List<Quest> arrayList = new ArrayList<>(allQuestList);
                if (mAllQuests != null) {
                    arrayList.removeAll(mAllQuests);
                }
                if (mAllQuests != null && arrayList.size() <= 0) {
                    mAppBarLayout.setToolContent(allQuestList);
                } else {
                    mAppBarLayout.setToolContent(allQuestList);
                }

                // The action count must be computed before loadProgress, because loadProgress ends
                // in updateProgressBar, which divides 100 by this count.
                mToDoActionCount = getActionsForTheDay(filteredQuests, allObjectives, reminderIdToReminder);
                loadProgress(objectiveIdToTodayEntries, allObjectives, filteredQuests, reminderIdToReminder);
                // Replaced only after the tool content and progress are rebuilt from the new list.
                mAllQuests = allQuestList;
                hideDialog();
            }

        });
        dataLoader.execute();
    }

    /*
        First time loading form local db
     */
    private void load() {
        DataLoader dataLoader = new DataLoader(getContext(), new DataLoader.DataLoaderListener() {
            @Override
            public void onTaskComplete(Map<Long, List<Entry>> objectiveIdToTodayEntries, List<Quest> quests,
                                       List<Quest> filteredQuests, List<Objective> allObjectives, Map<Long, Reminder> reminderIdToReminder, Map<Long, Response> responseIdToResponse,
                                       Map<Long, Answer> remoteIdToAnswer) {
                // Stored even when the fragment is detached, like in reload.
                mAllQuests = quests;
                mResponseIdToResponse = responseIdToResponse;
                mRemoteIdToAnswers = remoteIdToAnswer;
                if (!isAdded()) {
                    hideDialog();
                    return;
                }
                // Cards are built only when at least one filtered quest exists. Otherwise only the
                // tools are set and the empty view shows; hasContent stays false, and the next sync
                // calls load again.
                if (!hasContent && filteredQuests != null && filteredQuests.size() > 0) {
                    hasContent = true;
                    Context context = getContext();
                    mCardContainerItems = CardsHelper.getCardItems(filteredQuests,
                            allObjectives, objectiveIdToTodayEntries, reminderIdToReminder, mRemoteIdToAnswers, context);
                    if (mCardContainerItems != null) {
                        mScrollableCardContainer.setContent(mCardContainerItems);
                    }
                    mAppBarLayout.setToolContent(mAllQuests);
                    // With no objectives, no action count or progress is built, so
                    // mToDoActionCount keeps its earlier value, which is -1 on first load.
                    if (allObjectives != null && allObjectives.size() > 0) {
                        mToDoActionCount = getActionsForTheDay(filteredQuests, allObjectives, reminderIdToReminder);
                        loadProgress(objectiveIdToTodayEntries, allObjectives, filteredQuests, reminderIdToReminder);
                    }
                    // When no cards were produced, checkIfEmpty opens the progress list and shows
                    // the empty view.
                    checkIfEmpty();
                    hideDialog();
                } else {
                    mAppBarLayout.setToolContent(mAllQuests);
                    checkIfEmpty();
                    hideDialog();
                }

            }

        });
        dataLoader.execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a returning user sees the data from the last sync without
        // waiting for a new broadcast.
        updateUI();

    }

    /*
        Delete quests from networks
     */
    private void deleteQuests() {
        // Sequential loop: each successful request calls this method again. For ids [5, 9], 5 is
        // popped and deleted, then 9, and then the empty queue leads to reload, whose callback
        // hides the wait dialog.
        if (!isNetworkAvailable()) {
            // Without a network the queue is left as it is and no reload happens.
            Toast.makeText(getContext(), getString(R.string.delete_tool_no_network), Toast.LENGTH_SHORT).show();
        } else if (mQuestIdsToDelete.size() > 0) {
            deleteQuest(mQuestIdsToDelete.pop());
            // The wait dialog stays up until a reload callback hides it, after the last deletion
            // or after a failure.
            showDialog(getString(R.string.please_wait));
        } else {
            reload();
        }
    }

    /*
        request to delete quest from network
        @param questId remote id of quest
     */
    private void deleteQuest(long questId) {
        DeleteQuestRequest deleteQuestRequest = new DeleteQuestRequest(questId);
        getSpiceManager().execute(deleteQuestRequest, null,
                -1L, new DeleteQuestRequestListener(getContext(), new RequestListener<Long>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // On failure the remaining ids stay in the queue, and reload restores the
                        // lists from the local DB.
                        Toast.makeText(getContext(), getString(R.string.delete_tool_failed), Toast.LENGTH_SHORT).show();
                        reload();
                    }

                    @Override
                    public void onRequestSuccess(Long aLong) {
                        deleteQuests();
                    }
                }));
        // Removes only the first quest with this remote id, without waiting for the request to
        // succeed; the break also ends iteration right after remove, which a for-each over the
        // list cannot survive.
        for (Quest q : mAllQuests) {
            long qId = q.getRemote_id();
            if (qId == questId) {
                mAllQuests.remove(q);
                break;
            }
        }

    }

    /*
        Stores the reminder's next time as taken if that time is today
        @param reminder is the reminder that was taken
     */
    private void setReminderTaken(Reminder reminder) {
        // date4j's getDay is the day of the month, so only the day numbers of now and the
        // reminder's next time are compared.
        DateTime nextTime = reminder.getNextTime();
        DateTime currentTime = DateTime.now(TimeZone.getDefault());
        int currDay = currentTime.getDay();
        int nextTimeDay = nextTime.getDay();
        if (currDay == nextTimeDay) {
            // The next time in milliseconds in the default time zone is what ReminderLocalStorage
            // keeps for this reminder id.
            long timeSet = nextTime.getMilliseconds(TimeZone.getDefault());
            ReminderLocalStorage.setLastReminderTaken(getContext(), reminder.getId(), timeSet);
        }
    }

    /*
        Cancels the reminder's notification if its time today has passed, else marks it as taken
     */
    private void handleReminder(Reminder reminder) {
        DateTime currentTime = DateTime.now(TimeZone.getDefault());
        // Midnight today, so getNextTime returns the reminder's occurrence for today rather than
        // its next future one.
        DateTime currentDayStart = new DateTime(currentTime.getYear(), currentTime.getMonth(), currentTime.getDay(),
                0, 0, 0, 0);
        DateTime reminderTimeToday = reminder.getNextTime(currentDayStart);
        long currentTimeStamp = currentTime.getMilliseconds(TimeZone.getDefault());
        long reminderTimeStamp = reminderTimeToday.getMilliseconds(TimeZone.getDefault());
        // For example, with a reminder at 08:00, completing at 09:30 cancels the notification
        // already posted, while completing at 07:00 records the 08:00 time as taken instead.
        if (currentTimeStamp > reminderTimeStamp) {
            NotificationManager notificationManager = (NotificationManager) getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // reminder notification ids are offset by 2000
            notificationManager.cancel(reminder.legacyGetId() + NotificationSchedulingService.NOTIFICATION_ID_OFFSET);
        } else {
            setReminderTaken(reminder);
        }
    }

    /**
     * Receives the app bar's events: toggling the progress list, opening a tool and removing
     * tools.
     */
    private CardsAppBarLayout.CardsAppBarLayoutListener mAppBarLayoutListener = new CardsAppBarLayout.CardsAppBarLayoutListener() {
        @Override
        public void onProgressIndicatorClicked() {
            String eventType;
            if (mProgressListView.isOpen()) {
                closeProgressListView();
                eventType = getContext().getString(R.string.analytics_cards_progress_bar_collapse);
            } else {
                openProgressListView();
                // The analytics event name follows the direction of the toggle: collapse when
                // closing, expand when opening.
                eventType = getContext().getString(R.string.analytics_cards_progress_bar_expand);
            }
            AndroidApplication.trackMixPanelEvent(eventType);
        }

        @Override
        public void onToolsPressed(String toolUrlExtra) {
            showToolWebView(toolUrlExtra);
        }

        @Override
        public void removeTool(ArrayDeque<Long> questIds) {
            // Replaces any ids left from an earlier failed removal before starting the deletion
            // loop.
            mQuestIdsToDelete = questIds;
            deleteQuests();
        }

    };

    /**
     * Builds the tool URL from the app's base URL plus the extra and broadcasts it with the
     * open-url action, for whichever receiver handles that action.
     */
    private void showToolWebView(String toolUrlExtra) {
        Intent openWebIntent = new Intent();
        openWebIntent.setAction(getString(R.string.action_open_url));
        String baseUrl = AndroidApplication.getInstance().HS_URL_APP;
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.extra_webview_url), baseUrl + toolUrlExtra);
        openWebIntent.putExtras(bundle);
        getActivity().sendBroadcast(openWebIntent);
    }

    /**
     * Receives the card container's events: content changes, card expansion, tool links, completed
     * cards and postponed reminders.
     */
    private ScrollableCardContainer.CardContainerListener mScrollableContainerListener = new ScrollableCardContainer
            .CardContainerListener() {
        @Override
        public void onContentChange(boolean isCardDeleted, float bottomY) {
            // Any content change leaves the tools' edit mode and rechecks whether the empty view
            // should show.
            mAppBarLayout.setToolsEditMode(false, mAllQuests);
            checkIfEmpty();
            if (!isAppBarDragStateInitialized) {
                initializeAppBarScroll();
            }
            int appBarLayoutHeight = mAppBarLayout.getHeight();
            float coordinatorHeight = mCoordinatorLayout.getHeight();
            // Expands the app bar when the cards end above the space below it. For example, with a
            // coordinator 1800 px high, an app bar 600 px high and bottomY 1000, 1000 < 1200, so a
            // collapsed bar with cards left is expanded.
            if (bottomY < coordinatorHeight - appBarLayoutHeight) {
                if (mScrollableCardContainer.getCount() > 0 && !mAppBarLayout.isExpanded()) {
                    mAppBarLayout.setExpanded(true, true);
                }
            }
        }

        @Override
        public void onCardExpand() {
            mAppBarLayout.setToolsEditMode(false, mAllQuests);
            // Collapses the app bar so an expanded card has more room.
            mAppBarLayout.setExpanded(false, true);
        }

        @Override
        public void showWebViewForTool(String toolUrlExtra) {
            showToolWebView(toolUrlExtra);
        }

        @Override
        public void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry) {
            // With a reminder, the entry is grouped under that reminder's time, and the reminder's
            // notification is cancelled or its time is marked taken.
            if (reminder != null) {
                addMedicationQuestProgress(quest, reminder, objective, entry);
                handleReminder(reminder);
            } else {
                // Without a reminder, the entry goes to the single progress group that has no
                // reminder time.
                addMedicationQuestProgress(quest, null, objective, entry);
            }
        }

        @Override
        public void onSymptomCardCompleted(Quest quest, Objective objective, Entry entry) {
            addQuestProgress(quest, objective, entry);
        }

        // Only the multiple-choice objective and its entry are recorded for a mood card.
        @Override
        public void onMoodCardCompleted(Quest quest, Objective multipleChoiceObjective, Entry multipleChoiceEntry) {
            addQuestProgress(quest, multipleChoiceObjective, multipleChoiceEntry);

        }

        /**
         * Postpones the reminder for a medication item, or creates one if there is none.
         */
        @Override
        public void postponeMedicationReminder(int minute, Reminder reminder, Quest quest, Objective objective) {
            if (reminder != null) {
                // The reminder's notification is cancelled, or its time marked taken, before the
                // alarm is moved by the given number of minutes.
                handleReminder(reminder);
                ReminderAlarmReceiver.postponeAlarm(reminder, minute, getContext());
            } else {
                // With no reminder yet, a new one is created for this quest and objective, set the
                // given number of minutes ahead.
                ReminderAlarmReceiver.createMedicationReminder(minute, quest, objective, getContext());
            }
            String eventType = getContext().getString(R.string.analytics_cards_medication_postpone);
            AndroidApplication.trackMixPanelEvent(eventType);
        }

    };


    /**
     * Show background dimming.
     */
    private void dimContent() {
        // Fades the overlay in over 200 ms; unDimContent fades it out with the same duration.
        ObjectAnimator fader = AnimationHelper.getFader(mDimOverlay, true, 200);
        fader.start();
    }

    /**
     * Hide background dimming.
     */
    private void unDimContent() {
        ObjectAnimator fader = AnimationHelper.getFader(mDimOverlay, false, 200);
        fader.start();
    }
    /**
     * Close the layout header
     */
    private void closeLayoutHeader() {
        // Caches the expanded state before collapsing, so openLayoutHeader can restore it when the
        // progress list closes.
        isAppBarLayoutExpanded = mAppBarLayout.isExpandedWithOffSet();
        mAppBarLayout.setExpanded(false, true);
        if (!isAppBarDragStateInitialized) {
            initializeAppBarScroll();
        }
    }

    /**
     * Opens the layout header if the card container has no content or if
     * the header was expanded before the progress list view was opened
     */
    private void openLayoutHeader() {
        // The header is left collapsed only when there are cards and it was collapsed before the
        // list opened; with no cards it always expands.
        if (mScrollableCardContainer.hasContent() && !isAppBarLayoutExpanded) {
            return;
        }
        mAppBarLayout.setExpanded(true, true);
    }

    /**
     * Open progressListView
     */
    private void openProgressListView() {
        // The list is given the current progresses and answers each time it opens, so completions
        // since the last open are shown.
        mProgressListView.setContent(mQuestProgresses, mRemoteIdToAnswers);
        mProgressListView.open(true);
        dimContent();
        closeLayoutHeader();
        // Disabling scroll is posted to the list's handler, so it runs after the current calls
        // return instead of immediately.
        mProgressListView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAppBarLayout.setScroll(false);
            }
        });
        mAppBarLayout.setProgressBarArrow(true);
    }

    /**
     * Close progressListView
     */
    private void closeProgressListView() {
        mProgressListView.open(false);
        unDimContent();
        // Scrolling is turned back on before openLayoutHeader expands the header.
        mAppBarLayout.setScroll(true);
        mAppBarLayout.setProgressBarArrow(false);
        openLayoutHeader();

    }

    /**
     * Initialising fragment to lock appbar scroll behavior when scrollable container doesn't have
     * content
     */
    private void initializeAppBarScroll() {
        // The flag is set first so the drag callback is installed only once per fragment instance.
        isAppBarDragStateInitialized = true;
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // Assumes the layout gives the app bar an AppBarLayout.Behavior, which the cast requires.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                // Dragging the app bar is refused while the progress list is open or while there
                // are no cards.
                return !mProgressListView.isOpen() && mScrollableCardContainer.hasContent();
            }
        });
    }

    /*
        Builds the progress of the filtered quests from today's entries
     */
    private void loadProgress(Map<Long, List<Entry>> objectiveIdToTodayEntries, List<Objective> allObjectives,
                              List<Quest> filteredQuests, Map<Long, Reminder> reminderIdToReminder) {
        // Pipeline: today's entries are grouped per filtered quest, turned into progress groups,
        // cleared of duplicate medication entries, stripped of a slider-only symptom group, and
        // given timestamps.
        Map<Long, List<Entry>> questIdToEntries =
                CardsHelper.getFilteredQuestIdToEntries(objectiveIdToTodayEntries, allObjectives, filteredQuests);
        List<QuestProgress> questProgresses = CardsHelper.groupEntries(filteredQuests, questIdToEntries, allObjectives, reminderIdToReminder, getContext());
        questProgresses = MedicationQuestProgress.removeDuplicateMedicationEntries(questProgresses);
        // Check if the symptom tool contains only a slider.
        Quest symptomQuest = CardsHelper.getQuestByTitle(getString(R.string.cards_symptom_quest), filteredQuests);
        if (symptomQuest != null) {
            List<Objective> matchingObjectives = CardsHelper.getMatchingObjectives(allObjectives, symptomQuest);
            if (!matchingObjectives.isEmpty()) {
                Objective impactOfSymptomObjective = CardsHelper.getObjectiveByType(matchingObjectives, getString(R.string.storylines_slider_objective));
                // This matches getActionsForTheDay, which counts no action for a symptom quest
                // whose only objective is a slider, so the progress list has no item the bar did
                // not count.
                if (impactOfSymptomObjective != null && matchingObjectives.size() <= 1) {
                    // found symptom objective of type slider and no additional objectives. So we have
                    // to remove a symptom tracker quest progress item because we shouldn't add that
                    // one to the progress dialog.
                    QuestProgress symptomQuestProgress = getQuestProgressByTitle(getString(R.string.cards_symptom_quest), questProgresses);
                    if (symptomQuestProgress != null) {
                        questProgresses.remove(symptomQuestProgress);
                    }
                }
            }
        }
        questProgresses = CardsHelper.addTimestamp(mResponseIdToResponse, questProgresses);
        // Needed after onDestroyView has set the list to null and the fragment gets a new view.
        if (mQuestProgresses == null) {
            mQuestProgresses = new ArrayList<>();
        }
        // The list is refilled in place rather than replaced, so its object stays the same for the
        // other methods that use it.
        mQuestProgresses.clear();
        for (QuestProgress q : questProgresses) {
            mQuestProgresses.add(q);
        }
        updateProgressBar();
    }

    /**
     * Goes through the whole list without stopping, so with duplicate titles the last match is
     * returned; null when there is none.
     */
    public QuestProgress getQuestProgressByTitle(String title, List<QuestProgress> questProgresses) {
        QuestProgress questProgressToReturn = null;
        for (QuestProgress questProgress : questProgresses) {
            if (questProgress.getQuest().getTitle().equals(title)) {
                questProgressToReturn = questProgress;
            }
        }
        return questProgressToReturn;
    }

    /**
     * Checks if the card container is empty. If it is empty open the ProgressListView
     */
    private void checkIfEmpty() {
        // With no cards left, the progress list opens automatically, and the empty view shows
        // alongside it.
        if (!mScrollableCardContainer.hasContent()) {
            openProgressListView();
            mEmptyView.setViewVisibility(View.VISIBLE);
        } else {
            mEmptyView.setViewVisibility(View.GONE);
        }
    }

    /**
     * Adds a completed medication entry to the matching MedicationQuestProgress
     */
    private void addMedicationQuestProgress(Quest quest, Reminder reminder, Objective objective, Entry entry) {
        if (reminder != null) {
            // The map is rebuilt from the current progresses on every call, so it always reflects
            // groups added earlier.
            Map<Integer, MedicationQuestProgress> reminderTimeToQuestProgress = MedicationQuestProgress
                    .getReminderTimeToQuestProgress(mQuestProgresses);
            int key = reminder.legacyGetTime();
            MedicationQuestProgress medicationQuestProgress;
            // For example, two medications whose reminders share the same legacy time land in one
            // MedicationQuestProgress; a new time creates and appends a new group.
            if (reminderTimeToQuestProgress.containsKey(key)) {
                medicationQuestProgress = reminderTimeToQuestProgress.get(key);
            } else {
                medicationQuestProgress = new MedicationQuestProgress();
                medicationQuestProgress.setMedicationTime(reminder.legacyGetTime());
                medicationQuestProgress.setQuest(quest);
                mQuestProgresses.add(medicationQuestProgress);
            }
            MedicationProgressItem progressItem = new MedicationProgressItem();
            progressItem.setEntry(entry);
            progressItem.setReminderTime(reminder.legacyGetTime());
            progressItem.setObjective(objective);
            medicationQuestProgress.addProgressItem(progressItem);
        } else {
            MedicationQuestProgress medicationQuestProgress =
                    MedicationQuestProgress.getNoReminderQuestProgress(mQuestProgresses);
            if (medicationQuestProgress == null) {
                medicationQuestProgress = new MedicationQuestProgress();
                // -1 marks the one group for medications without a reminder;
                // getNoReminderQuestProgress finds it on later calls.
                medicationQuestProgress.setMedicationTime(-1);
                medicationQuestProgress.setQuest(quest);
                mQuestProgresses.add(medicationQuestProgress);
            }
            MedicationProgressItem progressItem = new MedicationProgressItem();
            progressItem.setEntry(entry);
            progressItem.setReminderTime(-1);
            progressItem.setObjective(objective);
            // Only entries without a reminder take their measured time from the entry's creation
            // time.
            progressItem.setMeasured_at(entry.getCreated_at());
            medicationQuestProgress.addProgressItem(progressItem);
        }

        updateProgressBar();
    }

    /**
     * Adds a completed entry to the QuestProgress of its quest
     */
    private void addQuestProgress(Quest quest, Objective objective, Entry entry) {
        QuestProgress questProgress = null;
        // Linear search by quest remote id; the first progress group with that id receives the
        // item.
        for (QuestProgress q : mQuestProgresses) {
            long questId = q.getQuestRemoteId();
            if (questId == quest.getRemote_id()) {
                questProgress = q;
                break;
            }
        }
        // A quest that had no progress today gets a new group appended to the shared list.
        if (questProgress == null) {
            questProgress = new QuestProgress();
            questProgress.setQuest(quest);
            mQuestProgresses.add(questProgress);
        }
        ProgressItem progressItem = new ProgressItem();
        progressItem.setEntry(entry);
        progressItem.setObjective(objective);
        progressItem.setMeasured_at(entry.getCreated_at());
        questProgress.addProgressItem(progressItem);
        updateProgressBar();
    }

    /**
     * Updates the progress in the progress bar
     */
    private void updateProgressBar() {
        if (mToDoActionCount == 0)
            return;
        // Sums every progress group's count; the part above actionCompleted is passed to the app
        // bar as a separate number.
        int totalActionCompleted = 0;
        for (QuestProgress questProgress : mQuestProgresses) {
            totalActionCompleted += questProgress.getCount();
        }
        int actionCompleted = QuestProgress.getActionCompleted(mQuestProgresses);
        // For example, with 4 actions due and 3 completed, progress is (int)(3 * 25.0) = 75; with
        // a total count of 5, the extra is 2, and 2 + 75 < 100, so no dialog appears.
        float progressPerAction = 100f / mToDoActionCount;
        int progress = (int) (actionCompleted * progressPerAction);
        // The completion dialog shows only the first time this sum reaches 100, because the
        // preference is set false before the dialog appears.
        if (totalActionCompleted - actionCompleted + progress >=100) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(getString(R.string.card_pref), Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean(getString(R.string.card_first_100), true)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getString(R.string.card_first_100), false);
                editor.apply();
                ProgressCompleteDialog progressCompleteDialog = new ProgressCompleteDialog(getContext());
                progressCompleteDialog.show();
            }
        }
        mAppBarLayout.setProgress(progress, totalActionCompleted - actionCompleted);
    }

    /**
     * Counts the actions to complete for the day
     */
    private int getActionsForTheDay(List<Quest> filteredQuests, List<Objective>
            allObjectives, Map<Long, Reminder> reminderIdToReminder) {
        // Only filtered quests are counted, and a quest with no objectives never enters
        // questIdToObjective, so it adds nothing.
        int count = 0;
        DateTime currentTime = DateTime.now(TimeZone.getDefault());
        DateTime currentDayStart = new DateTime(currentTime.getYear(), currentTime.getMonth(), currentTime.getDay(),
                0, 0, 0, 0);
        Map<Long, Quest> questIdToQuest = new HashMap<>();
        for (Quest quest : filteredQuests) {
            questIdToQuest.put(quest.getRemote_id(), quest);
        }
        Map<Long, List<Objective>> questIdToObjective = new HashMap<>();
        for (Objective objective : allObjectives) {
            if (questIdToQuest.containsKey(objective.getQuest_remote_id())) {
                List<Objective> objectiveList = questIdToObjective.get(objective.getQuest_remote_id());
                if (objectiveList == null) {
                    objectiveList = new ArrayList<>();
                    questIdToObjective.put(objective.getQuest_remote_id(), objectiveList);
                }
                objectiveList.add(objective);
            }
        }
        Map<Long, List<Reminder>> objectiveIdToReminder = new HashMap<>();
        // Reminders are grouped by objective id so each medication objective can find all of its
        // reminders.
        Set<Long> tempReminderIds = reminderIdToReminder.keySet();
        for (Long reminderId : tempReminderIds) {
            Reminder reminder = reminderIdToReminder.get(reminderId);
            List<Reminder> reminders = objectiveIdToReminder.get(reminder.getObjectiveId());
            if (reminders == null) {
                reminders = new ArrayList<>();
                objectiveIdToReminder.put(reminder.getObjectiveId(), reminders);
            }
            reminders.add(reminder);
        }
        Set<Long> tempQuestIds = questIdToObjective.keySet();
        for (long questId : tempQuestIds) {
            Quest quest = questIdToQuest.get(questId);
            List<Objective> objectives = questIdToObjective.get(questId);
            if (quest.getTitle().equals(MEDICATION)) {
                // Every reminder due today counts as an action,
                // objectives without reminders count once
                for (Objective objective : objectives) {
                    if (objectiveIdToReminder.containsKey(objective.getRemote_id())) {
                        List<Reminder> reminders = objectiveIdToReminder.get(objective.getRemote_id());
                        // iterate to find reminder time
                        for (Reminder reminder : reminders) {
                            DateTime reminderTime = reminder.getNextTime(currentDayStart);
                            // Only reminders whose next time from midnight falls on today's day of
                            // the month count.
                            if (reminderTime != null && java.util.Objects.equals(currentTime.getDay(), reminderTime.getDay())) {
                                // reminder is due today
                                count++;
                            }
                        }
                    } else {
                        // reminder doesn't exist, add as an action for single objective
                        count++;
                    }
                }
            } else if (quest.getTitle().equals(MOODS) || quest.getTitle().equals(MOOD)) {
                // A mood quest adds one action no matter how many objectives it has.
                count++;
            } else if (quest.getTitle().equals(SYMPTOM)) {
                // A symptom quest whose only objective is a slider adds nothing; otherwise every
                // objective adds one.
                if (!(objectives.size() == 1) || !objectives.get(0).getType().equals(getString(R.string.storylines_slider_objective))) {
                    count += objectives.size();
                }

            } else {
                // For example, a medication objective with two reminders due today, another
                // medication objective with none, a mood quest and a symptom quest with three
                // objectives give 2 + 1 + 1 + 3 = 7.
                count += objectives.size();
            }
        }
        return count;
    }

}
