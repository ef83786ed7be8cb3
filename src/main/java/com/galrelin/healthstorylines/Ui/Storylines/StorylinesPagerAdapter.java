package com.galrelin.healthstorylines.Ui.Storylines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/*
    Manages the Pager Adapter and coordination of scroll position between the pages.
 */
public class StorylinesPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener, OnPageAdapterScrollPositionSyncListener {

    // All the active  Storylines Fragments to sync scroll position and listeners
    private final Map<Integer, FiveDaysStorylinesFragment> mActiveFragments = new HashMap<>();

    // variables to hold current position so that when the page is scrolled, fragment can be scrolled
    private int mCurrentScrollPosition;
    private int mCurrentOffset;

    private final Bundle mBundle;

    public StorylinesPagerAdapter(
            final FragmentManager fragmentManager, final Bundle bundle) {
        super(fragmentManager);
        mBundle = bundle;
    }

    @Override
    public int getCount() {
        // The page count is fixed. Pages are addressed only by position 0 to 99, which each
        // fragment receives as ARGS_PAGE_NUMBER.
        return 100; // set number of pages to be 100
    }

    /**
     * Show the FiveDayStorylineFragment at position
     */
    @Override
    public Fragment getItem(int position) {
        FiveDaysStorylinesFragment fragment =  new FiveDaysStorylinesFragment();
        // Each page gets its own copy of the shared arguments, so adding the page number never
        // changes mBundle or another page's arguments.
        Bundle bundle = getBundle();
        bundle.putInt("ARGS_PAGE_NUMBER", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Save all the initiated fragments in a map based on position
    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Get the fragment, call super first to make sure the fragment was not already instantiated
        final FiveDaysStorylinesFragment fragment =
                (FiveDaysStorylinesFragment) super.instantiateItem(container, position);

        // we want only one fragment to call the OnScroll Position Sync
        if (mActiveFragments.isEmpty()) {
            // Only one fragment at a time reports scrolling, and the others only follow. The first
            // fragment created takes this role until onPageSelected reassigns it.
            fragment.setOnPageAdapterScrollPositionSyncListener(this);
        }

        // Kept by position so that destroyItem can drop it and scroll syncing reaches only live
        // pages.
        mActiveFragments.put(position, fragment);

        // set the scroll position on the fragment
        fragment.scrollToPosition(mCurrentScrollPosition, mCurrentOffset);

        return fragment;
    }


    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        super.destroyItem(container, position, object);
        // Once removed, later scroll syncs never touch the destroyed fragment.
        mActiveFragments.remove(position); // remove the fragment from the active fragment list
    }

    private Bundle getBundle() {
        // Returns a copy rather than mBundle itself, so per-page keys stay out of the shared
        // arguments.
        return mBundle == null ? new Bundle() : new Bundle(mBundle);
    }

    @Override
    public void onPageScrolled(
            final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    // update the fragment to have the scroll position listener
    @Override
    public void onPageSelected(final int position) {
        // Gives the reporting role to the selected page and takes it from every other live page,
        // so the visible page drives the rest.
        for (int pagerPosition : mActiveFragments.keySet()) {
            final FiveDaysStorylinesFragment fragment = mActiveFragments.get(pagerPosition);
            if (pagerPosition == position) {
                fragment.setOnPageAdapterScrollPositionSyncListener(this);
            } else {
                fragment.setOnPageAdapterScrollPositionSyncListener(null);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    // Scroll all Fragments to the scroll position
    @Override
    public void onScrollPositionChange(
            final FiveDaysStorylinesFragment currentFiveDaysStorylinesFragment,
            final int scrollPosition, final int positionOffset) {

        // update current values
        mCurrentScrollPosition = scrollPosition;
        // Stored before syncing so that pages instantiated later start at this same position and
        // offset.
        mCurrentOffset = positionOffset;

        for (int pagerPosition : mActiveFragments.keySet()) {
            final FiveDaysStorylinesFragment fiveDaysStorylinesFragment =
                    mActiveFragments.get(pagerPosition);

            // Sync scroll positions among all attached fragments
            if (fiveDaysStorylinesFragment != currentFiveDaysStorylinesFragment) {
                // The sending fragment is skipped because it is already at this position.
                fiveDaysStorylinesFragment.scrollToPosition(scrollPosition, positionOffset);
            }
        }
    }

}
