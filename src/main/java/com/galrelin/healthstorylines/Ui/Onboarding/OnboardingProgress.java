/*
 * Two-part progress bar whose current_progress image and remaining view split a LinearLayout by
 * weight. setProgress re-weights them and picks the image for current_progress. If either child is
 * missing it does nothing.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galrelin.healthstorylines.R;

public class OnboardingProgress extends RelativeLayout {
    public OnboardingProgress(Context context) {
        super(context);
    }

    public OnboardingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int percentage) {
        View remaining = findViewById(R.id.progress_remaining);
        ImageView current = (ImageView) findViewById(R.id.current_progress);
        if (remaining != null && current != null) {
            LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) current.getLayoutParams();
            LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) remaining.getLayoutParams();

            // Current gets weight 100 - percentage and remaining gets percentage; for example, 30
            // gives 70 and 30. At 0, current takes all the space (weight 1 against 0) and its
            // image is not changed. At 100, current gets weight 0 with the full-progress image.
            if (percentage == 0) {
                cParams.weight = 1;
                rParams.weight = 0;
            } else if (percentage == 100) {
                cParams.weight = 100 - percentage;
                rParams.weight = percentage;
                current.setImageResource(R.drawable.cardfullprogress);
            } else {
                cParams.weight = 100 - percentage;
                rParams.weight = percentage;
                current.setImageResource(R.drawable.card_progress);
            }
        }
    }
}
