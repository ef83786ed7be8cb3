package com.galrelin.healthstorylines.Ui.Cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.AppBarLayout.OnOffsetChangedListener;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.ThemeJSON;
import com.galrelin.healthstorylines.Ui.Cards.Progress.ProgressIndicator;
import com.galrelin.healthstorylines.Ui.Cards.Tools.ToolsView;

import java.util.ArrayDeque;
import java.util.List;

/**
 * Custom app bar layout with header and sliders to use with {@link CardsFragment}
 */

public class CardsAppBarLayout extends AppBarLayout implements OnOffsetChangedListener {
    /* use this variable to block the collapsing toolbar layout
     * scroll whenever it should not be used
     */
    private boolean isScrollable = true;

    /* header atributes */
    private CardsAppBarLayoutListener mListener;
    private ToolsView mToolsView;
    private ProgressIndicator mProgressIndicator;
    private CollapsingToolbarLayout mCollapsingToolBarLayout;

    /**
     * Always stored as a positive distance; 0 means fully expanded.
     */
    private int mVerticalOffset;
    /**
     * Header height in pixels. A scroll distance below this still counts as expanded in
     * isExpandedWithOffSet.
     */
    private int offset;
    /**
     * Kept so setToolsViewEditMode can reset the deleted-tools data against the last list given to
     * setToolContent.
     */
    private List<Quest> mQuestsList;


    public interface CardsAppBarLayoutListener{
        void onToolsPressed(String url);
        void removeTool(ArrayDeque<Long> removedQuestIds);
        void onProgressIndicatorClicked();
    }

    public CardsAppBarLayout(Context context) {
        super(context);
        init();
    }

    public CardsAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

        // Inflated with attachToRoot true, so the child ids below are found in this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.cards_appbar_layout, this, true);

        addOnOffsetChangedListener(this);

        offset = (int) getResources().getDimension(R.dimen.cards_layout_header_height);

        /* set listeners */
        mToolsView =  findViewById(R.id.toolsView);
        mProgressIndicator = findViewById(R.id.symptoms_slider_header);
        mCollapsingToolBarLayout = findViewById(R.id.collapsingLayout);

        mToolsView.setListener(new ToolsView.ToolsViewListener() {
            @Override
            public void onToolsPressed(String url) {
                if(mListener != null) {
                    mListener.onToolsPressed(url);
                }
            }

            @Override
            public void editMode(boolean editMode) {

            }

            @Override
            public void removeTool(ArrayDeque<Long> removedQuestIds) {
                if (mListener != null){
                    mListener.removeTool(removedQuestIds);

                }
            }
        });
        mProgressIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null) {
                    mListener.onProgressIndicatorClicked();
                }
            }
        });
    }

    /**
     * Returns true only if the tools were in edit mode and have now left it, so the caller can
     * consume the back press.
     */
    public boolean onBackPressed() {
        /* if the tools are in edit mode, exit the edit mode */
        return setToolsViewEditMode(false);
    }

    /**
     * Use this function if the view below the scroll wants to block
     * the app bar layout scrolling function
     *
     * @param scroll toggle
     */
    public void setScroll(boolean scroll){
        isScrollable = scroll;
        enableScroll(isScrollable);
    }

    /**
     * Unlike setToolsViewEditMode, this applies the mode even if it is unchanged, uses the given
     * list, and does not touch the scroll flags.
     */
    public void setToolsEditMode(boolean editMode, List<Quest> allQuests){
        if (mToolsView != null){
            mToolsView.setEditMode(editMode);
            mToolsView.resetToolsDeletedData(allQuests);
        }
    }

    /**
     * SCROLL with EXIT_UNTIL_COLLAPSED lets the collapsing layout scroll away down to its
     * collapsed height. Flags of 0 pin it in place.
     */
    private void enableScroll(boolean enable){
        if (enable) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsingToolBarLayout
                    .getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                    AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        }else{
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) mCollapsingToolBarLayout
                    .getLayoutParams();
            p.setScrollFlags(0);
        }
    }
    public void setProgress(int progress, int max){

        /* enable scrolling while the content changes */
        enableScroll(true);

        mProgressIndicator.setProgress(progress, max);
        // The restore is posted, so it runs after the current message has handled the update. It
        // reads isScrollable when it runs, so a setScroll call made in between wins. getHandler()
        // is null while the view is detached, so the view must be attached.
        mProgressIndicator.getHandler().post(new Runnable() {
            @Override
            public void run() {
                /* afterwards, restore the requested scrolling state */
                enableScroll(isScrollable);
            }
        });


    }
    /**
     * Set the progress indicator's arrow up or down
     * @param arrowUp true = up, false = down
     */
    public void setProgressBarArrow(boolean arrowUp){

        /* enable scrolling while the content changes */
        enableScroll(true);
        mProgressIndicator.setArrowUp(arrowUp);
        mProgressIndicator.getHandler().post(new Runnable() {
            @Override
            public void run() {
                /* afterwards, restore the requested scrolling state */
                enableScroll(isScrollable);
            }
        });
    }


    /**
     * The theme stays null when none has been stored, and the tools view receives null in that
     * case.
     */
    public void setToolContent(List<Quest> allQuests){
        mQuestsList = allQuests;
        SharedPreferences sp = getContext().getSharedPreferences(getContext().getString(R.string.theme_shared_pref), Context.MODE_PRIVATE);
        ThemeJSON themeInfo = null;

        String THEME_KEY = getContext().getString(R.string.theme_shared_pref_json);
        String theme = sp.getString(THEME_KEY, null);
        if(theme != null){

            Gson gson = new Gson();
            themeInfo = gson.fromJson(theme, ThemeJSON.class);

        }

        /* enable scrolling while the content changes */
        enableScroll(true);

        mToolsView.setContent(allQuests, themeInfo);
        mToolsView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                /* afterwards, restore the requested scrolling state */
                enableScroll(isScrollable);
            }
        });
    }

    /**
     * Set the tools in edit mode
     * @param editMode
     * @return returns true if the edit mode was changed
     */
    public boolean setToolsViewEditMode(boolean editMode){
        if (mToolsView != null){
            // Nothing happens and false is returned when the mode is already the requested one.
            if (editMode != mToolsView.isEditMode()) {

                /* enable scrolling while the content changes */
                enableScroll(true);
                mToolsView.setEditMode(editMode);

                mToolsView.resetToolsDeletedData(mQuestsList);

                mToolsView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        /* afterwards, restore the requested scrolling state */
                        enableScroll(isScrollable);
                    }
                });

                return true;
            }
            return false;
        }
        return false;
    }


    public void setListener(CardsAppBarLayoutListener listener) {
        mListener = listener;
    }

    public boolean isExpanded() {
        return (Math.abs(mVerticalOffset) == 0);
    }

    /**
     * Example: with a 200px header, a scroll of 150px still counts as expanded, and 200px does
     * not.
     */
    public boolean isExpandedWithOffSet() {
        return (Math.abs(mVerticalOffset) < offset);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset arrives as 0 or negative while collapsing.
        mVerticalOffset = Math.abs(verticalOffset);
        if (mVerticalOffset == getHeight() - findViewById(R.id.symptoms_slider_header).getHeight() && mVerticalOffset != 0) {

        }
    }
}
