/*
 * A horizontal bar holding a menu button and a middle row of BottomBarViewButton children, whose
 * clicks it routes to one listener. After inflation it wires the menu button and each
 * BottomBarViewButton directly inside the middle container; a click reports that child's view id.
 * It tracks at most one selected button by id, with -1 meaning none, and passes notification
 * badges on to buttons by id.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.R;

public class BottomBarView extends LinearLayout {

    private BottomBarViewListener listener;

    private View leftDivider;
    private MenuBottomBarViewButton menuButton;

    /**
     * Either -1 for none or the view id of the currently selected button.
     */
    private int mCurrentSelectedButton = -1;

    public interface BottomBarViewListener {
        public void onMenuButtonPressed();
        public void onButtonPressed(int id);
    }


    public BottomBarView(Context context) {
        super(context);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        leftDivider =  findViewById(R.id.bottom_bar_divider_left);



        menuButton = (MenuBottomBarViewButton) findViewById(R.id.menu_button);
        menuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuButtonPressed();
                }
            }
        });


        LinearLayout middleContainer = (LinearLayout) findViewById(R.id.middle_container);
        // Only direct children of middle_container are wired; buttons nested deeper get no click
        // listener.
        for (int i=0; i<middleContainer.getChildCount(); i++) {
            View v = middleContainer.getChildAt(i);

            if (v instanceof BottomBarViewButton) {
                // A final copy is needed so the anonymous listener can capture the child view.
                final View child = v;

                v.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // check if the view has a non-default id
                        if (child.getId() == 0) {
                            // The id is checked at click time, so a button with id 0 fails only
                            // when tapped, not when inflated.
                            throw new IllegalStateException("BottomBarViewButton needs to have id");
                        }


                        if (listener!=null) {
                            listener.onButtonPressed(child.getId());
                        }
                    }
                });

            }
        }

    }

    public void setBottomBarViewListener(BottomBarViewListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the old selection first, then selects the new one. For example, with 5 selected, a
     * call with 7 deselects 5 and selects 7, while a call with -1 only clears.
     */
    public void setSelectedButton(int buttonId) {
        if (mCurrentSelectedButton != -1) {
            View button = findViewById(mCurrentSelectedButton);
            button.setSelected(false);

            mCurrentSelectedButton = -1;
        }

        // if id is not "none"
        if (buttonId != -1) {
            mCurrentSelectedButton = buttonId;
            View button = findViewById(buttonId);
            button.setSelected(true);
        }
    }

    public int getSelectedButton() {
        return mCurrentSelectedButton;
    }


    public void setNotification(int buttonId, String notification) {
        // The id must belong to a BottomBarViewButton, otherwise the cast throws.
        BottomBarViewButton button = (BottomBarViewButton) findViewById(buttonId);
        button.setNotification(notification);
    }

    public void setNotification(int buttonId, int notification) {
        BottomBarViewButton button = (BottomBarViewButton) findViewById(buttonId);
        button.setNotification(notification);
    }


    public void setMenuButtonSelected(boolean select) {
        menuButton.setSelected(select);
    }

    public void setBottomBarMenuNotification(int number) {
        menuButton.setNotification(number);
    }

    /**
     * The divider is always present; only its background switches between light gray and white.
     */
    public void showLeftDivider(boolean show) {
        if (show) {
            leftDivider.setBackgroundResource(R.color.light_gray);
        } else {
            leftDivider.setBackgroundResource(android.R.color.white);
        }
    }

}
