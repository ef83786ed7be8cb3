/*
 * Turns asynchronous lookup results into ListView rows and caches them per query. Each getFilter
 * call stamps a fresh timestamp. The returned Filter's performFiltering runs off the UI thread and
 * answers either from an LRU cache of up to 25 query strings or by calling the delegate's fetch
 * and blocking on a latch until the callback arrives. publishResults applies the results only if
 * no newer getFilter call has happened since. It then replaces the items, records the constraint
 * and notifies observers of a change or an invalidation. The delegate inflates and binds row
 * views.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;

public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

  private static final int MAX_CACHE_ENTRIES = 25;
  private final Context context;
  /**
   * Rewritten by every getFilter call; a filter compares it with its own captured copy to drop
   * results that a newer query has superseded.
   */
  private long timeStamp;

  private Delegate delegate;
  private final LruCache<String, List<Object>> cache = new LruCache<String, List<Object>>(MAX_CACHE_ENTRIES);
  private List<Object> items = new ArrayList<Object>();
  /**
   * Constraint of the most recently published results; it starts empty and the activity compares
   * it with the field text.
   */
  private String currentConstraint = "";

  public AutoCompleteAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int index) {
    return items.get(index);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View v = convertView;
    if (v == null) {
      // Rows are recycled when convertView is given, so the delegate's bind must fully reset every
      // view it touches.
      v = View.inflate(context, delegate.getViewResource(), null);
    }
    delegate.bind(v, getItem(position));

    return v;
  }

  public Serializable getObject(int index) {
    // Items must be Serializable for this cast; the activity returns the result through an Intent
    // extra.
    return (Serializable) items.get(index);
  }

  @Override
  public android.widget.Filter getFilter() {
    // Each call supersedes any filter obtained earlier, because only the newest stamp passes the
    // check in publishResults.
    timeStamp = System.currentTimeMillis();
    final long queryTimestamp = timeStamp;
    Filter myFilter = new Filter() {

      protected FilterResults performFiltering(CharSequence constraint) {
        final List<Object> returnItems = new ArrayList<Object>();
        FilterResults filterResults = new FilterResults();
        // A null or empty constraint skips the lookup and leaves values null with count 0, so
        // publishResults installs an empty list and invalidates.
        if (!StringUtils.isEmpty(constraint)) {
          // The latch turns the delegate's callback into a blocking result on the filter's worker
          // thread.
          final CountDownLatch latch = new CountDownLatch(1);
          final String queryTerm = constraint.toString();
          List<Object> terms = cache.get(queryTerm);
          if(terms != null) {
            returnItems.clear();
            returnItems.addAll(terms);
          } else {

            // Without a delegate nothing is fetched and the result is an empty list with count 0.
            if(delegate != null) {
              delegate.fetch(queryTerm, new DataProviderCallback() {
                @Override
                public void onData(List<Object> data) {
                  returnItems.clear();
                  returnItems.addAll(data);
                  // Only successful fetches are cached; an error is not cached, so the same query
                  // is fetched again next time.
                  cache.put(queryTerm, data);
                  latch.countDown();
                }

                @Override
                public void onError() {
                  returnItems.clear();
                  latch.countDown();
                }
              });

              try {
                // Waits on the filter's worker thread, not the UI thread, until onData or onError
                // counts the latch down.
                latch.await();
              } catch (InterruptedException e) {
                // An interrupted wait yields an empty result.
                returnItems.clear();
              }
            }
          }
          filterResults.values = returnItems;
          filterResults.count = returnItems.size();
        }
        return filterResults;
      }

      @SuppressWarnings("unchecked")
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Example: "as" is filtered at stamp 100, then "ast" at 130; when results for "as" arrive,
        // timeStamp is 130, which is not 100, so they are dropped.
        if (timeStamp == queryTimestamp) {
          currentConstraint = constraint.toString();
          items = results.values != null ? (List<Object>) results.values : new LinkedList<Object>();
          // Non-empty results fire onChanged and empty ones fire onInvalidated; the activity's
          // observer handles both the same way.
          if (results != null && results.count > 0) {
            notifyDataSetChanged();
          } else {
            notifyDataSetInvalidated();
          }
        }
      }
    };
    return myFilter;
  }

  public boolean isCacheHit(String constraint) {
    // LruCache.get also marks the entry as recently used, so checking protects the entry from
    // eviction.
    return cache.get(constraint) != null;
  }

  public String getCurrentConstraint() {
    return currentConstraint;
  }

  /**
   * Supplies the row layout, binds an item to a row, and fetches suggestions for a query,
   * reporting back through the callback.
   */
  public interface Delegate {
    int getViewResource();
    void bind(View view, Object thing);
    void fetch(String query, DataProviderCallback callback);

  }

  public interface DataProviderCallback {
    void onData(List<Object> data);
    void onError();
  }


  /**
   * Must be set before rows are drawn or filtering runs; getView dereferences it directly.
   */
  public void setDelegate(Delegate delegate) {
    this.delegate = delegate;
  }
}
