/*
 * Drives the grid of tool tiles and its edit mode, with the last item acting as a toggle. Outside
 * edit mode, tapping the last item turns edit mode on, and tapping any other item forwards it to
 * onClick. In edit mode, tapping a non-core tool records it as pending and calls showAlert;
 * tapping the last item while it is core turns edit mode off. deleteTool later hands the pending
 * tool to onRemoveTool. In edit mode the last two positions are also restyled, and in both modes
 * they are shrunk. The first holder created computes a tile height from the longest name and
 * reports it through maxHeight.
 */
package com.galrelin.healthstorylines.Ui.Cards.Tools;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsViewListAdapter extends RecyclerView.Adapter<ToolsViewButton> {

    private List<ToolItem> mToolItems;
    /**
     * Pending removals. The list is replaced rather than cleared, and it only ever gets one add
     * after being replaced, so it holds at most one tool.
     */
    private List<ToolItem> mToolItemsToRemove;
    private boolean isEditModeEnabled = false;
    private ToolsViewOnItemClickListener mListener;
    /**
     * -1 means not yet computed. It is computed once per adapter, so later changes to the names do
     * not update it.
     */
    private float maxViewHeight = -1;

    public ToolsViewListAdapter(List<ToolItem> toolItems, ToolsViewOnItemClickListener listener) {
        mToolItemsToRemove = new ArrayList<>();
        mToolItems = toolItems;
        mListener = listener;
    }

    public boolean isEditMode() {
        return isEditModeEnabled;
    }

    public void setEditModeEnabled(boolean enabled) {
        isEditModeEnabled = enabled;
        // Rebinds every tile so that remove icons and the styling of the last two positions follow
        // the new mode.
        notifyDataSetChanged();
    }

    @Override
    public ToolsViewButton onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tools_view_button, parent, false);
        final ToolsViewButton holder = new ToolsViewButton(v);

        // The height is the icon height plus the measured height of the longest name, wrapped at
        // the tile width. getLongestName reads index 0, which is safe here because holders are
        // only created when getItemCount is above zero.
        if (maxViewHeight == -1) {

            String longText = getLongestName(mToolItems);
            int iconHeight = ToolsViewButton.getIconHeight(parent.getContext());
            maxViewHeight = iconHeight + ToolsViewButton.getTextHeight(parent.getContext(), longText,
                    (int) parent.getContext().getResources().getDimension(R.dimen.tools_view_button_text_size),
                    (int) parent.getContext().getResources().getDimension(R.dimen.tools_view_button_width),
                    Typeface.DEFAULT,
                    (int) parent.getContext().getResources().getDimension(R.dimen.tools_view_button_side_padding)
            );

            if (mListener != null) {
                mListener.maxHeight(maxViewHeight);
            }
        }

        holder.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks that arrive while the position is NO_POSITION are ignored, as are all
                // clicks when there is no listener.
                int adapterPosition = holder.getAdapterPosition();

                if (adapterPosition != RecyclerView.NO_POSITION && mListener != null) {
                    if (isEditModeEnabled) {
                        if (mToolItems.get(adapterPosition).isCore() == false) {
                            // A new list each time, so only the tool tapped most recently stays
                            // pending.
                            mToolItemsToRemove = new ArrayList<>();
                            mToolItemsToRemove.add(mToolItems.get(adapterPosition));
                            mListener.showAlert(mToolItems.get(adapterPosition));
                        } else {
                            // In edit mode, taps on core tools do nothing unless the tool sits at
                            // the last position.
                            if (adapterPosition == mToolItems.size() - 1) {
                                isEditModeEnabled = false;
                                mListener.editMode(false);
                                notifyDataSetChanged();
                                // Leaving edit mode this way drops any pending removal without
                                // calling onRemoveTool.
                                if (mToolItemsToRemove.size() > 0) {
                                    mToolItemsToRemove = new ArrayList<>();
                                }
                            }
                        }
                    } else {

                        // Outside edit mode the last item toggles edit mode instead of being
                        // forwarded to onClick.
                        if (adapterPosition == mToolItems.size() - 1) {
                            isEditModeEnabled = true;
                            mListener.editMode(true);
                            notifyDataSetChanged();
                        } else {
                            mListener.onClick(mToolItems.get(adapterPosition));
                        }
                    }
                }
            }
        });

        return holder;
    }


    @Override
    public void onBindViewHolder(ToolsViewButton holder, int position) {
        // setContent resets scale and elevation first, so the overrides below apply only to the
        // last two positions.
        holder.setContent(mToolItems.get(position));
        holder.setRemoveIconVisible(isEditModeEnabled);

        // The second to last position, for example index 4 of 6, is grayed and flattened in edit
        // mode and shrunk to 0.7 in both modes.
        if (position == mToolItems.size() - 2) {

            if (isEditModeEnabled) {
                int color = ContextCompat.getColor(holder.getContext(), R.color.light_gray);
                holder.setStrokeColor(color);
                holder.setIconColor(color);
                holder.setTextColor(color);
                holder.setElevation(0);
            }

            holder.setScale(0.7f);

        } else if (position == mToolItems.size() - 1) {

            // In edit mode the last tile becomes a done button: the done image in the primary
            // color, with no name.
            if (isEditModeEnabled) {
                int color = ContextCompat.getColor(holder.getContext(), R.color.light_gray);
                int appColor = ContextCompat.getColor(holder.getContext(), R.color.myPrimaryColor);
                holder.setStrokeColor(color);
                holder.setIcon(R.drawable.done);
                holder.setIconColor(appColor);
                holder.setToolName("");
            }

            holder.setScale(0.7f);
        }
    }

    @Override
    public int getItemCount() {
        return mToolItems.size();
    }

    /**
     * Compares names by character count, not by rendered width. On a tie the earlier name wins.
     */
    private String getLongestName(List<ToolItem> toolItems) {
        String stringToReturn = toolItems.get(0).getToolName();
        for (int i = 1; i < toolItems.size(); i++) {
            if (stringToReturn.length() < toolItems.get(i).getToolName().length()) {
                stringToReturn = toolItems.get(i).getToolName();
            }
        }
        return stringToReturn;
    }

    public boolean isToolItemsToRemove() {
        return mToolItemsToRemove.size() > 0;
    }

    /**
     * Does nothing when nothing is pending. Otherwise the listener receives the current list, and
     * the adapter starts a fresh one.
     */
    public void deleteTool() {
        if (mToolItemsToRemove.size() > 0) {
            mListener.onRemoveTool(mToolItemsToRemove);
            mToolItemsToRemove = new ArrayList<>();
        }
    }

    public interface ToolsViewOnItemClickListener {

        void onClick(ToolItem toolItem);
        void onRemoveTool(List<ToolItem> toolItems);
        void showAlert(ToolItem toolItem);

        void editMode(boolean isEnabled);

        void maxHeight(float height);
    }
}
