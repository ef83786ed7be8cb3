/*
 * Wires a yes/no layout: it shows a message and a medication name, and sends either button press
 * to a listener along with the content type given at setup. The content type is an untyped Object
 * that both handlers capture and pass back unchanged, so the listener can tell which question was
 * answered.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog.Medication;

import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class YesNoViewManager {

    /**
     * contentType may be any value, including null; it is forwarded as-is to whichever callback
     * fires.
     */
    public static void initialize(final Object contentType,
                                  View nonDailyMedicationYesNoLayout,
                                  String message,
                                  String medicationName,
                                  final YesNoViewListener listener) {
        View medicationYesButton = nonDailyMedicationYesNoLayout.findViewById(R.id.dialog_non_daily_medication_yes_button);
        medicationYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.yesButtonPressed(contentType);
            }
        });
        View medicationNoButton = nonDailyMedicationYesNoLayout.findViewById(R.id.dialog_non_daily_medication_no_button);
        medicationNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.noButtonPressed(contentType);
            }
        });
        TextView textView = (TextView) nonDailyMedicationYesNoLayout.findViewById(R.id.name);
        textView.setText(medicationName);
        TextView messageTextView = (TextView) nonDailyMedicationYesNoLayout.findViewById(R.id.message);
        messageTextView.setText(message);
    }

}
