/*
 * Shows or hides the expandable child view of a RecyclerView holder, either at once or alongside
 * an animator that ViewHolderAnimator.ofItemViewHeight builds from the holder. Opening makes the
 * view visible at the start; closing hides it when the animator ends or is cancelled. Each path
 * calls the listener's onAnimationEnd, either right away or from the animator listener, so the
 * listener must not be null.
 */
package com.galrelin.healthstorylines.Ui.Cards.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ExpandableViewHoldersUtil {
    public static void openViewHolder(RecyclerView.ViewHolder holder, View expandView, boolean animate, final ExpandableViewHolderListener listener) {
        if (animate) {
            // The view is made visible before the animator is built from the holder, and it stays
            // visible after the animation.
            expandView.setVisibility(View.VISIBLE);
            Animator mAnimator = ViewHolderAnimator.ofItemViewHeight(holder);

            mAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the end callback forwards to the listener; start, cancel and repeat are
                    // left empty.
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mAnimator.start();
        } else {
            expandView.setVisibility(View.VISIBLE);
            listener.onAnimationEnd();
        }
    }


    public static void closeViewHolder(RecyclerView.ViewHolder holder, final View expandView, boolean animate, final ExpandableViewHolderListener listener) {
        if (animate) {
            // The view is hidden while the animator is built from the holder, then shown again so
            // it stays on screen until the end or cancel callback hides it.
            expandView.setVisibility(View.GONE);
            Animator mAnimator = ViewHolderAnimator.ofItemViewHeight(holder);
            expandView.setVisibility(View.VISIBLE);

            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    expandView.setVisibility(View.GONE);
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    expandView.setVisibility(View.GONE);
                    listener.onAnimationEnd();
                }
            });
            mAnimator.start();
        } else {
            // Without animation, the view is hidden and the listener is notified at once.
            expandView.setVisibility(View.GONE);
            listener.onAnimationEnd();
        }
    }

    public interface ExpandableViewHolderListener {
        void onAnimationEnd();
    }
}
