/*
 * RecyclerView adapter that shows a list of BaseDataItem rows. Each row's view type is an ordinal
 * of BaseItemType, which picks the holder class in onCreateViewHolder and the matching cast and
 * bind call in onBindViewHolder. setDataItems keeps a full copy of the rows and a filtered copy
 * without archived rows. The static mIsToggled flag, shared by every instance, decides which copy
 * is shown. toggleOther flips that flag and refreshes each adapter in ADAPTERS, so an adapter
 * follows the toggle only while it is registered.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.ArchivedMedicationHeaderItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.ArchivedTitleItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.BaseItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.HeaderItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.InvitationItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.MedicationItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.MoodItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.OtherMedicationHeaderItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.SymptomItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.TitleItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.ViewMoreItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems.VitalItem;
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
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.VitalDataItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StorylinesAdapter extends RecyclerView.Adapter<BaseItem> {


    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Passed to the mood, symptom, vital, medication and view-more holders; the view-more holder
     * does not get mRightMostOffset.
     */
    private final int mNumberOfColumns;
    private final int mRightMostOffset;
    /**
     * Every row given to setDataItems, archived rows included.
     */
    private ArrayList<BaseDataItem> mUntoggledItems = new ArrayList<>();
    /**
     * The list currently displayed. It points at mToggledItems or mUntoggledItems rather than
     * holding its own copy.
     */
    private ArrayList<BaseDataItem> mDataItems = new ArrayList<>();
    /**
     * The same rows as mUntoggledItems in the same order, minus archivedMedication,
     * archivedMedicationHeader and archivedTitle rows.
     */
    private ArrayList<BaseDataItem> mToggledItems = new ArrayList<>();

    public StorylinesAdapter(Context context, LayoutInflater inflater,
                             int rightMostOffset, int numberOfColumns) {

        mLayoutInflater = inflater;
        mContext = context;
        mRightMostOffset = rightMostOffset;
        mNumberOfColumns = numberOfColumns;
    }

    /**
     * Static, so one flip changes every adapter at once. It starts true, which means archived rows
     * are hidden until toggleOther is first called.
     */
    private static boolean mIsToggled = true;
    /**
     * The set keeps a reference to each registered adapter until it is unregistered.
     */
    public static final Set<StorylinesAdapter> ADAPTERS = new HashSet<>();

    @Override
    public BaseItem onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItem baseItem = null;

        // viewType is the ordinal returned by getItemViewType, so values()[viewType] recovers the
        // enum constant. A value outside the enum's range throws ArrayIndexOutOfBoundsException.
        BaseDataItem.BaseItemType baseItemType = BaseDataItem.BaseItemType.values()[viewType];

        switch (baseItemType) {
            case header:
                baseItem = HeaderItem.newItem(mLayoutInflater, parent);
                break;
            case title:
                  baseItem = TitleItem.newItem(mLayoutInflater,parent );
                  break;
            case mood:
                baseItem = MoodItem.newItem(mContext, mLayoutInflater, parent,
                        mNumberOfColumns, mRightMostOffset);
                break;
            case symptom:
                baseItem = SymptomItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
                break;
            case vital:
                baseItem = VitalItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
                break;
            case medication:
            // Archived and current medications share one holder class; only the data item cast in
            // onBindViewHolder differs.
            case archivedMedication:
                baseItem = MedicationItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns, mRightMostOffset);
                break;
            case view_more:
                baseItem = ViewMoreItem.newItem(mContext, mLayoutInflater, parent, mNumberOfColumns);
                break;
            case otherMedicationHeader:
                baseItem = OtherMedicationHeaderItem.newItem(mContext, mLayoutInflater, parent);
                break;
            case archivedMedicationHeader:
                baseItem = ArchivedMedicationHeaderItem.newItem(mLayoutInflater, parent);
                break;
            case invitation:
                baseItem = InvitationItem.newItem(mContext, mLayoutInflater, parent);
                break;
            case archivedTitle:
                baseItem = ArchivedTitleItem.newItem(mLayoutInflater, parent);
                break;
        }

        return baseItem;
    }

    @Override
    public void onBindViewHolder(BaseItem holder, int position) {

        // The type is derived again from the same row, so the holder built in onCreateViewHolder
        // matches the cast below. A data item whose class does not match its reported type throws
        // ClassCastException.
        int viewType = getItemViewType(position);
        BaseDataItem.BaseItemType baseItemType = BaseDataItem.BaseItemType.values()[viewType];
        BaseDataItem baseDataItem = mDataItems.get(position);
        switch (baseItemType) {
            case header:
                HeaderItem headerItem = (HeaderItem) holder;
                HeaderDataItem headerDataItem = (HeaderDataItem) baseDataItem;
                headerItem.bind(headerDataItem);
                break;
            case title:
                 TitleItem titleItem  = (TitleItem) holder;
                 TitleDataItem titleDataItem = (TitleDataItem) baseDataItem;
                 titleItem.bind(titleDataItem);;
                 break;
            case mood:
                MoodItem moodItem = (MoodItem)holder ;
                MoodDataItem moodDataItem = (MoodDataItem) baseDataItem;
                moodItem.bind(moodDataItem);
                break;
            case symptom:
                SymptomItem symptomItem = (SymptomItem) holder;
                SymptomDataItem symptomDataItem = (SymptomDataItem) baseDataItem;
                symptomItem.bind(symptomDataItem);
                break;
            case vital:
                VitalItem vitalItem = (VitalItem) holder;
                VitalDataItem vitalDataItem = (VitalDataItem) baseDataItem;
                vitalItem.bind(mContext, vitalDataItem);
                break;
            case medication:
                MedicationItem medicationItem = (MedicationItem) holder;
                MedicationDataItem medicationDataItem = (MedicationDataItem) baseDataItem;
                medicationItem.bind(medicationDataItem);
                break;
            case archivedMedication:
                MedicationItem archivedMedicationItem = (MedicationItem) holder;
                ArchivedMedicationDataItem archivedMedicationDataItem = (ArchivedMedicationDataItem) baseDataItem;
                archivedMedicationItem.bind(archivedMedicationDataItem);
                break;
            case view_more:
                ViewMoreItem viewMoreItem = (ViewMoreItem) holder;
                // The view-more row binds without any data item.
                viewMoreItem.bind();
                break;
            case otherMedicationHeader:
                OtherMedicationHeaderItem otherMedicationHeaderItem = (OtherMedicationHeaderItem) holder;
                OtherMedicationHeaderDataItem otherMedicationHeaderDataItem = (OtherMedicationHeaderDataItem) baseDataItem;
                // The header gets the shared flag so it can reflect whether archived rows are
                // currently hidden.
                otherMedicationHeaderItem.bind(otherMedicationHeaderDataItem, mIsToggled);
                break;
            case archivedMedicationHeader:
                ArchivedMedicationHeaderItem archivedMedicationHeaderItem = (ArchivedMedicationHeaderItem) holder;
                ArchivedMedicationHeaderDataItem archivedMedicationHeaderDataItem = (ArchivedMedicationHeaderDataItem) baseDataItem;
                archivedMedicationHeaderItem.bind(archivedMedicationHeaderDataItem);
                break;
            case invitation:
                InvitationItem invitationItem = (InvitationItem) holder;
                InvitationDataItem invitationDataItem = (InvitationDataItem) baseDataItem;
                invitationItem.bind(invitationDataItem);
                break;
            case archivedTitle:
                ArchivedTitleItem archivedTitleItem = (ArchivedTitleItem) holder;
                ArchivedTitleDataItem archivedTitleDataItem = (ArchivedTitleDataItem) baseDataItem;
                archivedTitleItem.bind(archivedTitleDataItem);
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        BaseDataItem baseDataItem = mDataItems.get(position);
        return baseDataItem.getItemViewtype();
    }

    @Override
    public int getItemCount() {
        return mDataItems.size();
    }

    /**
     * Copies the input, so later changes to the caller's list do not reach the adapter. A null
     * input gives an empty list.
     */
    public void setDataItems(List<BaseDataItem> dataItems) {

        if (dataItems == null) {
            mUntoggledItems = new ArrayList<>();
        } else {
            mUntoggledItems = new ArrayList<>(dataItems);
        }

        mToggledItems = new ArrayList<>();
        // Rebuilds the filtered list on every call, so both lists always come from the same input.
        for(BaseDataItem item : mUntoggledItems) {
            int viewType = item.getItemViewtype();
            BaseDataItem.BaseItemType baseItemType = BaseDataItem.BaseItemType.values()[viewType];
            switch (baseItemType) {
                case archivedMedication:
                case archivedMedicationHeader:
                case archivedTitle:
                    // Skips archived rows in the filtered list only; they stay in mUntoggledItems.
                    continue;
                default:
                    mToggledItems.add(item);
            }
        }


        // Applies the current toggle state and redraws with the new rows.
        setDataItems();
    }

    /**
     * Selects the list that matches mIsToggled and triggers a full redraw, because the two lists
     * can differ at any position.
     */
    private void setDataItems() {
        if (mIsToggled) {
            mDataItems = mToggledItems;
        } else {
            mDataItems = mUntoggledItems;
        }
        notifyDataSetChanged();
    }

    /**
     * Flips the shared flag once, then switches every registered adapter to the matching list.
     * Adapters that are not registered keep showing their old list until their next setDataItems
     * call.
     */
    public static void toggleOther() {
        mIsToggled = !mIsToggled;
        Iterator<StorylinesAdapter> iter = ADAPTERS.iterator();
        while (iter.hasNext()) {
            StorylinesAdapter adapter = iter.next();
            adapter.setDataItems();
        }
    }

    public static void regisgterStorylinesAdapter(StorylinesAdapter adapter) {
        // Registering the same adapter twice leaves the set unchanged.
        if (!ADAPTERS.contains(adapter)) {
            ADAPTERS.add(adapter);
        }
    }

    public static void unregisgterStorylinesAdapter (StorylinesAdapter adapter) {
        if (ADAPTERS.contains(adapter)) {
            ADAPTERS.remove(adapter);
        }
    }

}
