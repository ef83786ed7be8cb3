/*
 * Binds one condition row of the onboarding list to its edit form and its summary. The selected
 * suggestion is kept in jsonObject. updateField sets it when an autocomplete result arrives,
 * updateEdit sets it when an existing item is reopened, and clearEdit clears it. createItem then
 * pairs it with the spinner's year to build a ConditionItem. updateSummary renders a saved item as
 * its name plus a formatted diagnosed-in line.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Condition;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;
import com.galrelin.healthstorylines.Ui.Onboarding.OnboardingItemView;

public class ConditionItemView extends OnboardingItemView<ConditionItem> {

    private ConditionJSON jsonObject;

    public ConditionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ConditionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ConditionItemView(Context context) {
        super(context);
    }

    @Override
    public void clearEdit() {
        TextView conditionField = (TextView) findViewById(R.id.input_text_field);
        conditionField.clearFocus();
        conditionField.setText("");
        jsonObject = null;
        Spinner yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        SpinnerAdapter dataAdapter = yearSpinner.getAdapter();
        // Resets to the last spinner entry, the same default the fragment selects when it sets up
        // the spinner.
        yearSpinner.setSelection(dataAdapter.getCount() - 1);
    }

    @Override
    public void updateEdit(ConditionItem item) {
        TextView conditionField = (TextView) findViewById(R.id.input_text_field);
        Spinner yearSpinner = (Spinner) findViewById(R.id.year_spinner);

        jsonObject = item.getConditionJSON();
        conditionField.setText(item.getName());
        // The position is the year minus 1900, so the year list is taken to start at 1900 with one
        // entry per year; for example, 1995 selects position 95.
        yearSpinner.setSelection(item.yearDiagnosed - 1900);
    }

    @Override
    public void updateSummary(ConditionItem item) {
        TextView conditionName = (TextView) findViewById(R.id.condition_name);
        TextView conditionDate = (TextView) findViewById(R.id.condition_date);
        conditionName.setText(item.getName());
        String diagnosedYearString = getResources().getString(R.string.diagnosed_in);
        // The diagnosed_in string is used as a format pattern and receives the year as text.
        conditionDate.setText(String.format(diagnosedYearString, String.valueOf(item.yearDiagnosed)));
    }

    @Override
    public ConditionItem createItem() {
        TextView inputField = (TextView) findViewById(R.id.input_text_field);
        Spinner yearSpinner = (Spinner) findViewById(R.id.year_spinner);
        String condition = inputField.getText().toString();
        String yearStr = (String) yearSpinner.getSelectedItem();
        // Spinner entries are strings, so the selection is parsed back to a number.
        Integer date = Integer.valueOf(yearStr);
        // The item is built from jsonObject and the year only; the typed text is not stored, so
        // without a picked suggestion the item's name comes back empty.
        ConditionItem out = new ConditionItem(jsonObject, date);
        return out;
    }

    @Override
    public void updateField(Object result) {
        jsonObject = (ConditionJSON) result;
        TextView conditionField = (TextView) findViewById(R.id.input_text_field);
        // A null result clears both the stored suggestion and the visible text, so the field shows
        // only a name that createItem would keep.
        if (jsonObject != null ) {
            conditionField.setText(jsonObject.name);
        } else {
            conditionField.setText("");
        }
    }
}
