package com.galrelin.healthstorylines.Ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.symptom.SymptomDialog;

/**
 * Helper that wires up the symptom slider UI inside a given view.
 */
public class SymptomsSliderManager {

    /**
     * Manage the behavior of a slider for quantifying the symptom.
     * @param view The view that contains the slider. This can be the view from a dialog, a list item, etc.
     * @param context The context
     * @param symptomDialogSliderListener The listener that will be called on the slider being selected.
     */
    public static void manageStorylinesDialogSlider(View view, Context context, String symptomName,
                                                    final SymptomDialogSliderListener symptomDialogSliderListener,
                                                    View.OnClickListener clickListener, final SymptomDialog.SymptomDialogContentType type) {

        // Wraps the dialog listener so the shared slider logic can report the content type
        // captured here along with the value.
        manageSlider(view, context, new SymptomSliderListener() {
            @Override
            public void onSymptomValueSelected(int value) {
                symptomDialogSliderListener.onSymptomValueSelected(type, value);
            }
        });
        // The view must contain the name and close button ids; otherwise findViewById returns null
        // and these calls throw.
        TextView symptomNameTextView = (TextView) view.findViewById(R.id.dialog_add_symptom_name);
        symptomNameTextView.setText(symptomName);

        View closeButton = view.findViewById(R.id.dialog_add_symptom_close_button);
        closeButton.setOnClickListener(clickListener);

    }

    public static void manageSlider(View root, final Context context, final SymptomSliderListener symptomSliderListener) {
        // A null root or context makes this a no-op, and no seek bar listener is installed.
        if(root == null || context == null) {
            return;
        }

        // All three views must exist under root; a missing one throws when it is first used.
        SeekBar seekBar = (SeekBar) root.findViewById(R.id.symptoms_slider_seek_bar);
        final TextView header = (TextView) root.findViewById(R.id.symptoms_slider_header);
        final TextView valueIndicator = (TextView) root.findViewById(R.id.symptoms_slider_value_indicator);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //Display integers with progress broken up into ranges of 10
                int indicatorVal = progress / 10;

                // Example: progress 45 gives 4, which shows a yellow 4.
                int color = getColorResource(indicatorVal);

                int c = ContextCompat.getColor(context, color);
                valueIndicator.setTextColor(c);

                String value = Integer.toString(indicatorVal);
                valueIndicator.setText(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first touch swaps the header for the value indicator. Nothing here swaps
                // them back.
                header.setVisibility(View.GONE);
                valueIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Uses the same division as the indicator, so the reported severity matches the
                // digit shown; progress 99 reports 9.
                int severity = progress / 10;

                // The listener may be null; the indicator still updates while dragging.
                if(symptomSliderListener != null) {
                    symptomSliderListener.onSymptomValueSelected(severity);
                }
            }
        });
    }

    /**
     * Get the color of the indicator based on the selected severity.
     * @param severity The selected severity.
     * @return int id
     */
    private static int getColorResource(int severity) {
        // Bands: 0 to 3 green, 4 to 6 yellow, 7 and above red.
        if(severity <= 3) {
            return R.color.symptoms_slider_green;
        } else if (severity <= 6) {
            return R.color.symptoms_slider_yellow;
        } else {
            return R.color.symptoms_slider_red;
        }
    }


}
