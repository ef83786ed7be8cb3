/*
 * Combines a ProgressBar, a percentage label and an arrow inflated from progress_indicator_view.
 * setProgress adds the bonus to the progress and caps what the bar receives at 100, while the
 * label shows the full sum. The label is colored through CardsHelper, bolded above 100 and pulsed
 * when the sum changes. The first layout pass refreshes the label without animation, and
 * setArrowUp rotates the arrow over 500 ms.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Animation.AnimationHelper;
import com.galrelin.healthstorylines.Ui.Cards.CardsHelper;

public class ProgressIndicator extends LinearLayout {

    private TextView mProgressText;
    private int mProgress = 0;
    private ProgressBar mProgressBar;
    private View mArrow;
    private boolean onFirstPass = true;

    public ProgressIndicator(Context context) {
        super(context);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.progress_indicator_view, this, true);

        mArrow = findViewById(R.id.arrow);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressText = (TextView)findViewById(R.id.progressText);


        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        // Lets children draw beyond their own bounds inside this view, so the scaled label is not
        // cut off.
        this.setClipChildren(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Shows the current sum, 0 unless setProgress ran earlier, without the pulse animation.
        if(onFirstPass){
            onFirstPass = false;
            updateProgress(mProgress, false);
        }

    }

    public void setProgress(int progress, int bounusProgress){
        // An unchanged sum returns early, so nothing re-animates. For example, 80 + 30 stores 110,
        // the bar gets 100, and the label shows 110 in bold.
        if((progress+bounusProgress) != mProgress) {

            mProgress = progress + bounusProgress;

            if(mProgress>100){
                mProgressBar.setProgress(100);
            } else {
                mProgressBar.setProgress(mProgress);
            }
            updateProgress(mProgress, true);
        }
    }

    private void updateProgress(int progress, boolean animate){

        // The label color is derived from the progress measured against a maximum of 100.
        int color = CardsHelper.getColor(progress, 100, false, getContext());
        mProgressText.setTextColor(color);
        mProgressText.setText(String.format(getResources().getString(R.string.percentage_format),
                String.valueOf(progress)));

        if(progress>100){
            mProgressText.setTypeface(null, Typeface.BOLD);
        } else {
            mProgressText.setTypeface(null, Typeface.NORMAL);
        }

        if(animate) {
            //scaling text animation
            AnimatorSet animatorSet = new AnimatorSet();

            // Y runs 4 times at 200 ms (about 800 ms) and X runs 6 times at 100 ms (about 600 ms).
            // Both start together and both end after an even number of reversing runs, so the text
            // returns to scale 1.
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mProgressText,
                    View.SCALE_Y, 1f,1.1f);
            scaleYAnim.setDuration(200);
            scaleYAnim.setInterpolator(new OvershootInterpolator(5f));
            scaleYAnim.setRepeatCount(3);
            scaleYAnim.setRepeatMode(ObjectAnimator.REVERSE);


            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mProgressText,
                    View.SCALE_X, 1f,1.1f);
            scaleXAnim.setDuration(100);
            scaleXAnim.setInterpolator(new OvershootInterpolator(5f));
            scaleXAnim.setRepeatCount(5);
            scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);

            animatorSet.play(scaleYAnim).with(scaleXAnim);
            animatorSet.start();
        }
    }

    public void setArrowUp(boolean shouldBeUp){

        // shouldBeUp selects the rotation direction; the animator comes from AnimationHelper and
        // runs for 500 ms.
        Animator animator = AnimationHelper.getRotateAnimator(mArrow, shouldBeUp, 500);
        animator.start();

    }
}
