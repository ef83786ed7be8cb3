/*
 * Square thumb that shows the current user's profile picture, inflated into itself and sized to
 * fill its parent. The picture is chosen once, in init, from the application's current session.
 * onMeasure forces a square size derived from the measure specs.
 */
package com.galrelin.healthstorylines.Ui.Cards.Progress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.User;
import com.galrelin.healthstorylines.Ui.Menu.CircleNetworkImageView;

public class ProgressBarThumb extends LinearLayout {

    private CircleNetworkImageView mProfileImage;

    public ProgressBarThumb(Context context) {
        super(context);
        init();
    }

    public ProgressBarThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.progress_bar_thumb_layout, this, true);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        mProfileImage = (CircleNetworkImageView)findViewById(R.id.profileImage);
        updateDisplayPic();
    }

    private void updateDisplayPic(){
        AndroidApplication application = ((AndroidApplication) getContext().getApplicationContext());
        HSSession hsSession = application.getCurrentSession();
        // The default image is set first, so it stays in place when there is no session, no user
        // or no image id.
        mProfileImage.setDefaultImageResId(R.drawable.progress_bar_profile);
        if(hsSession != null && hsSession.getUser() != null){
            User user = hsSession.getUser();
            // The URL is built by inserting the user's image id into the PROFILE_IMAGE_URL format,
            // and it is loaded only when that id is nonzero.
            String url = String.format(AndroidApplication.getInstance().HS_API_URLS.PROFILE_IMAGE_URL, user.getImage_id());
            if(user != null && user.getImage_id() != 0) {
                mProfileImage.setImageUrl(url, application.getImageLoader());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthDesc = MeasureSpec.getMode(widthMeasureSpec);
        int heightDesc = MeasureSpec.getMode(heightMeasureSpec);

        int measuredSize = 0;

        // With both dimensions unspecified, the size is the default_size dimension. With both
        // constrained, the smaller size is used, e.g. EXACTLY 100 and AT_MOST 60 give 60. With
        // exactly one constrained, the larger size is used, e.g. EXACTLY 100 and UNSPECIFIED 0
        // give 100.
        if(widthDesc == MeasureSpec.UNSPECIFIED && heightDesc == MeasureSpec.UNSPECIFIED){
            measuredSize = getContext().getResources().getDimensionPixelSize(R.dimen.default_size);
        } else if(
                (widthDesc != MeasureSpec.UNSPECIFIED && heightDesc != MeasureSpec.UNSPECIFIED)
                        || (widthDesc == MeasureSpec.UNSPECIFIED && heightDesc == MeasureSpec.UNSPECIFIED)){
            if(width > height){
                measuredSize = height;
            } else {
                measuredSize = width;
            }
        } else {
            if(width > height){
                measuredSize = width;
            } else {
                measuredSize = height;
            }
        }


        // super.onMeasure has already measured the children with the original specs; only this
        // view's own size is overridden here, to a square.
        setMeasuredDimension(measuredSize, measuredSize);
    }
}
