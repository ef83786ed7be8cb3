/*
 * Supplies a RecyclerView holder for one collapsible group of cards. A colored header with a type
 * name, time text, edit button and rotating arrow sits above a content area that holds card views
 * and a trailing footer item. Subclasses provide the name, color resource, item binding, edit
 * action and toggle callback, and the constructor reads the name and color once while binding
 * views. Tapping the header shows or hides the content through ExpandableViewHoldersUtil, while
 * addView, setFooter, recycleViews and removeCard manage the children of the card list.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.Ui.Cards.anim.ExpandableViewHoldersUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CardContainer<T extends CardContainerItem> extends RecyclerView.ViewHolder {
    private TextView mContainerTypeName;
    private TextView mCardTime;
    private ImageView mEditButton;
    private LinearLayout mCardContainer;
    private LinearLayout mContentAndFooter;
    private View mFooter;
    private View mArrow;
    private RelativeLayout mHeader;
    private View mDivider;

    private Context mContext;

    /**
     * Inflates the container layout without attaching it to parent, leaving attachment to the
     * RecyclerView.
     */
    public static View getView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.card_container_layout, parent, false);
    }

    public CardContainer(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        init(itemView);
    }

    private void init(View itemView) {
        mHeader = (RelativeLayout) itemView.findViewById(R.id.header);
        mFooter = itemView.findViewById(R.id.footer);
        mContainerTypeName = (TextView) itemView.findViewById(R.id.containerTypeName);
        mCardTime = (TextView) itemView.findViewById(R.id.iconText);
        mEditButton = (ImageView) itemView.findViewById(R.id.editButton);
        mCardContainer = (LinearLayout) itemView.findViewById(R.id.cardContainer);
        mContentAndFooter = (LinearLayout) itemView.findViewById(R.id.contentAndFooter);
        mArrow = itemView.findViewById(R.id.arrow);
        mDivider = itemView.findViewById(R.id.divider);

        // The abstract getContainerTypeName and getColor are called from the constructor, so
        // subclass versions run before the subclass's own fields are initialized and must not
        // depend on them.
        mContainerTypeName.setText(getContainerTypeName(mContext));
        setColor(ContextCompat.getColor(mContext, getColor()));
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditButtonClicked();
            }
        });
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleContent();
            }
        });
    }

    /**
     * The content's visibility serves as the expanded state: GONE means collapsed, so any other
     * value, VISIBLE or INVISIBLE, collapses on tap.
     */
    private void toggleContent() {
        if (mContentAndFooter.getVisibility()==View.GONE) {
            setExpanded(true, true);
        } else {
            setExpanded(false, true);
        }
    }

    /**
     * onContentToggled is reported only after animated changes, so setContainerExpanded with
     * animate false updates the view without notifying; the arrow rotation runs alongside the open
     * or close.
     */
    private void setExpanded(boolean open, final boolean animate) {
        if (open) {
            ExpandableViewHoldersUtil.openViewHolder(this, mContentAndFooter, animate, new ExpandableViewHoldersUtil.ExpandableViewHolderListener() {
                @Override
                public void onAnimationEnd() {
                    if (animate) {
                        onContentToggled(true);
                    }
                }
            });
            rotateArrow(true, animate);

            if(AndroidApplication.TEST_FLAG)
                mHeader.setContentDescription("ARROW_EXPANDED");

        } else {
            ExpandableViewHoldersUtil.closeViewHolder(this, mContentAndFooter, animate, new ExpandableViewHoldersUtil.ExpandableViewHolderListener() {
                @Override
                public void onAnimationEnd() {
                    if (animate) {
                        onContentToggled(false);
                    }
                }
            });
            rotateArrow(false, animate);

            if(AndroidApplication.TEST_FLAG)
                mHeader.setContentDescription("ARROW_CLOSED");
        }
    }

    /**
     * A rotation of 180 points the arrow up for an open container and 0 points it down; the
     * animated path takes 500 ms.
     */
    private void rotateArrow(boolean up, boolean animate) {
        if (animate) {
            AnimationHelper.getRotateAnimator(mArrow, up, 500).start();
        } else {
            mArrow.setRotation(up?180:0);
        }
    }

    public abstract void onEditButtonClicked();

    public abstract int getColor();

    private void setColor(@ColorInt int color) {
        mHeader.setBackgroundColor(color);
        mFooter.setBackgroundColor(color);
    }

    public abstract void setItem(T item);

    public void setReminderTime(String text) {
        mCardTime.setText(text);
    }

    /**
     * Keeps cards above any trailing non-card child such as the footer: with children [Card, Card,
     * Footer] the new card goes to index 2, ahead of the footer, while an empty container or one
     * ending in a Card simply appends.
     */
    public void addView(View card) {
        View lastChild = mCardContainer.getChildAt(mCardContainer.getChildCount()-1);
        //If there is no last child or it is a card, add the view to the bottom
        if (lastChild==null || lastChild instanceof Card) {
            mCardContainer.addView(card);
        //Else add it above the last (non card) item
        } else {
            mCardContainer.addView(card, mCardContainer.getChildCount()-1);
        }
    }

    /**
     * Children are matched by simple class name, then removed in a second pass so removals do not
     * shift indices while the first loop is still reading; the removed views are returned in their
     * original order.
     */
    public List<View> recycleViews(String className) {
        int viewCount = mCardContainer.getChildCount();
        List<View> viewsToReturn = new ArrayList<>();
        for (int i=0;i<viewCount;i++) {
            View v = mCardContainer.getChildAt(i);
            if (v.getClass().getSimpleName().equals(className)) {
                viewsToReturn.add(v);
            }
        }
        for (View v : viewsToReturn) {
            mCardContainer.removeView(v);
        }
        return viewsToReturn;
    }

    /**
     * Appending at the end is what lets addView later find this non-card last child and insert
     * cards before it.
     */
    public void setFooter(View view) {
        mCardContainer.addView(view, mCardContainer.getChildCount());
    }

    public abstract String getContainerTypeName(Context context);

    public abstract void onContentToggled(boolean isExpanded);

    /**
     * The card becomes unclickable at once; removal, with a 300 ms bounds-and-fade transition on
     * the content area, starts 300 ms later and only when the container holds more than one child,
     * otherwise the card stays in place.
     */
    public void removeCard(final View card) {
        card.setClickable(false);
        if (mCardContainer.getChildCount()>1) {
            // Wait briefly before animating the removal
            mCardContainer.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(new ChangeBounds());
                    transitionSet.addTransition(new Fade());
                    transitionSet.setDuration(300);
                    TransitionManager.beginDelayedTransition(mContentAndFooter,transitionSet);
                    mCardContainer.removeView(card);
                }
            }, 300);
        }
    }

    protected void setContainerExpanded(boolean expanded, boolean animate) {
      setExpanded(expanded, animate);
    }

    protected void setEditDisabled() {
        mEditButton.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
    }

    protected void setCardTimeVisibility(int cardTimeVisibility) {
        mCardTime.setVisibility(cardTimeVisibility);
    }

    public interface CardContainerListener {
        void showWebView(String url);
        void onContentToggled(View view, CardContainerItem container, boolean isExpanded);
    }

    /**
     * Fills the tool_url_format resource with the category name and then the quest id rendered as
     * a decimal string.
     */
    public static String getFormattedUrl(String categoryName, long remoteQuestId, Context context) {
        String toolUrlFormat = context.getResources().getString(R.string.tool_url_format);
        return String.format(toolUrlFormat, categoryName, Long.toString(remoteQuestId));
    }
}
