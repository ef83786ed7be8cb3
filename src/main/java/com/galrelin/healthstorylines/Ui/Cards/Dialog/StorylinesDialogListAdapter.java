/*
 * Adapts a list of storyline data items to dialog rows and can append one add row at the end.
 * getItemViewType returns a Type ordinal, and onCreateViewHolder maps that ordinal back to a Type
 * to build the matching row. onBindViewHolder gives each row its data item, or null for the add
 * row, together with the shared listener.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication.MedicationDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.Mood.MoodDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom.SymptomDialogListItem;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.vital.VitalDialogListItem;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

import java.util.List;

public class StorylinesDialogListAdapter<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> extends RecyclerView.Adapter<StorylinesDialogListItem> {

    private Context mContext;
    private List<T> mDataList;

    private S mListener;
    private int mCount;

    public StorylinesDialogListAdapter(boolean isAddNew, Context context, List<T> dataList, S listener) {
        mContext = context;

        // For a null or empty list nothing is stored: the count stays 0 and the listener stays
        // null, so no rows appear, not even the add row.
        if (dataList != null && !dataList.isEmpty()) {
            mDataList = dataList;
            mCount = dataList.size();
            if (isAddNew) {
                // The add row sits just past the data. Three items with isAddNew give a count of
                // four, and position 3 is the add row.
                mCount++;
            }
            mListener = listener;
        }
    }

    @Override
    public StorylinesDialogListItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        StorylinesDialogListItem newListItem = null;

        // The view type is read back as an index into Type's values, so it must come from
        // getItemViewType.
        StorylinesDialogListDataItem.Type type = StorylinesDialogListDataItem.Type.values()[viewType];

        switch (type) {
            case mood:
                newListItem = MoodDialogListItem.newItem(layoutInflater, mContext, parent);
                break;

            case medication:
                newListItem = MedicationDialogListItem.newItem(layoutInflater, mContext, parent);
                break;

            case symptom:
                newListItem = SymptomDialogListItem.newItem(layoutInflater, mContext, parent);
                break;

            case vital:
                newListItem = VitalDialogListItem.newItem(layoutInflater, mContext, parent);
                break;

            case add:
                newListItem = AddNewDialogListItem.newItem(layoutInflater, parent);
                break;

        }

        return newListItem;
    }

    @Override
    public void onBindViewHolder(StorylinesDialogListItem holder, int position) {
        //here we need to add bind method to fill the data of our list view item or viewholder
        if (position < mDataList.size()) {
            StorylinesDialogListDataItem dataItem = mDataList.get(position);
            holder.bind(dataItem, mListener);
        } else {
            // Any position past the data can only be the add row, which ignores its data, so null
            // is passed.
            holder.bind(null, mListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position < mDataList.size() ? mDataList.get(position).getItemViewType() : StorylinesDialogListDataItem.Type.add.ordinal();
    }

    @Override
    public int getItemCount() {
        return mCount;
    }
}
