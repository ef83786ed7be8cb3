/*
 * Hosts a ViewPager of StorylinesPagerAdapter pages, with page 99 as the most recent. Both this
 * fragment and the adapter listen for page changes, and both are removed and released in
 * onDestroyView. The first resume jumps to the last page. Page selections after that are logged as
 * analytics events carrying the number of days shown per page. onStart and onStop open and close
 * the timed analytics event.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Analytics.AnalyticsReportFragment;
import com.galrelin.healthstorylines.Ui.CalendarEntryFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class StorylinesFragment extends AnalyticsReportFragment implements
        ViewPager.OnPageChangeListener {

    /**
     * Page indexes run 0 to 99, and the literals 99 and 100 below match this count.
     */
    public static final int NUM_PAGES = 100;

    private ViewPager mPager;
    private StorylinesPagerAdapter mStorylinesPagerAdapter;

    /**
     * Set only after the first jump to page 99, so that jump is not logged and later resumes keep
     * the current page.
     */
    private boolean mResumed = false;

    private int mDaysInAPage = 5;

    private JSONObject mEventProps = new JSONObject();

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The days per page come from the calendar column count and are sent with every page
        // event.
        mDaysInAPage = CalendarEntryFragment.calculateNumberOfColumns(getActivity());

        mReport.setBackButtonEventTag(getString(R.string.analytics_storylines_back_button));

        try {
            mEventProps.put(getString(R.string.analytics_storylines_extra_num_days), mDaysInAPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storylines, container, false);

        Bundle arguments = getArguments();
        FragmentManager fragmentManager = getChildFragmentManager();
        mStorylinesPagerAdapter = new StorylinesPagerAdapter(fragmentManager, arguments);
        mPager = (ViewPager) view.findViewById(R.id.storyline_activity_pager);
        mPager.setAdapter(mStorylinesPagerAdapter);
        mPager.addOnPageChangeListener(this);
        mPager.addOnPageChangeListener(mStorylinesPagerAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPager.removeOnPageChangeListener(this);
        mPager.removeOnPageChangeListener(mStorylinesPagerAdapter);
        mPager = null;
        mStorylinesPagerAdapter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mReport.logNewFragmentEvent(getString(R.string.analytics_storylines_start));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mResumed) {
            mPager.setCurrentItem(99);
        }
        mResumed = true;
    }

    @Override
    public void onStop() {
        mReport.endCurrentTimedEvent(getString(R.string.analytics_storylines_end));
        super.onStop();
    }

    public void goToPage(int page) {
        // Out-of-range pages are ignored.
        if (page <= 99 && page >= 0) {
            mPager.setCurrentItem(page, true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (mResumed) {
            // For example, position 99 gives 0 days ago and position 95 gives 4.
            int currentDaysAgo = 100 - position - 1; //because NUM_PAGES-1 is last day
            mReport.logEvent(String.format(getString(R.string.analytics_storylines_page),
                    String.valueOf(currentDaysAgo)), mEventProps);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
