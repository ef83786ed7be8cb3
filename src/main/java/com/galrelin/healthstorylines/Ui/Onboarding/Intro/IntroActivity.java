/*
 * Runs a full-screen intro carousel, with one page per entry of the header string array, and then
 * hands off to onboarding or the main screen. onCreate builds one IntroFragment per header, a row
 * of indicator views and a Handler-driven auto-advance runnable. A page-change listener blends
 * background colors while scrolling, starts the selected fragment's animation, logs an analytics
 * event and restarts the auto-advance timer. onPause cancels the pending swipe and onResume posts
 * it again. Creating the activity writes a shared-preferences flag, after which shouldShow returns
 * false.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Intro;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReport;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReportFragmentActivity;
import com.galrelin.healthstorylines.Ui.Analytics.HSABTesting;
import com.galrelin.healthstorylines.Ui.Analytics.HSFlurrySessions;
import com.galrelin.healthstorylines.Ui.Onboarding.CustomTextView;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AnalyticsReportFragmentActivity {

    /**
     * Alpha for indicators of pages not yet reached, and the base from which scrolling fades the
     * next indicator up to full.
     */
    private static final float HALF_TRANSPARENT = 0.5f;
    /**
     * Holds one indicator view per page, in page order; setupIndicators must fill it before
     * updateIndicators or onPageScrolled index into it.
     */
    private List<View> indicators = new ArrayList<>();
    private Handler autoSwipe = new Handler();
    /**
     * Tracks the last selected page so the auto-swipe runnable knows where to advance from.
     */
    private int currentPage = 0;
    /**
     * Stays null until onCreate builds it, which is why onResume checks it before posting.
     */
    private Runnable autoSwipeRun = null;
    /**
     * Public so other code can open the same preferences file by name.
     */
    public static final String INTRO_SHARED_PREFS = "INTRO_SHARED_PREFS";
    private static final String PREFS_INTRO_SHOWN = "PREFS_INTRO_SHOWN";
    private AnalyticsReport mReport;
    private ViewPager viewPager;
    private FragmentPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);

        mReport = AnalyticsReport.getInstance(this);
        mReport.setBackButtonEventTag(getString(R.string.analytics_intro_back_button));

        // These arrays are all indexed by page position, and the page count is headers.length, so
        // each array needs at least that many entries or getItem and getPageName fail with an
        // index error.
        final int[] colors = getResources().getIntArray(R.array.intro_colors);
        final TypedArray images = getResources().obtainTypedArray(R.array.intro_images);
        final TypedArray previews = getResources().obtainTypedArray(R.array.intro_previews);
        final String headers[] =  getResources().getStringArray(R.array.intro_headers);
        final String subHeaders[] = getResources().getStringArray(R.array.intro_subheaders);

        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        setupIndicators(headers.length);
        // Only the first indicator starts at full alpha.
        updateIndicators(0);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        //Num fragments is known, don't kill
        viewPager.setOffscreenPageLimit(headers.length);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return headers.length;
            }

            @Override
            public Fragment getItem(int position) {
                // getResourceId returns -1 when an entry is not a resource reference.
                return IntroFragment.newInstance(headers[position], subHeaders[position], images.getResourceId(position, -1), previews.getResourceId(position, -1), colors[position], position, getCount());
            }
        };
        viewPager.setAdapter(adapter);

        // Advances one page and wraps from the last to the first: with 4 headers, page 3 goes to
        // 0. setCurrentItem fires onPageSelected, which posts this runnable again, so the carousel
        // keeps cycling.
        autoSwipeRun = new Runnable() {
            @Override
            public void run() {
                if(currentPage == headers.length - 1) {
                    currentPage = 0;
                } else {
                    currentPage ++;
                }
                viewPager.setCurrentItem(currentPage, true);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging from page position toward the next one, the background color is
                // interpolated by positionOffset. For example, an offset of 0.5 gives the midpoint
                // color and sets the next indicator's alpha to 0.5 + 0.5 × 0.5 = 0.75. The last
                // page has no next color, so its own color is used.
                if (position < (adapter.getCount() - 1) && position < (colors.length - 1)) {
                    viewPager.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset, colors[position], colors[position + 1]));

                    indicators.get(position + 1).setAlpha(HALF_TRANSPARENT + positionOffset * HALF_TRANSPARENT);
                } else {
                    viewPager.setBackgroundColor(colors[colors.length - 1]);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager id
                // and position; the lookup yields null if that page's fragment has not been
                // created.
                final IntroFragment fragment = (IntroFragment) getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
                if (fragment != null) {
                    fragment.animate();
                }

                trackPage(position);

                currentPage = position;

                // Clearing every pending swipe before posting a new one makes a manual swipe
                // restart the countdown.
                autoSwipe.removeCallbacksAndMessages(null);
                autoSwipe.postDelayed(autoSwipeRun, getResources().getInteger(R.integer.onboarding_autoswipe_time));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        CustomTextView signup = (CustomTextView) findViewById(R.id.signup);
        // Both button labels come from the HSABTesting values rather than fixed strings.
        signup.setText(HSABTesting.introSignUp.get());
        CustomTextView alreadyHaveAccount = (CustomTextView) findViewById(R.id.already_have_account);
        alreadyHaveAccount.setText(HSABTesting.introSignIn.get());

        alreadyHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path skips onboarding and goes straight to MainActivity.
                trackEvent(getString(R.string.analytics_intro_already_have_account));
                startMainActivity();
            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(getString(R.string.analytics_intro_get_started));
                done();
            }
        });

        // Starts the first countdown, because onPageSelected is not called for the initial page.
        autoSwipe.postDelayed(autoSwipeRun, getResources().getInteger(R.integer.onboarding_autoswipe_time));

        // The first page is logged here for the same reason.
        trackPage(0);

        SharedPreferences prefsFile = getSharedPreferences(INTRO_SHARED_PREFS, Context.MODE_PRIVATE);
        // commit writes synchronously, and the flag is set as soon as the intro is created, not
        // when the user leaves it.
        prefsFile.edit().putBoolean(PREFS_INTRO_SHOWN, true).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopSession in onStop.
        HSFlurrySessions.startSession(this);
    }

    @Override
    public void onStop() {
        HSFlurrySessions.stopSession(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoSwipeRun != null) {
            autoSwipe.postDelayed(autoSwipeRun, getResources().getInteger(R.integer.onboarding_autoswipe_time));
        }
    }

    @Override
    public void onPause() {
        // Stops the carousel from advancing while the activity is paused; onResume posts the
        // runnable again.
        autoSwipe.removeCallbacksAndMessages(null);
        super.onPause();
    }

    public void trackPage(int position) {
        // The string is a format pattern whose placeholder receives the page name.
        String page = getString(R.string.analytics_intro_page);
        String event = String.format(page, getPageName(position));
        trackEvent(event);
    }

    public void trackEvent(String event) {
        mReport.logEvent(event);
    }

    protected String getPageName(int position) {
        String page_names[] = getResources().getStringArray(R.array.intro_page_names);
        // intro_page_names needs an entry for every page position.
        return page_names[position];
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only from the first page; on any other page it reports a back
        // event and steps one page back.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mReport.reportBack();
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    public void done() {
        // Flushes the analytics report before this activity finishes.
        mReport.flush();
        Intent intent = new Intent(IntroActivity.this, OnboardingActivity.class);
        // The same flags and finish() are used when leaving for MainActivity, so this activity
        // does not stay on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true until an IntroActivity has been created and has written the flag.
     */
    public static boolean shouldShow(Context context) {
        SharedPreferences prefsFile = context.getSharedPreferences(INTRO_SHARED_PREFS, Context.MODE_PRIVATE);
        return !prefsFile.getBoolean(PREFS_INTRO_SHOWN, false);
    }

    protected void startMainActivity() {
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Inflates one indicator layout per page into the container and records it in order.
     */
    private void setupIndicators(int length) {
        final LinearLayout indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
        for (int i = 0; i < length; i++) {
            View indicator = View.inflate(this, R.layout.intro_indicator, null);
            indicatorContainer.addView(indicator);
            indicators.add(indicator);
        }
    }

    /**
     * Sets indicators at or before position to full alpha and the rest to half: position 1 with 4
     * pages gives 1, 1, 0.5, 0.5.
     */
    private void updateIndicators(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setAlpha(i <= position ? 1f : HALF_TRANSPARENT);
        }
    }
}
