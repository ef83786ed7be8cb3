/*
 * Hosts a bottom bar, a menu panel that slides vertically, and a content container whose
 * foreground drawable fades in to dim the content while the menu is open. After inflation it looks
 * up its child views and the menu fragment, passes bar events on to a registered listener, and
 * starts with the menu closed without animation. Opening animates the panel to translationY 0 and
 * fades the foreground alpha to 255. Closing pushes the panel down by the display height and fades
 * the alpha to 0. Selection is kept exclusive between the bar buttons and the menu fragment's
 * items, with -1 meaning none.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;

/**
 * Wraps a view, and adds sliding menu drawer.
 */
public class BottomBarLayout extends RelativeLayout {

    private BottomBarView bottomBar;
    private View bottomBarMenuContainer;
    private View bottomBarShadow;
    private FrameLayout container;


    private MenuFragment mMenuFragment;

    private boolean menuOpen;
    /**
     * Read once in init and shared by the panel slide and the dim fade, so both run for the same
     * time.
     */
    private int menuAnimationDuration;


    private BottomBarLayoutListener listener;

    public interface BottomBarLayoutListener {
        public void onMenuButtonPressed();
        public void onButtonPressed(int id);
    }


    public BottomBarLayout(Context context) {
        super(context);
        init();
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        menuAnimationDuration = getResources().getInteger(R.integer.menu_animation_duration);

    }



    /**
     * Child views exist only once inflation has finished, so every lookup happens here rather than
     * in the constructors.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        bottomBarShadow = findViewById(R.id.bottom_bar_shadow);
        bottomBar = (BottomBarView) findViewById(R.id.bottom_bar);
        // The menu button toggles the menu before notifying the listener, so the listener already
        // sees the new isMenuOpen value.
        bottomBar.setBottomBarViewListener(new BottomBarView.BottomBarViewListener() {
            @Override
            public void onMenuButtonPressed() {
                toggleMenu();

                if (listener!=null) {
                    listener.onMenuButtonPressed();
                }
            }

            @Override
            public void onButtonPressed(int id) {

                if (listener!=null) {
                    listener.onButtonPressed(id);
                }
            }
        });

        container = (FrameLayout) findViewById(R.id.container);
        bottomBarMenuContainer = findViewById(R.id.bottom_bar_menu_container);

        // Requires the context to be a MainActivity whose fragment manager already holds the
        // fragment with id menuFragment; the cast throws ClassCastException for any other context.
        mMenuFragment = (MenuFragment) ((MainActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.menuFragment);



        // Puts the view into the closed state at once, with no animation on first show; this
        // requires the container to have a foreground drawable.
        closeMenuNoAnimation();
    }



    public void toggleMenu() {
        if (isMenuOpen()) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Moving the panel down by the full display height keeps it out of view whatever the panel's
     * own height.
     */
    private void closeMenuNoAnimation() {
        float displayHeight = getDisplayHeight();

        container.getForeground().setAlpha(0);
        bottomBarMenuContainer.setTranslationY(displayHeight);
        menuOpen = false;
        bottomBar.setMenuButtonSelected(menuOpen);

        updateMenuBarShadow();
        updateBottomBarDivider();
    }

    public void closeMenu() {
        float displayHeight = getDisplayHeight();

        undimContainer();
        bottomBarMenuContainer.animate().translationY(displayHeight).setDuration(menuAnimationDuration);
        // The flag flips immediately while the slide is still running, so isMenuOpen reports the
        // target state rather than the on-screen position.
        menuOpen = false;
        bottomBar.setMenuButtonSelected(menuOpen);

        updateMenuBarShadow();
        updateBottomBarDivider();
    }

    public void openMenu() {
        bottomBarMenuContainer.animate().translationY(0).setDuration(menuAnimationDuration);
        menuOpen = true;

        bottomBar.setMenuButtonSelected(menuOpen);
        dimContainer();

        updateMenuBarShadow();
        updateBottomBarDivider();
    }

     private void dimContainer() {
        // Animates the drawable's alpha property from its current value to 255, so a fade cut
        // short by undimContainer continues from wherever it stopped.
        ObjectAnimator oanim = ObjectAnimator.ofInt(container.getForeground(), "alpha",  255);
        oanim.setDuration(menuAnimationDuration);
        oanim.start();
    }

    private void undimContainer() {
        ObjectAnimator oanim = ObjectAnimator.ofInt(container.getForeground(), "alpha", 0);
        oanim.setDuration(menuAnimationDuration);
        oanim.start();
    }


    public boolean isMenuOpen() {
        return this.menuOpen;
    }

    public void showBottomBar() {
        bottomBar.setVisibility(VISIBLE);

        updateMenuBarShadow();
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(GONE);
        // Hiding the bar also closes the menu with animation, so the panel is not left open after
        // its button has gone.
        closeMenu();

        updateMenuBarShadow();
    }

    public void setBottomBarListener(BottomBarLayoutListener listener) {
        this.listener = listener;
    }



    /**
     * Returns the full height of the default display in pixels, taken from Point.y.
     */
    private float getDisplayHeight() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size.y;
    }

    public int getSelectedButton() {
        return bottomBar.getSelectedButton();
    }

    public void setNotification(int buttonId, String notification) {
        bottomBar.setNotification(buttonId, notification);
    }

    public void setNotification(int buttonId, int notification) {
        bottomBar.setNotification(buttonId, notification);
    }

    /**
     * The shadow follows the bar's visibility: visible only while the bar is VISIBLE, and GONE in
     * every other case.
     */
    private void updateMenuBarShadow() {
        if (bottomBar.getVisibility() == VISIBLE) {
            bottomBarShadow.setVisibility(VISIBLE);
        } else {
            bottomBarShadow.setVisibility(GONE);
        }
    }

    private void updateBottomBarDivider() {
        bottomBar.showLeftDivider(true);
    }

    /**
     * Selecting a bar button clears the menu item selection by passing -1, so only one of the two
     * stays highlighted.
     */
    public void setBottomButtonSelected(int id) {
        bottomBar.setSelectedButton(id);

        mMenuFragment.setMenuItemSelected(-1);
    }

    /**
     * The reverse of setBottomButtonSelected: it selects the menu item and clears the bar button
     * selection.
     */
    public void setMenuButtonSelected(int id) {
        mMenuFragment.setMenuItemSelected(id);

        bottomBar.setSelectedButton(-1);
    }

}
