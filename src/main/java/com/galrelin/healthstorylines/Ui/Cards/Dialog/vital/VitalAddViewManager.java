/*
 * Sets up the add/edit form for one vital reading and turns the typed input into a value in the
 * objective's storage unit. initialize binds the name, the unit picker and the close and save
 * buttons, then calls refreshUi once to show the starting unit. The unit the user picks is kept as
 * the tag of unitSelectionContainer, and both the picker and the save handler read it from there.
 * On save, getInputValue and getValue parse the fields, add inches when the unit is feet, convert
 * to the storage unit and pass the result with the content type to the listener.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.vital;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.HSAPIUnitTools;

import java.util.ArrayList;
import java.util.List;

public class VitalAddViewManager
{
    /**
     * The contentType is not used here; it is only passed back through saveButtonPressed so the
     * host can tell an add from an edit. selectedUnit must be non-null, because refreshUi reads
     * its display value right away.
     */
    public static void initialize( final View vitalAdd, final Objective objective, final HSAPIUnitTools
            .UNITS selectedUnit, final HSAPIUnitTools.UNITS storageUnit, final Context context,
                                   final VitalAddViewListener listener, final VitalDialog
            .VitalDialogContentType
                                           contentType)
    {
        // Null when the objective is not a vital or has no units string, which leaves the unit
        // label static below.
        final List<HSAPIUnitTools.UNITS> availableUnits = getAvailableUnits( objective, context );

        final View closeButton = vitalAdd.findViewById( R.id.dialog_add_daily_vitals_close_button );
        final EditText mainEditText = (EditText)vitalAdd.findViewById( R.id
                .dialog_add_daily_vitals_edit_text_main );
        final EditText inchesEditText = (EditText)vitalAdd.findViewById( R.id
                .dialog_add_daily_vitals_edit_text );
        final View saveButton = vitalAdd.findViewById( R.id.dialog_add_daily_vitals_save_button);

        final TextView name = (TextView)vitalAdd.findViewById( R.id.name );
        name.setText( objective.getDetail_name() );

        // unitTextView shows the current unit, and unitTextViewContainer is the tappable area
        // around it that opens and closes the picker.
        final TextView unitTextView = (TextView)vitalAdd.findViewById(R.id
                .dialog_add_daily_vitals_unit_main);

        final View unitSelectionContainer = vitalAdd.findViewById( R.id.unit_selection_container );
        final View unitTextViewContainer = vitalAdd.findViewById( R.id.unit_container );
        // The picker is only wired when there is a real choice: with zero or one parsed unit,
        // tapping the unit label does nothing.
        if( availableUnits != null && availableUnits.size() > 1 )
        {
            unitTextViewContainer.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    HSAPIUnitTools.UNITS unit = null;

                    if ( unitSelectionContainer.getTag()!= null || unitSelectionContainer.getTag()
                            instanceof HSAPIUnitTools.UNITS )
                    {
                        unit =  (HSAPIUnitTools.UNITS)unitSelectionContainer.getTag();
                    }

                    // The tag holds the last unit picked, so when the picker is reopened it
                    // highlights that unit instead of the starting selectedUnit.
                    showUnitSelection(unitTextViewContainer, unitSelectionContainer,
                            availableUnits, unit == null ? selectedUnit : unit, storageUnit,
                            context, new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view )
                                {
                                    if( view.getTag() != null && view.getTag() instanceof
                                            HSAPIUnitTools.UNITS )
                                    {
                                        HSAPIUnitTools.UNITS unitTag = (HSAPIUnitTools.UNITS) view
                                                .getTag();
                                        // The tag is set first so that a later save uses the new
                                        // unit. refreshUi then relabels the unit and shows or
                                        // hides the inches field.
                                        unitSelectionContainer.setTag(unitTag);
                                        refreshUi(vitalAdd, unitTextView, unitTag);
                                        // Passing nulls works because the picker is visible at
                                        // this point, so showUnitSelection takes its hide branch
                                        // and never reads the list or the units.
                                        showUnitSelection(unitTextViewContainer,
                                                unitSelectionContainer, null, null, null, context,
                                                null);
                                    }
                                }
                            });
                }
            });
        }
        else
        {
            // With no choice of units, the dropdown arrow is hidden and the background cleared so
            // the label does not look tappable.
            final View arrow = unitTextViewContainer.findViewById( R.id.arrow );
            arrow.setVisibility( View.GONE );

            final int backgroundColor = ContextCompat.getColor( context, android.R.color.transparent );
            unitTextViewContainer.setBackgroundColor( backgroundColor );
        }

        closeButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                final String eventType = context.getString(R.string.analytics_ms_vital_close);
                AndroidApplication.trackMixPanelEvent( eventType );

                listener.closeButtonPressed();
            }
        } );

        saveButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                HSAPIUnitTools.UNITS unit = null;

                if ( unitSelectionContainer.getTag()!= null || unitSelectionContainer.getTag()
                        instanceof HSAPIUnitTools.UNITS )
                {
                    unit =  (HSAPIUnitTools.UNITS)unitSelectionContainer.getTag();
                }

                // The value is only parsed when there is a listener to receive it. A value of -1
                // means the input was missing or invalid, and the listener decides what to do with
                // it.
                if( listener != null )
                {
                    double storedValue = getInputValue(mainEditText, inchesEditText,
                            unit == null ? selectedUnit : unit, storageUnit);

                    listener.saveButtonPressed( storedValue,
                            unit == null ? selectedUnit : unit, storageUnit, contentType );
                }
            }
        } );

        // This sets the first label and inches visibility. The tag is still unset at this point,
        // so selectedUnit is what the save handler falls back to.
        refreshUi(vitalAdd, unitTextView, selectedUnit);
    }

    /**
     * The comparison ignores case and returns false for null, so it matches FT's value in any
     * letter case.
     */
    private static boolean isInFeet(String unit)
    {
        final String feetString = HSAPIUnitTools.UNITS.FT.getValue();
        return unit != null && unit.equalsIgnoreCase( feetString );
    }

    /**
     * The objective's units string is split on commas and each piece is upper-cased and resolved
     * through UNITS.getUnit. Pieces that resolve to null are dropped, so a string "a,b" gives zero
     * to two units in their listed order. There is no trimming, so any spaces around commas stay
     * part of the piece that is looked up.
     */
    private static List<HSAPIUnitTools.UNITS> getAvailableUnits( Objective objective, Context
            context)
    {
        List<HSAPIUnitTools.UNITS> availableUnitList = null;
        final String vitalObjectiveType =
                context.getString(R.string.storylines_vital_objective);
        // The comparison is against a localized string resource, so the objective type must match
        // that resource text exactly.
        if(objective.getType().equals(vitalObjectiveType))
        {
            final String units = objective.getUnits();
            if (units != null && !units.isEmpty())
            {
                final String[] unitsArray = units.split(",");
                availableUnitList = new ArrayList<>();
                for (int i = 0; i < unitsArray.length; i++)
                {
                    final HSAPIUnitTools.UNITS unit = HSAPIUnitTools.UNITS.getUnit(unitsArray[i].toUpperCase());
                    if( unit != null )
                    {
                        availableUnitList.add(unit);
                    }
                }
            }
        }

        return availableUnitList;
    }

    /**
     * Toggles the picker: when it is hidden, this shows it and fills it with unit rows; otherwise
     * it hides it and clears the rows. The list and unit arguments are only read in the show
     * branch.
     */
    private static void showUnitSelection(View unitTextViewContainer, final View
            unitSelectionContainer, List<HSAPIUnitTools.UNITS> availableUnits,
                                    HSAPIUnitTools.UNITS selectedUnit,
                                    HSAPIUnitTools.UNITS storageUnit,
                                    Context context, View.OnClickListener clickListener)
    {
        final ViewGroup unitSelectionsContainer =
                (ViewGroup)unitSelectionContainer.findViewById( R.id.unit_selections_container );

        if( unitSelectionContainer.getVisibility() == View.GONE )
        {
            unitSelectionContainer.setVisibility( View.VISIBLE );
            // The selected state on the label container marks that the picker is open, and the
            // hide branch resets it.
            unitTextViewContainer.setSelected(true);

            // If there are fewer than two units or storageUnit is null, the picker is shown with
            // no rows in it.
            if (availableUnits.size() >= 2 && storageUnit!= null)
            {
                // The unit to highlight falls back to storageUnit when no selected unit is given.
                final HSAPIUnitTools.UNITS unitToCompare = selectedUnit == null ?
                        storageUnit : selectedUnit;

                final LayoutInflater layoutInflater = LayoutInflater.from( context );
                for( int i = 0; i < availableUnits.size(); i++ )
                {
                    final HSAPIUnitTools.UNITS unit = availableUnits.get( i );

                    final TextView unitSelector = (TextView)layoutInflater.inflate( R.layout
                            .vitals_dialog_unit_selection_text_view, unitSelectionsContainer, false);
                    unitSelector.setText( unit.getDisplayValue() );

                    // Each row carries its unit as its tag, which is how the shared click listener
                    // in initialize knows which unit was tapped.
                    unitSelector.setTag( unit );
                    unitSelector.setOnClickListener( clickListener );
                    // Enum constants are singletons, so reference equality is enough to find the
                    // row to highlight.
                    if( unit == unitToCompare )
                    {
                        unitSelector.setSelected( true );
                    }
                    unitSelectionsContainer.addView( unitSelector );

                    // Separators only go between rows, so n units produce n-1 separators.
                    if( i != availableUnits.size() - 1 )
                    {
                        final View separator = layoutInflater.inflate( R.layout
                                .vitals_dialog_unit_selection_separator, unitSelectionsContainer,
                                false);
                        unitSelectionsContainer.addView( separator );
                    }
                }
            }
        }
        else
        {
            unitSelectionContainer.setVisibility( View.GONE );

            // Rows are rebuilt from scratch each time the picker opens, so clearing them here
            // stops duplicates from piling up.
            unitSelectionsContainer.removeAllViews();
            unitTextViewContainer.setSelected( false );
        }
    }

    private static void refreshUi(View rootView, TextView unitTextView, HSAPIUnitTools.UNITS
            selectedUnit )
    {
        unitTextView.setText(selectedUnit.getDisplayValue());

        final View editTextContainer = rootView.findViewById(R.id
                .dialog_add_daily_vitals_edit_text_container);

        // Not every layout may contain the inches container, so the check keeps the view lookup
        // from failing.
        if(editTextContainer != null)
        {
            // The second field is only visible for feet, where it holds the inches part of a
            // feet-and-inches height.
            if (!isInFeet(selectedUnit.getValue()))
            {
                editTextContainer.setVisibility(View.GONE);
            }
            else
            {
                editTextContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // Returns the entered value converted to the storage unit, or -1 if it is missing or not positive
    private static double getInputValue(EditText mainEditText,
                                        EditText inchesEditText,
                                 HSAPIUnitTools.UNITS selectedUnit,
                                 HSAPIUnitTools.UNITS storageUnit )
    {
        final Editable mainEditable = mainEditText.getText();
        double newStoredValue;
        // A null editable counts as missing input and gives the -1 result without any parsing.
        if( mainEditable == null )
        {
            newStoredValue = -1;
        }
        else
        {
            final String mainValueString = mainEditable.toString();
            try
            {
                // getValue throws NumberFormatException on text that is not a number in either
                // field, and this method catches it.
                final double  value = getValue(mainValueString, inchesEditText,
                        selectedUnit );
                newStoredValue = HSAPIUnitTools.convertInDouble( selectedUnit.getValue(),
                        storageUnit.getValue(), value, false);

                // Any result that is zero or below becomes -1, including an empty form, where both
                // fields add up to 0 before conversion.
                if( newStoredValue <= 0 )
                {
                    newStoredValue = -1;
                }
            }
            catch ( NumberFormatException e )
            {
                newStoredValue = -1;
            }
        }

        return newStoredValue;
    }

    /**
     * Builds the entered amount in the selected unit. An empty main field counts as 0. When the
     * unit is feet, the inches field is converted to feet and added, so entering 5 and 6 gives 5
     * plus 6 inches expressed in feet.
     */
    private static double getValue(String mainValueString, EditText inchesEditText,
                            HSAPIUnitTools.UNITS selectedUnit)
    {
        double main = 0;
        if( mainValueString != null && !mainValueString.isEmpty() )
        {
            main = Double.valueOf( mainValueString );
        }

        final Editable inchesEditable = inchesEditText.getText();
        if( isInFeet(selectedUnit.getValue()) && inchesEditable != null )
        {
            final String inchString = inchesEditable.toString();
            if( inchString != null && !inchString.isEmpty() )
            {
                final double inch = Double.valueOf(inchString);
                final String inchesValue = HSAPIUnitTools.UNITS.IN.getValue();
                final String feetValue = HSAPIUnitTools.UNITS.FT.getValue();
                final double inchesInFeet = HSAPIUnitTools.convertInDouble( inchesValue, feetValue,
                        inch, false);

                main += inchesInFeet;
            }
        }

        return main;
    }
}
