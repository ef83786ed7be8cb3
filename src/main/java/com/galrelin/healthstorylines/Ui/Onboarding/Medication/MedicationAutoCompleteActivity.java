/*
 * Supplies the medication-specific parts of the shared autocomplete screen: a delegate that
 * searches medications matching the typed query through a RoboSpice request, binds each result
 * into a row showing its name and up to two ingredient lines, and names that row's layout, plus
 * the message for a search with no matches. The adapter calls fetch with the query and gets
 * results or an error back through its callback. It then hands each returned object to bind, which
 * expects the MedicationJSON objects that fetch produced.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationIngredientJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;
import com.galrelin.healthstorylines.Sync.Notification.Robospice.MedicationRequest;
import com.galrelin.healthstorylines.Ui.Onboarding.AutoCompleteActivity;
import com.galrelin.healthstorylines.Ui.Onboarding.AutoCompleteAdapter;

import java.util.Arrays;

public class MedicationAutoCompleteActivity extends AutoCompleteActivity {

    @Override
    public AutoCompleteAdapter.Delegate getDelegate() {
        return new AutoCompleteAdapter.Delegate() {
            @Override
            public void fetch(String query, final AutoCompleteAdapter.DataProviderCallback callback) {
                // The request runs through the spice manager inherited from the base activity.
                // Exactly one of the two listener methods reports back, and each forwards straight
                // to the adapter's callback.
                mSpiceManager.execute(new MedicationRequest(query), new RequestListener<MedicationJSON[]>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        callback.onError();
                    }

                    @Override
                    public void onRequestSuccess(MedicationJSON[] medications) {
                        // Casting to Object[] makes asList return a List<Object> whose elements
                        // are the individual medications, backed by the returned array, rather
                        // than a list holding the array itself.
                        callback.onData(Arrays.asList((Object[]) medications));
                    }
                });
            }

            @Override
            public void bind(View view, Object object) {
                ViewGroup viewGroup = (ViewGroup) view;
                TextView tv = (TextView)viewGroup.findViewById(R.id.title);
                TextView ingredient1TextView = (TextView)viewGroup.findViewById(R.id.ingredient1);
                TextView ingredient2TextView = (TextView)viewGroup.findViewById(R.id.ingredient2);
                // The cast assumes every object reaching bind came from fetch above; anything else
                // throws ClassCastException.
                MedicationJSON medication = (MedicationJSON)object;
                tv.setText(medication.name);
                // With no ingredient list both ingredient lines are hidden. Otherwise only the
                // first two ingredients can appear, and any further ones are left out of the row.
                if(medication.medication_ingredients == null) {
                    ingredient1TextView.setVisibility(View.GONE);
                    ingredient2TextView.setVisibility(View.GONE);
                } else {
                    MedicationIngredientJSON ingredient1 = null;
                    MedicationIngredientJSON ingredient2 = null;

                    // Example: a one-element list fills ingredient1 and leaves ingredient2 null,
                    // so only the second line is hidden.
                    if(medication.medication_ingredients.size() > 0) {
                        ingredient1 = medication.medication_ingredients.get(0);
                    }

                    if(medication.medication_ingredients.size() > 1) {
                        ingredient2 = medication.medication_ingredients.get(1);
                    }
                    if (ingredient1 == null) {
                        ingredient1TextView.setVisibility(View.GONE);
                    } else {
                        // Name and strength are separated by a space, but strength and unit are
                        // joined directly, so a strength of 500 with unit "mg" reads "500mg".
                        ingredient1TextView.setText(ingredient1.name + " " + ingredient1.strength + ingredient1.strength_unit);
                    }
                    if (ingredient2 == null) {
                        ingredient2TextView.setVisibility(View.GONE);
                    } else {
                        ingredient2TextView.setText(ingredient2.name + " " + ingredient2.strength + ingredient2.strength_unit);
                    }
                }
            }

            @Override
            public int getViewResource() {
                return R.layout.onboarding_dropdown_medication_list_item;
            }
        };
    }

    @Override
    public String getEmptyText() {
        // The no-results message comes from a string resource, so it follows the device locale.
        return getResources().getString(R.string.no_medication_found);
    }
}
