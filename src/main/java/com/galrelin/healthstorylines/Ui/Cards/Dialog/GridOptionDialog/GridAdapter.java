/*
 * Adapts an array of option labels to grid cells. Each label is bound with one shared color
 * resource, and taps are forwarded as the tapped cell's adapter position.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.GridOptionDialog;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;

public class GridAdapter extends RecyclerView.Adapter<GridViewHolder> {

    private String[] mGridItems;
    private GridAdapterListener mListener;
    @ColorRes private int mColorId;

    public GridAdapter(String[] gridItems, @ColorRes int colorId) {
        this.mGridItems = gridItems;
        this.mColorId = colorId;
    }

    public void setListener(GridAdapterListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_grid_item_layout, parent, false);
        final GridViewHolder holder = new GridViewHolder(view);
        // The click listener is set once per holder and reads the position at click time, so it
        // stays correct when the holder is recycled for another item.
        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onButtonClicked(holder.getAdapterPosition());
                    // Rebinding the tapped item after notifying the listener refreshes its look.
                    // With no listener set, neither step happens.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        holder.setContent(mGridItems[position], mColorId);
    }

    @Override
    public int getItemCount() {
        // Item count follows the array given to the constructor. The adapter stores that same
        // reference, not a copy.
        return mGridItems.length;
    }

    public interface GridAdapterListener {

        void onButtonClicked(int position);
    }
}
