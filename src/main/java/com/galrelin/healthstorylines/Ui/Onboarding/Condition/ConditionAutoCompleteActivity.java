/*
 * Supplies the autocomplete screen with condition suggestions. The delegate from getDelegate
 * fetches matches for a typed query through the inherited spice manager, then reports the results
 * or the failure back through the adapter's callback. It also binds each result's name into a
 * dropdown row. getEmptyText gives the message shown when no condition matches.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Condition;

import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.ConditionRequest;
import com.galrelin.healthstorylines.Ui.Onboarding.AutoCompleteActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.AutoCompleteAdapter;

import java.util.Arrays;

public class ConditionAutoCompleteActivity extends AutoCompleteActivity {

    @Override
    public AutoCompleteAdapter.Delegate getDelegate() {

        AutoCompleteAdapter.Delegate delegate = new AutoCompleteAdapter.Delegate() {
            @Override
            public void fetch(String query, final AutoCompleteAdapter.DataProviderCallback callback) {

                // The request runs asynchronously, and the listener below passes its outcome to
                // the adapter's callback.
                mSpiceManager.execute(new ConditionRequest(query), new RequestListener<ConditionJSON[]>() {

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onError();
                    }

                    @Override
                    public void onRequestSuccess(ConditionJSON[] resultsJSON) {
                        // Casting to Object[] makes asList return a fixed-size List<Object> view
                        // over the array rather than a List<ConditionJSON>.
                        callback.onData(Arrays.asList((Object[]) resultsJSON));
                    }
                });
            }


            @Override
            public void bind(View v, Object item) {
                // The casts require the root of onboarding_dropdown_list_item to be a TextView and
                // each bound item to be a ConditionJSON produced by fetch.
                TextView text = (TextView) v;
                ConditionJSON json = (ConditionJSON) item;
                text.setText(json.name);
            }

            @Override
            public int getViewResource() {
                return R.layout.onboarding_dropdown_list_item;
            }
        };
        return delegate;
    }

    @Override
    public String getEmptyText() {
        return getResources().getString(R.string.no_condition_found);
    }
}
