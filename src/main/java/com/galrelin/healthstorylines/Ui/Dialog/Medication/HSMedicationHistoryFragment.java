/*
 * Shows the medications recorded in the current dialog session as a list of rows, each drawing a
 * few days of past entries plus today's latest value. The host calls addMedication and
 * removeMedication to change the in-memory list, and each call refreshes the adapter. When the
 * activity is created, the list is restored from saved state and objectiveMap is filled from the
 * content provider so each row can look up its objective's detail name. goToMystorylines closes
 * the dialog and opens the storylines screen, passing the listed quest and objective ids so they
 * are shown first.
 */
package com.galrelin.healthstorylines.Ui.Dialog.Medication;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;
import com.galrelin.healthstorylines.Ui.Storylines.EntryDataHelper;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.DateHeader;
import com.galrelin.healthstorylines.Ui.Storylines.Graph.Medication.MedicationDailyCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Layouts the historical entries for the medication
 */
public class HSMedicationHistoryFragment extends CalendarEntryFragment{

    /**
     * Rows in display order; items are appended at the end, and this list is what gets saved and
     * restored across recreation.
     */
    private ListView medicationList;
    private static final String SAVED_MEDICATION_LIST = "SAVED_MEDICATION_LIST";
    private LinkedList<HistoryItem> medications = new LinkedList<>();
    /**
     * The one item whose row plays the enter animation; cleared shortly after its row is first
     * built so later rebuilds do not animate it again.
     */
    private HistoryItem justAdded;
    private static final int MAX_NUM_DAYS = 7;
    private Handler handler;
    private static final int TODAY=0;

    /**
     * Medication objectives keyed by remote id, matched against HistoryItem.objectiveId to find
     * each row's title.
     */
    private Map<Long, Objective> objectiveMap = new HashMap<>();

    protected DateHeader mDateHeader;


    public static HSMedicationHistoryFragment newInstance(){
        HSMedicationHistoryFragment instance = new HSMedicationHistoryFragment();
        return instance;
    }
    public HSMedicationHistoryFragment(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_medication_dialog_history, container, false);
        // The column count is clamped to MAX_NUM_DAYS, so a device where calculateNumberOfColumns
        // returns 10 still shows 7 day columns.
        mNumberOfDaysInThisView = calculateNumberOfColumns(getActivity());
        if(mNumberOfDaysInThisView > MAX_NUM_DAYS){
            mNumberOfDaysInThisView = MAX_NUM_DAYS;
        }

        mDateHeader = (DateHeader)contentView.findViewById(R.id.date_header);
        mDateHeader.setDays(mNumberOfDaysInThisView, TODAY);

        medicationList = (ListView)contentView.findViewById(R.id.medication_list);
        medicationList.setAdapter(adapter);

        return contentView;
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return medications.size();
        }

        @Override
        public Object getItem(int i) {
            return medications.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so the calendar and title are always set from
            // the current item.
            ViewGroup v = (ViewGroup)View.inflate(getActivity(),R.layout.medication_history_item,null);
            MedicationDailyCalendar calendar = (MedicationDailyCalendar)v.findViewById(R.id.daily_calendar);
            HistoryItem item = medications.get(i);

            // Falls back to an empty list sized to the visible day count when there are no loaded
            // entries for this objective.
            List<Entry> entries = getEntries().get(item.objectiveId);
            if(entries == null){
                entries = EntryDataHelper.createEmptyList(mNumberOfDaysInThisView);
            }
            // Today's column shows the latest value
            Entry copy = new Entry();
            copy.setValue(item.latestValue);
            // Overwrites the last slot of the list with a new Entry holding only latestValue, so
            // that slot must exist; the replaced list is the one returned by getEntries(), not a
            // copy made here.
            entries.set(entries.size()-1,copy);
            calendar.setEntries(entries);

            // Identity check: only the exact instance stored by addMedication animates, not an
            // equal item built elsewhere.
            if(item == justAdded){
                Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.enter_from_bottom);
                v.setAnimation(animation);
                // Clearing after 500 ms lets the animation start on this build while keeping later
                // rebuilds of the same row still.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        justAdded = null;
                    }
                },500);
            }
            TextView medicationName = (TextView)v.findViewById(R.id.medication_title);
            Objective objective = objectiveMap.get(item.objectiveId);
            if(objective != null){
                medicationName.setText(objective.getDetail_name());
            }
            else{
                // Rows whose objective is not in objectiveMap get an empty title instead of
                // keeping stale text.
                medicationName.setText("");
            }

            return v;
        }
    };

    private void updateViews(){
        View v = getView();
        if(v != null){
            View header = v.findViewById(R.id.header_container);
            if(header != null){
                v.setVisibility(medications.size() > 0 ? View.VISIBLE : View.GONE);
            }
        }
        // Rebuilds the rows from medications and the loaded entries.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null) {
            // Replaces the list with the saved one; justAdded is not restored, so no row animates
            // after recreation.
            medications = (LinkedList)savedInstanceState.getSerializable(SAVED_MEDICATION_LIST);
        }
        // Must run before updateViews so rows can find their objective names.
        setupObjectives();
        updateViews();
    }

    protected void goToMystorylines()
    {
        // The same event name is sent to both Flurry and Mixpanel.
        FlurryAgent.logEvent(getString(R.string.analytics_medication_my_storylines));
        AndroidApplication.getInstance().getMixPanelAPI().track(getString(R.string.analytics_medication_my_storylines));

        // Finishes the hosting activity before starting the storylines activity; NEW_TASK with
        // CLEAR_TOP brings an existing MainActivity to the front instead of stacking another.
        getActivity().finish();

        Intent storylinesIntent = new Intent(getActivity(), MainActivity.class);
        storylinesIntent.setAction(getString(R.string.action_show_storylines));

        storylinesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.notifications_action_type),getString(R.string.notifications_action_type_my_storylines));
        ArrayList<String> questIds = new ArrayList<>();
        ArrayList<String> objectiveIds = new ArrayList<>();
        // The two id lists are filled in the same loop, so index i of each belongs to the same
        // medication, in display order.
        for(HistoryItem item : medications){
            questIds.add(String.valueOf(item.questId));
            objectiveIds.add(String.valueOf(item.objectiveId));
        }
        bundle.putStringArrayList(getString(R.string.extra_storylines_priority_quest_ids),questIds);
        bundle.putStringArrayList(getString(R.string.extra_storylines_priority_objective_ids),objectiveIds);
        storylinesIntent.putExtras(bundle);
        startActivity(storylinesIntent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_MEDICATION_LIST,medications);
    }

    @Override
    protected void onLoadComplete() {
        updateViews();
    }

    public void addMedication(String title, long objectiveId, long questId, int latestValue){
        HistoryItem item = new HistoryItem(title, objectiveId, questId, latestValue);
        // Duplicates are found by objectiveId alone. An existing item is removed and the new one
        // appended, so it moves to the end with the new value and does not animate. For example,
        // [A, B] plus a new A gives [B, A] with A's new latestValue.
        if(medications.contains(item)){
            medications.remove(item);
        }
        else{
            justAdded = item;
        }
        medications.add(item);
        updateViews();
    }

    /**
     * Removes only the first item with this objectiveId; if none matches, the list and views are
     * left unchanged.
     */
    public void removeMedication(long objectiveId){
        HistoryItem item = null;
        for(HistoryItem i : medications){
            if(i.objectiveId == objectiveId){
                item = i;
                break;
            }
        }
        if(item != null) {
            medications.remove(item);
            updateViews();
        }
    }

    private void setupObjectives(){

        // Keeps only objectives whose type column equals the medication objective string.
        String where = "type = '" + getString(R.string.storylines_medication_objective) + "'";

        String[] projection = Objective.COLUMNS.valuesAsStrings();

        Cursor objectivesCursor = getActivity().getContentResolver().query(HSContentProviderContract.URI_OBJECTIVES, projection, where, null, null);

        String objectiveTypeMultipleChoice = getActivity().getString(R.string.storylines_multiple_choice_objective);
        while(objectivesCursor.moveToNext()){
            Objective objective = Objective.fromCursor(objectivesCursor);
            // A later row with the same remote id replaces an earlier one.
            objectiveMap.put(objective.getRemote_id(),objective);
        }
        objectivesCursor.close();
    }

    /**
     * One listed medication. It is Parcelable for parcel transport and Serializable because the
     * list is saved with putSerializable.
     */
    private static class HistoryItem implements Parcelable, Serializable{
        String title;
        private long objectiveId;
        private long questId;
        private int latestValue;
        private HistoryItem(String title, long objectiveId, long questId, int latestValue){
            this.title = title;
            this.objectiveId = objectiveId;
            this.questId = questId;
            this.latestValue = latestValue;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other mixes up the values.
         */
        protected HistoryItem(Parcel in) {
            title = in.readString();
            objectiveId = in.readLong();
            questId = in.readLong();
            latestValue = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeLong(objectiveId);
            dest.writeLong(questId);
            dest.writeInt(latestValue);
        }

        @SuppressWarnings("unused")
        public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
            @Override
            public HistoryItem createFromParcel(Parcel in) {
                return new HistoryItem(in);
            }

            @Override
            public HistoryItem[] newArray(int size) {
                return new HistoryItem[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            // Equality ignores title, questId and latestValue, which is what lets addMedication
            // replace an entry for the same objective.
            if(o instanceof HistoryItem){
                return ((HistoryItem)o).objectiveId == objectiveId;
            }
            return false;
        }
    }
}
