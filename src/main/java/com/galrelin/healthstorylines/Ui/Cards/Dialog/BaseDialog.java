package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;

/**
 * Dialog shell with a header (icon, name, message), an options container that shows one content
 * view at a time, and a selected-option strip. Taps on the strip are forwarded to
 * onSelectedOptionClicked.
 */
public abstract class BaseDialog extends Dialog {
    private ImageView mIcon;
    private TextView mCardName;
    private TextView mMessage;
    private LinearLayout mOptionsContainer;
    private TextView mSelectedOption;
    private RelativeLayout mSelectedOptionContainer;
    private View mCardDialogHeader;
    private LinearLayout mCollapsibleContainer;
    private LinearLayout mMainContainer;


    //This field keeps track of whether the dialog is attached to a window
    boolean isAttachedToWindow;

    /**
     * Runs when the selected-option strip is tapped. The strip is only clickable while an option
     * is set.
     */
    abstract public void onSelectedOptionClicked();

    public BaseDialog(Context context) {
        super(context);
        init();
    }

    /**
     * requestWindowFeature must run before setContentView, otherwise the platform throws once
     * content has been added.
     */
    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        mIcon = (ImageView) findViewById(R.id.icon);
        mCardName = (TextView) findViewById(R.id.cardName);
        mMessage = (TextView) findViewById(R.id.message);
        mOptionsContainer = (LinearLayout) findViewById(R.id.optionsContainer);
        mSelectedOption = (TextView) findViewById(R.id.selectedOption);
        mSelectedOptionContainer =(RelativeLayout) findViewById(R.id.selectedOptionContainer);
        mCardDialogHeader = findViewById(R.id.cardDialogHeader);
        mCollapsibleContainer = (LinearLayout) findViewById(R.id.collapsibleContainer);
        mMainContainer = (LinearLayout) findViewById(R.id.mainContainer);

        // Setting a click listener makes the view clickable, so the setClickable(false) that
        // follows must stay after this call.
        mSelectedOptionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectedOptionClicked();
            }
        });

        //Disable clickabilty of selected option view
        mSelectedOptionContainer.setClickable(false);

        // The marquee scrolls only while the TextView is selected. Turning selection off and back
        // on in a posted runnable restarts the scroll.
        mCardName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //We need to invoke anable the marquee effect if its not, so lets do that first
                if (!mCardName.isSelected()) {
                    mCardName.setSelected(true);
                } else {
                    //Disable marquee
                    mCardName.setSelected(false);

                    //Lets post to UI thread and reenable the marquee
                    mCardName.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mCardName.setSelected(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Method to remove a view fade it out
     * @param previousView to remove
     */
    protected final void removeView(final View previousView) {
        // Fades out over 300 ms. The view stays a child of mOptionsContainer until the fade ends,
        // and only then is it removed.
        ObjectAnimator fader = AnimationHelper.getFader(previousView, false, 300);
        fader.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //Make sure view does not recieve click while animating away
                previousView.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //Animation ended, we remove the view. Typically the GC will clean this view, by breaking refs
                mOptionsContainer.removeView(previousView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //we dont handle these cases yet
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //we dont handle these cases yet
            }
        });
        fader.start();
    }

    /**
     * Method to add a view and remove the current view.
     *
     * @param newView which we need to add
     * @return return previous selected view
     *
     */
    protected final View swapContent(final View newView) {
        //Get current view
        View previousView = mOptionsContainer.getChildAt(mOptionsContainer.getChildCount() - 1);

        //Let us remove existing View if any
        if (previousView != null) {
            // Removal waits for the 300 ms fade, so the old and new views share the container for
            // that time.
            removeView(previousView);
        }

        //Now lets add the new view to the dialog
        mOptionsContainer.addView(newView);

        //Finally lets animate the new view into scene only if there was a previous view
        if(previousView != null) {
            //First we make the view invisible
            newView.setAlpha(0);

            /*
             * But adding alpha to a view does not triggers a new layout pass, thus ideally we wont see any effectivly
             * we force use some childs
             * not forcing will not show new element in case ontent if view is smaller than previous
             * But lets add this in a message queue so that it gets invoked in next cycle
             */

            mOptionsContainer.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // we get the animator and animate in this case fadein
                    ObjectAnimator fader = AnimationHelper.getFader(newView, true, 200);

                    // The fade-in is 200 ms, shorter than the 300 ms fade-out. The new view
                    // ignores taps until it ends. The first view ever added skips all of this and
                    // keeps its alpha.
                    fader.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            //Disable click while we animate in, just like we disable while animating out
                            newView.setClickable(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            //Enable click once animation is complete
                            newView.setClickable(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            //Not handling this case yet
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            //Not handling this case yet
                        }
                    });

                    //Ignition, ain't gonna kill itself by itself :(
                    fader.start();
                }
            });
        }

        //Return the existing view
        return previousView;
    }

    /**
     * Call this method to Sets the text of the selection option ans fade in the view
     * @param option
     */
    protected final void setSelectedOption(String option, boolean isAnimate) {
        // The strip becomes clickable at once, even while the 200 ms fade-in is still running.
        mSelectedOption.setText(option);

        //enable clickabilty of selected option view
        mSelectedOptionContainer.setClickable(true);

        //We can do this since we have a duration i.e. not immediate UI change but over a finite amount of time
        if (isAnimate) {
            ObjectAnimator fader = AnimationHelper.getFader(mSelectedOptionContainer, true, 200);
            //lets run the animation
            fader.start();
        } else {
            // Without animation the strip shows immediately at full alpha.
            mSelectedOptionContainer.setAlpha(1f);
        }
    }

    /**
     * To clear selected option
     */
    protected final void clearSelectedOption(boolean animate) {
        // Clickability is dropped before the fade-out starts, so the strip ignores taps while it
        // fades.
        mSelectedOption.setText("");

        //disable clickabilty of selected option view
        mSelectedOptionContainer.setClickable(false);

        //We can do this since we have a duration i.e. not immediate UI change but over a finite amount of time
        if (animate) {
            ObjectAnimator fader = AnimationHelper.getFader(mSelectedOptionContainer, false, 200);
            //lets run the animation
            fader.start();
        } else {
            mSelectedOptionContainer.setAlpha(0f);
        }
    }

    /**
     * Converts the Container to Default i.e. wrap content to scroll content
     */
    protected void makeContainerWrapContent() {
        //Good thing with this is that container will will resize grow and adjust view as we add content
        mOptionsContainer.setMinimumHeight(0);
    }

    /**
     * To Set Card Header Color
     * @param colorId
     */
    protected void setHeaderColor(int colorId) {
        // colorId is a color resource id, not a color value. ContextCompat resolves it against the
        // dialog's context.
        mCardDialogHeader.setBackgroundColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * To set the value of Dialog title
     * @param name
     */
    protected void setName(String name) {
        // The title is always shown upper-cased using the default locale's rules. name must not be
        // null.
        mCardName.setText(name.toUpperCase());
    }

    /**
     * To set the value of Dialog message
     * @param message
     */
    protected void setMessage(String message) {
        mMessage.setText(message);
    }

    /**
     * To Set Card Icon
     * @param resId
     */
    protected void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * This flag lets collapseHeader skip transitions while the dialog has no window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //Update the indicator that we are attached to window
        isAttachedToWindow = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //Update the indicator that we are detached from window
        isAttachedToWindow = false;
    }


    /**
     * Method to fix height of the content container while we transition to Recyclerview based selection,
     * diable the container height wrap_content so that the size is locked
     */
    public void fixContentHeight() {
        //Store the container height
        float optionContainerHeight = mOptionsContainer.getHeight();

        //get core layout params and its type
        LinearLayout.LayoutParams oglp = (LinearLayout.LayoutParams) mOptionsContainer.getLayoutParams();


        //Set the container height to measured values
        oglp.height = (int) optionContainerHeight;

        //assign our layout params with measured height
        mOptionsContainer.setLayoutParams(oglp);
    }

    /**
     * To collapse header and hide it from screen
     * @param collapse
     */
    public void collapseHeader(boolean collapse) {
        // Does nothing before the dialog is attached or after it is detached.
        if (isAttachedToWindow) {
            int screenSize = getContext().getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            // The mask isolates the size class from screenLayout. Only exactly LARGE keeps its
            // header as is; every other size class changes.
            if (screenSize != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Transition transition = new ChangeBounds();
                transition.setDuration(200);
                transition.setInterpolator(new AccelerateDecelerateInterpolator());
                // beginDelayedTransition must come before the visibility change so that
                // ChangeBounds animates the new layout over 200 ms.
                TransitionManager.beginDelayedTransition(mMainContainer, transition);

                if (collapse) {
                    mCollapsibleContainer.setVisibility(View.GONE);
                } else {
                    mCollapsibleContainer.setVisibility(View.VISIBLE);
                    CardsHelper.setChildrenVisibility(mCollapsibleContainer, View.VISIBLE);
                }
            }
        }
    }

    /**
     * To get color state list for color
     * @param defaultColor
     * @param selectedColor
     * @param context
     * @return
     */
    public static ColorStateList getColorStateList(int defaultColor, int selectedColor, Context context) {
        ColorStateList colorStateList;

        // A ColorStateList uses the first entry whose states match. So selected beats pressed, and
        // the not-pressed entry acts as the default. Both color arguments are resource ids.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed}
        };

        final int[] colors = new int[]{
                ContextCompat.getColor(context, selectedColor),
                ContextCompat.getColor(context, selectedColor),
                ContextCompat.getColor(context, defaultColor)
        };

        colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Get the selector state drawable
     *
     * @param colorId
     * @return
     */
    public static StateListDrawable getSelectorDrawable(int colorId, Context context) {
        // A StateListDrawable also picks the first matching state, so the addState order below
        // decides the priority.
        StateListDrawable drawable = new StateListDrawable();

        //Given color on selection
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(ContextCompat.getColor(context, colorId)));

        //Given color on Press States
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context, colorId)));

        //Transparent on default state
        drawable.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)));

        return drawable;
    }

}
