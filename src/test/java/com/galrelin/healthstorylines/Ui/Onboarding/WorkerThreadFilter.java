package com.galrelin.healthstorylines.Ui.Onboarding;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Filters on the filter's own worker thread, as Android does; Robolectric's own shadow filters on
 * the calling thread, where a filter that waits for the main thread can never finish.
 */
@Implements(Filter.class)
public class WorkerThreadFilter {
    @RealObject
    private Filter mRealFilter;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(FilterReflector.class, mRealFilter).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface FilterReflector {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
