/*
 * Builds an untitled dialog showing one medication's name above a list of its ingredients, each
 * formatted as name, space, strength and unit. When the medication has no ingredients, the list
 * shows a single placeholder line instead. Everything is inflated and filled in the constructor,
 * so callers only construct the dialog and call show.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Medication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.MedicationJSON;

import java.util.LinkedList;
import java.util.List;

public class MedicationIngredientDialog extends Dialog {
    public MedicationIngredientDialog(Context context, MedicationJSON medication) {
        super(context);
        
        View layout = View.inflate(context, R.layout.onboarding_dialog_ingredients, null);
        TextView title = (TextView)layout.findViewById(R.id.title);
        ListView ingredientListView = (ListView)layout.findViewById(R.id.ingredient_list);

        title.setText(medication.name);
        
        List<String> ingredientList = new LinkedList<String>();
        if(medication.medication_ingredients != null) {
            for(int i=0;i<medication.medication_ingredients.size();i++) {
                ingredientList.add(medication.medication_ingredients.get(i).name + " " + medication.medication_ingredients.get(i).strength + medication.medication_ingredients.get(i).strength_unit);
            }
        }

        // This covers both a null and an empty ingredient list, so the list view always has at
        // least one row.
        if(ingredientList.size() == 0) {
            ingredientList.add(context.getString(R.string.onboarding_no_ingredients_available));
        }
       
        ArrayAdapter<String> ingredientAdapter = new ArrayAdapter<String>(context, R.layout.onboarding_spinner_dropdown_item, ingredientList.toArray(new String[ingredientList.size()]));
        ingredientListView.setAdapter(ingredientAdapter);
        
        // The title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        
        setContentView(layout);
    }
}
