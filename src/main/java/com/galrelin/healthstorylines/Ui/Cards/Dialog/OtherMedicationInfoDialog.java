/*
 * Shows an information dialog on StorylinesDialog's full-width, transparent window. The dialog
 * loads the other-medication layout, and its okay and cross buttons share one listener that only
 * dismisses it.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.view.View;

import com.galrelin.healthstorylines.R;

/*
* This Dialog box has other medication info
*/
public class OtherMedicationInfoDialog  extends StorylinesDialog {

    public OtherMedicationInfoDialog(Context context) {
        super(context, R.layout.other_medication_info);

        View.OnClickListener buttonListener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        // The superclass constructor has already set the content view; the layout must contain
        // both ids, since a null view fails at setOnClickListener.
        View oKayButton = findViewById(R.id.okay_button);
        View crossButton = findViewById(R.id.cross);

        oKayButton.setOnClickListener(buttonListener);
        crossButton.setOnClickListener(buttonListener);
    }
}
