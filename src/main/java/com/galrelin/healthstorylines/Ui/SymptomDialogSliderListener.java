package com.galrelin.healthstorylines.Ui;

import com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom.SymptomDialog;

/**
 * Same as SymptomSliderListener, but also passes the dialog content type the value came from.
 */
public interface SymptomDialogSliderListener {
    /**
     * A listener interface on the selecting the slider value
     * @param contentType The type of card this was started for
     * @param value The value that was selected
     */
    public void onSymptomValueSelected(SymptomDialog.SymptomDialogContentType contentType, int value);
}
