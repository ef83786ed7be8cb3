/*
 * Renders one intro page from the arguments set in newInstance: the header texts, a background
 * image kept at zero alpha behind a half-transparent blur overlay, and a feature preview image.
 * The activity calls animate when a page is selected, and onResume calls it once for the first
 * page. animate waits one second, then runs a blur animator on the overlay and slides the preview
 * in, but only while the preview is GONE. onDestroy detaches the image from the blur view and
 * drops both references.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Intro;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Onboarding.BlurringView;

public class IntroFragment extends Fragment {

    private BlurringView blurringView;
    private ImageView imageView;
    private static final String ARGS_HEADER = "ARGS_HEADER";
    private static final String ARGS_SUB_HEADER = "ARGS_SUB_HEADER";
    private static final String ARGS_IMAGE = "ARGS_IMAGE";
    private static final String ARGS_PREVIEW_IMAGE = "ARGS_PREVIEW_IMAGE";
    private static final String ARGS_COLOR = "ARGS_COLOR";
    private static final String ARGS_POSITION = "ARGS_POSITION";
    private static final String ARGS_TOTAL = "ARGS_TOTAL";
    private static final float HALF_TRANSPARENT = 0.5f;
    /**
     * Makes the first-page autoplay in onResume run only once for each fragment instance.
     */
    private boolean firstTimeHack = true;

    /**
     * Values go into the arguments bundle so that they are still available when the framework
     * re-creates the fragment.
     */
    public static IntroFragment newInstance(String header, String subHeader, final int imageRes, int previewImageRes, int color, final int position, final int total) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_HEADER, header);
        args.putString(ARGS_SUB_HEADER, subHeader);
        args.putInt(ARGS_IMAGE, imageRes);
        args.putInt(ARGS_PREVIEW_IMAGE, previewImageRes);
        args.putInt(ARGS_COLOR, color);
        args.putInt(ARGS_POSITION, position);
        args.putInt(ARGS_TOTAL, total);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the container passed in is not used.
        View view = View.inflate(getActivity(), R.layout.fragment_intro, null);
        setupData(view);
        setupPreview(view);
        return view;
    }

    private void setupData(View view) {
        final TextView header = (TextView) view.findViewById(R.id.header);
        final TextView subHeader = (TextView) view.findViewById(R.id.sub_header);

        header.setText(getArguments().getString(ARGS_HEADER));
        subHeader.setText(getArguments().getString(ARGS_SUB_HEADER));
        int color = getArguments().getInt(ARGS_COLOR);

        imageView = (ImageView) view.findViewById(R.id.background_image);
        imageView.setImageResource(getArguments().getInt(ARGS_IMAGE));
        // The image itself is invisible; the blurring view draws from it through setBlurredView.
        imageView.setAlpha(0f);

        blurringView = (BlurringView) view.findViewById(R.id.background_filter);
        blurringView.setAlpha(HALF_TRANSPARENT);
        blurringView.setBlurredView(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first page is never reported as selected, so animate it on its first resume
        if (getArguments().getInt(ARGS_POSITION) == 0 && firstTimeHack) {
            firstTimeHack = false; //AutoPlay once
            animate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bitmap and the blur source before dropping the fields, so neither view keeps
        // the image.
        imageView.setImageBitmap(null);
        blurringView.setBlurredView(null);
        imageView = null;
        blurringView = null;
    }

    public void animate() {
        // getView is null before onCreateView and after the view is destroyed; in those cases
        // nothing is animated.
        final View view = getView();

        if (view != null) {
            final View preview = view.findViewById(R.id.feature_preview);

            // Preview visibility serves as a played flag: once it is set to VISIBLE, later calls
            // do nothing.
            if (preview.getVisibility() == View.GONE) {
                final BlurringView blurringView = (BlurringView) view.findViewById(R.id.background_filter);
                // Sets a small starting radius before the delay, ahead of the blur animator.
                blurringView.setBlurRadius(0.1f);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 1000 ms delay can outlast the fragment's attachment; getActivity is
                        // then null and the animation is skipped.
                        if (getActivity() != null) {
                            Animator anim = AnimatorInflater.loadAnimator(getActivity(), R.animator.blur);
                            anim.setTarget(blurringView);
                            anim.start();

                            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

                            preview.startAnimation(slideUp);
                            preview.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000);
            }
        }
    }

    private void setupPreview(View view) {
        ImageView featurePreview = (ImageView) view.findViewById(R.id.feature_preview);
        // Loads the preview image from the arguments.
        featurePreview.setImageResource(getArguments().getInt(ARGS_PREVIEW_IMAGE));
    }
}
