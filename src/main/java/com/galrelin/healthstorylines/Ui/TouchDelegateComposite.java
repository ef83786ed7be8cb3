package com.galrelin.healthstorylines.Ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets one view hand touches on to several others, each through its own TouchDelegate.
 */
public class TouchDelegateComposite extends TouchDelegate {
    private final List<TouchDelegate> mDelegates = new ArrayList<>();

    public TouchDelegateComposite(View view) {
        super(new Rect(), view);
    }

    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            mDelegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float x = event.getX();
        float y = event.getY();
        for (TouchDelegate delegate : mDelegates) {
            // A delegate may move the event into its own view's coordinates.
            event.setLocation(x, y);
            handled |= delegate.onTouchEvent(event);
        }
        return handled;
    }
}
