/*
 * Horizontal strip of tool tiles built from a list of quests. setContent turns the quests into
 * ordered, colored ToolItems, appends add and remove tiles, and installs a fresh
 * ToolsViewListAdapter. The adapter's callbacks are relayed to the ToolsViewListener: taps send
 * the tile's URL extra, removals send remote quest ids, and edit-mode changes are forwarded. Edit
 * mode lives in the adapter, so it is read before the adapter is replaced and reapplied
 * afterwards. resetToolsDeletedData rebuilds the strip with the stored theme, but only when the
 * adapter reports tools marked for removal.
 */
package com.galrelin.healthstorylines.Ui.Cards.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.ThemeJSON;
import com.galrelin.healthstorylines.Ui.Dialog.GeneralAlertDialog;
import com.galrelin.healthstorylines.Ui.Menu.IconFont;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class ToolsView extends LinearLayout {
    private GeneralAlertDialog.StaticGeneralAlertDialog mAlertDialog;
    /**
     * Fallback palette used when setContent gets no theme; each entry must parse with
     * Color.parseColor.
     */
    private final String[] DEFAULT_COLORS = {"#4cb9d6", "#ecad56", "#89bf60", "#9778a6", "#eb6f64"};
    /**
     * The same list instance is handed to every new adapter, then cleared and refilled on each
     * setContent.
     */
    private List<ToolItem> mToolItems = new ArrayList<>();
    private ToolsViewListener mListener;
    /**
     * Filled in init from tool_color_1 to tool_color_3.
     */
    private int[] mToolColors = new int[3];
    private RecyclerView mRecyclerView;
    private ToolsViewListAdapter mAdapter;

    public interface ToolsViewListener {
        void onToolsPressed(String url);

        void removeTool(ArrayDeque<Long> questIdsToDelete);

        void editMode(boolean edit);
    }

    public ToolsView(Context context) {
        super(context);
        init();
    }

    public ToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public List<ToolItem> getToolsItems() {
        return mToolItems;
    }

    public boolean isEditMode() {
        // Reports false until setContent has created an adapter.
        return mAdapter != null ? mAdapter.isEditMode() : false;
    }

    public void setEditMode(boolean isEnabled) {
        if (mAdapter != null) {
            mAdapter.setEditModeEnabled(isEnabled);
        }
    }

    public void resetToolsDeletedData(List<Quest> quests) {
        //if there have been any changes
        if (mAdapter != null && mAdapter.isToolItemsToRemove()) {
            // Reads the theme JSON saved in shared preferences. When none is stored, theme stays
            // null and setContent falls back to DEFAULT_COLORS.
            ThemeJSON theme = null;
            SharedPreferences themePref = getContext().getSharedPreferences(getContext().getString(R.string.theme_shared_pref), Context.MODE_PRIVATE);
            String themeJsonString = getContext().getString(R.string.theme_shared_pref_json);
            String jsonString = themePref.getString(themeJsonString, null);
            if (jsonString != null) {
                Gson gson = new Gson();
                theme = gson.fromJson(jsonString, ThemeJSON.class);
            }

            setContent(quests, theme);
        }
    }

    private void init() {
        String themeName = "tool_color_";
        String themeSpecific;
        for (int i = 1; i <= 3; i++) {
            themeSpecific = themeName + i;
            // Resolves tool_color_1 to tool_color_3 by name. If a name has no color resource,
            // getIdentifier returns 0 and ContextCompat.getColor throws
            // Resources.NotFoundException.
            mToolColors[i - 1] = ContextCompat.getColor(getContext(), getResources().getIdentifier(themeSpecific, "color", getContext().getPackageName()));
        }

        LayoutInflater.from(getContext()).inflate(R.layout.tools_view_layout, this, true);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setContent(List<Quest> quests, ThemeJSON theme) {
        // Read before mAdapter is replaced, because the state lives in the old adapter.
        boolean isEditMode = isEditMode();

        // Null quests count as empty, which leaves only the add and remove tiles.
        if (quests == null) {
            quests = new ArrayList<>();
        }
        if (theme != null) {
            setToolItems(quests, theme.colors);
        } else {
            setToolItems(quests, DEFAULT_COLORS);
        }
        mAdapter = new ToolsViewListAdapter(mToolItems, new ToolsViewListAdapter.ToolsViewOnItemClickListener() {
            @Override
            public void onClick(ToolItem item) {
                if (mListener != null) {
                    mListener.onToolsPressed(item.getToolUrlExtra());
                }
            }

            @Override
            public void editMode(boolean editing) {
                if (mListener != null) {
                    mListener.editMode(editing);
                }
            }

            @Override
            public void onRemoveTool(List<ToolItem> toolItems) {
                if (mListener != null) {
                    // Remote ids are queued in the order of the list the adapter passes in.
                    ArrayDeque<Long> questIdsToDelete = new ArrayDeque<>();
                    for (ToolItem toolItem : toolItems) {
                        questIdsToDelete.add(toolItem.getRemoteQuestId());
                    }
                    mListener.removeTool(questIdsToDelete);
                }
            }

            @Override
            public void maxHeight(float maxHeight) {
                // The height reported by the adapter becomes this view's minimum height, truncated
                // to int.
                ToolsView.this.setMinimumHeight((int) maxHeight);
            }

            @Override
            public void showAlert(ToolItem item) {
                mAlertDialog = new GeneralAlertDialog.StaticGeneralAlertDialog(new GeneralAlertDialog.StaticGeneralAlertDialog.StaticGeneralAlertDialogListener() {
                    @Override
                    public void onPositiveClicked() {
                        //Remove
                        mAdapter.deleteTool();
                    }

                    @Override
                    public void onNegativeClicked() {
                    }
                });
                mAlertDialog.showAlert(getContext(), "Delete " + item.getToolName() + " ?", getContext().getString(R.string.string_delete), getContext().getString(R.string.healthy_moment_cancel));
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        // The new adapter starts fresh, so the earlier edit mode is applied to it again.
        if (isEditMode) {
            setEditMode(true);
        }

        mAdapter.notifyDataSetChanged();
    }


    private void setToolItems(List<Quest> quests, String[] colors) {
        // The resulting order is: journal tile first, then core quests in reverse input order,
        // then other quests in input order, then the add and remove tiles.
        mToolItems.clear();
        List<ToolItem> tempToolView = new ArrayList<>();

        //Setting Values
        for (int i = 0; i < quests.size(); i++) {
            ToolItem toolItem = new ToolItem();
            toolItem.setQuest(quests.get(i));
            toolItem.setIconFont(IconFont.getIcon(getContext(), quests.get(i).getIcon()));
            toolItem.setToolName(quests.get(i).getTitle());
            toolItem.setIconColor(getColor(android.R.color.white));
            toolItem.setStrokeColor(getColor(android.R.color.white));
            toolItem.setIconId(0);
            toolItem.setCore(quests.get(i).isCore());
            toolItem.setToolUrlExtra(ToolItem.formatUrl(quests.get(i).getCategory_name(), quests.get(i).getRemote_id(), getContext()));
            tempToolView.add(toolItem);
        }
        //Placing in respective order, Core items first
        for (ToolItem toolItem : tempToolView) {
            // Core tiles are prepended one at a time, so [A core, B, C core, D] becomes [C, A, B,
            // D].
            if (toolItem.isCore()) {
                mToolItems.add(0, toolItem);
            } else {
                mToolItems.add(toolItem);
            }
        }
        //Always place MyJournal in the first position
        ToolItem toolItem = getToolItemByTitle(getContext().getString(R.string.cards_journal_quest), mToolItems);
        if (toolItem != null) {
            mToolItems.remove(toolItem);
            mToolItems.add(0, toolItem);
        }

        //Now that all the quests are ordered we assign the colors in that order, cycling through the given colors.
        for (int i = 0; i < mToolItems.size(); i++) {
            // Colors cycle by position: with the five defaults, index 6 gets colors[1]. colors
            // must be non-empty whenever there are quests, or i % colors.length throws
            // ArithmeticException.
            mToolItems.get(i).setBackgroundColor(Color.parseColor(colors[i % colors.length]));
            mToolItems.get(i).setTextColor(Color.parseColor(colors[i % colors.length]));
            // Core flags on quest tiles are cleared once ordering is done, so afterwards only the
            // add and remove tiles report core true.
            mToolItems.get(i).setCore(false);
        }

        //Add Tool Item
        ToolItem addItem = new ToolItem();
        addItem.setIconFont(null);
        addItem.setToolName(getContext().getResources().getString(R.string.add_tools));
        addItem.setBackgroundColor(getColor(android.R.color.white));
        addItem.setTextColor(getColor(R.color.darker_gray));
        addItem.setIconColor(getColor(R.color.card_blue));
        addItem.setStrokeColor(getColor(R.color.card_blue));
        addItem.setIconId(R.drawable.add_cards);
        addItem.setCore(true);
        // Tapping the add tile sends the extra_store string to onToolsPressed rather than a
        // formatted tool URL.
        addItem.setToolUrlExtra(getContext().getString(R.string.extra_store));
        mToolItems.add(addItem);
        //Remove Tool Item
        ToolItem removeItem = new ToolItem();
        removeItem.setIconFont(null);
        removeItem.setToolName(getContext().getResources().getString(R.string.remove_tools));
        removeItem.setBackgroundColor(getColor(android.R.color.white));
        removeItem.setIconId(R.drawable.remove_tools);
        removeItem.setCore(true);

        // With no quests the remove tile is drawn in light gray; otherwise it uses gray text with
        // a red icon and stroke.
        if (quests.size() == 0) {
            int color = getColor(R.color.light_gray);
            removeItem.setTextColor(color);
            removeItem.setIconColor(color);
            removeItem.setStrokeColor(color);
        } else {
            removeItem.setTextColor(getColor(R.color.darker_gray));
            removeItem.setIconColor(getColor(R.color.card_red));
            removeItem.setStrokeColor(getColor(R.color.card_red));
        }
        mToolItems.add(removeItem);
    }

    private int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    private ToolItem getToolItemByTitle(String title, List<ToolItem> list) {
        for (ToolItem toolItem : list) {
            // Exact, case-sensitive title match; the first match wins.
            if (toolItem.getQuest().getTitle().equals(title)) {
                return toolItem;
            }
        }

        return null;
    }

    public void setListener(ToolsViewListener listener) {
        mListener = listener;
    }
}
