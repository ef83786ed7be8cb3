/*
 * Hosts the card containers in a RecyclerView found among its own children and relays adapter
 * events to one outside listener. setContent expects setListener to have run first; it closes open
 * dialogs, sets up the list once, and installs a fresh adapter and layout manager each time.
 * Adapter callbacks are forwarded unchanged, except that scroll requests become smooth scrolls
 * that bring an expanded card into view and height changes are reported as the list's total scroll
 * range.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.Reminder;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.BaseDialogReceiver;

import java.util.List;

public class ScrollableCardContainer extends FrameLayout {
    private CardContainerListener mListener;
    private ScrollableCardContainerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    int padding;

    public interface CardContainerListener {
        void onContentChange(boolean isItemRemoved, float contentHeight);

        void onCardExpand();

        void showWebViewForTool(String urlExtra);
        
        void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry);

        void onSymptomCardCompleted(Quest quest, Objective quantitativeObjective, Entry entry);

        void onMoodCardCompleted(Quest quest, Objective multipleChoiceObjective, Entry multipleChoiceEntry);

        void postponeMedicationReminder(int minutes, Reminder reminder, Quest quest, Objective objective);
    }

    /**
     * Passes each adapter event on to mListener, so the listener has to be set before the adapter
     * can fire any of them.
     */
    @SuppressWarnings("deprecation")
    private ScrollableCardContainerAdapter.AdapterListener mAdapterListener = new ScrollableCardContainerAdapter.AdapterListener() {
        @Override
        public void showWebViewForTool(String urlExtra) {
            mListener.showWebViewForTool(urlExtra);
        }

        @Override
        public void onMedicationCardCompleted(Quest quest, Reminder reminder, Objective objective, Entry entry) {
            mListener.onMedicationCardCompleted(quest, reminder, objective, entry);
        }

        @Override
        public void onSymptomCardCompleted(Quest quest, Objective quantitativeObjective, Entry entry) {
            mListener.onSymptomCardCompleted(quest, quantitativeObjective, entry);
        }

        @Override
        public void onMoodCardCompleted(Quest quest, Objective multipleChoiceObjective, Entry multipleChoiceEntry) {
            mListener.onMoodCardCompleted(quest, multipleChoiceObjective, multipleChoiceEntry);
        }

        @Override
        public void postponeMedicationReminder(int minutes, Reminder reminder, Quest quest, Objective objective) {
            mListener.postponeMedicationReminder(minutes, reminder, quest, objective);
        }

        // The list's drawing rectangle is the reference for deciding whether the card's bottom is
        // hidden.
        @Override
        public void scrollView(float cardTop, float cardBottom){
            Rect scrollBounds = new Rect();
            mRecyclerView.getDrawingRect(scrollBounds);
            isViewVisible(scrollBounds, cardTop, cardBottom);
        }

        @Override
        public void onContentHeightChange(boolean isItemRemoved) {
            onRecyclerViewScrollRangeChange(isItemRemoved);
        }
    };

    public ScrollableCardContainer(Context context) {
        super(context);
    }

    public ScrollableCardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CardContainerListener listener) {
        mListener = listener;
    }

    public boolean hasContent() {
        return getCount() > 0;
    }

    /**
     * Zero before the first setContent, when no adapter exists.
     */
    public int getCount() {
        return mAdapter!=null ? mAdapter.getItemCount() : 0;
    }

    public void setContent(List<CardContainerItem> cardContainers) {
        assert mListener!=null;
        BaseDialogReceiver.closeDialogs(getContext());
        // The lookup and item decoration happen only on the first call, so repeated calls do not
        // stack extra spacing between containers.
        if (mRecyclerView==null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.cardsRecyclerView);
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration((int) getResources().getDimension(R.dimen.card_container_margin_side)));
        }
        mAdapter = new ScrollableCardContainerAdapter(cardContainers, mAdapterListener, getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Reports computeVerticalScrollRange, the total height of all list content, rather than the
     * visible height.
     */
    public void onRecyclerViewScrollRangeChange(boolean isItemRemoved) {

        mListener.onContentChange(isItemRemoved, mRecyclerView.computeVerticalScrollRange());
    }

    /**
     * Scrolls only when the card's bottom lies within 2*padding of the visible bottom or beyond
     * it. The step is that overlap plus 2*padding, capped at one window height; if shifting by it
     * would push the card top above the visible top, it scrolls so the top sits padding below
     * instead. With bounds 0..1000, padding 10, top 900 and bottom 1100 the step is 120 and the
     * top lands at 780.
     */
    private void isViewVisible(Rect scrollBounds, float cardTop, float cardBottom) {
        // Card bottom lies below the visible area (minus a threshold)
        if (cardBottom > scrollBounds.bottom - padding*2) {
            //scroll up to show the view
            float difference = cardBottom - scrollBounds.bottom + padding*2;
            float scrollAmount = difference;
            float windowHeight = scrollBounds.bottom - scrollBounds.top;
            //never scroll more than one window height
            if(difference > windowHeight){
                scrollAmount = windowHeight;
            }
            float scrolledCardTop = cardTop - scrollAmount;
            if(scrolledCardTop > scrollBounds.top){
                mRecyclerView.smoothScrollBy(0, (int)scrollAmount);
            }else{
                scrollAmount = cardTop-scrollBounds.top-padding;
                mRecyclerView.smoothScrollBy(0, (int)scrollAmount);
            }
        }

        // onCardExpand is reported every time, whether or not a scroll was started.
        mListener.onCardExpand();
    }

}
