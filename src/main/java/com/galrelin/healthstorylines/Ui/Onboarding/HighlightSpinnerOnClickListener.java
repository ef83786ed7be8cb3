/*
 * Spinner selection listener that restyles the spinner once something is picked and then passes
 * the selection to the onSpinnerItemSelected hook. On API 21 and above the constructor tints the
 * spinner with the primary colour. On each selection the listener marks the spinner's parent
 * selected, turns the first child's text white and, on API 21 and above, tints the spinner white.
 */
package com.galrelin.healthstorylines.Ui.Onboarding;

import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class HighlightSpinnerOnClickListener implements AdapterView.OnItemSelectedListener {

    public HighlightSpinnerOnClickListener(Spinner spinner) {
        // Background tint lists are only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            spinner.setBackgroundTintList(
                    ColorStateList.valueOf(
                            ContextCompat.getColor(spinner.getContext(), R.color.myPrimaryColor)
                    )
            );
        }
    }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Any failure while styling is ignored, so the hook below still runs.
      try {
          parent.getContext();
          ((View) parent.getParent()).setSelected(true);
          ((TextView)parent.getChildAt(0)).setTextColor(ContextCompat.getColor(parent.getContext(), android.R.color.white));

          if (Build.VERSION.SDK_INT >= 21) {
              parent.setBackgroundTintList(
                      ColorStateList.valueOf(
                              ContextCompat.getColor(parent.getContext(), android.R.color.white)
                      )
              );
          }
      } catch(Exception e) {}
      onSpinnerItemSelected(parent,view,position,id);
  }

  /**
   * Empty by default; subclasses override it to react to a selection.
   */
  public void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {

  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

}
