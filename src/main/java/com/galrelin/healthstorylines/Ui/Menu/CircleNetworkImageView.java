/*
 * Clips the network image to a circle centred in the view. The circle's path is rebuilt before
 * each draw from the view's current size, so it follows any resize.
 */
package com.galrelin.healthstorylines.Ui.Menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn inside a circle, such as the user's profile picture.
 */
public class CircleNetworkImageView extends NetworkImageView {
    private final Path mClip = new Path();

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
        // at (50, 30), and the ends of the longer side are cut off.
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the circle clip from reaching anything
        // drawn on this canvas after the view.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
