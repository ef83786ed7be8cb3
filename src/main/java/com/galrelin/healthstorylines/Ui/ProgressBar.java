package com.galrelin.healthstorylines.Ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The spinner of a page that is syncing: shown and turning while the sync runs, gone otherwise.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
    }

    public void stopAnimation() {
        setVisibility(GONE);
    }
}
