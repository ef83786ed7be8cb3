package com.galrelin.healthstorylines.Ui;

/**
 * Receives the severity, which is the seek bar progress divided by 10.
 */
public interface SymptomSliderListener {
    /**
     * A listener interface on the selecting the slider value
     * @param value The value that was selected
     */
    public void onSymptomValueSelected(int value);
}
