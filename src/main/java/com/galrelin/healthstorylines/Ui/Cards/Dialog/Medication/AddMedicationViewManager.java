/*
 * Wires up a medication dialog layout: it shows the icon only when editing with a non-null
 * drawable, hooks the close, missed and taken buttons to the listener, and sets the name text. The
 * missed and taken buttons pass the content type through, so the listener can tell which kind of
 * dialog the tap came from.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class AddMedicationViewManager {

    public static void initialize(MedicationDialog.MedicationDialogContentType type,
                                  Drawable icon,
                                  View root,
                                  String name,
                                  AddMedicationViewManagerListener listener){

        // In any other case the icon view keeps the visibility set by the layout.
        if(type == MedicationDialog.MedicationDialogContentType.EDIT_MEDICATION && icon != null) {
            View iconView = root.findViewById(R.id.icon);
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackground(icon);
        }

        View closeButton = root.findViewById(R.id.close_button);
        // Each handler captures the listener, which must be non-null by the time a button is
        // tapped.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeButtonPressed();
            }
        });

        View missedButton = root.findViewById(R.id.missed_button);
        missedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.missButtonClicked(type);
            }
        });

        View takenButton = root.findViewById(R.id.taken_button);
        takenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.takenButtonClicked(type);
            }
        });

        TextView nameView = (TextView) root.findViewById(R.id.name);
        nameView.setText(name);


    }
}
