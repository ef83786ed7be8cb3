/*
 * Shows the medication skip reasons from a string array as a grid of buttons. A tap sends the
 * chosen reason to both analytics services and stores it as the entry text on the hosting
 * HSMedicationDialogActivity. It then saves the response and switches the dialog to the skip
 * follow-up content. The fragment only works inside that activity, because the click handler casts
 * getActivity() to it.
 */
package com.galrelin.healthstorylines.Ui.Dialog.Medication;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;

import java.util.ArrayList;
import java.util.Arrays;

public class HSMedicationSkipFragment extends Fragment {
    public static final String TAG = HSMedicationSkipFragment.class.getSimpleName();

    public HSMedicationSkipFragment(){   }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.fragment_medication_dialog_skip, container, false);

        GridView gridview = (GridView) contentView.findViewById(R.id.medication_skip_grid_view);
        gridview.setAdapter(new ButtonAdapter(getActivity()));

        return contentView;
    }

    private void optionClicked(Button button)
    {
        // The button's label is inserted into the analytics format string, so the event name
        // carries the chosen reason.
        FlurryAgent.logEvent(String.format(getString(R.string.analytics_medication_skip_reason), String.valueOf(button.getText())));
        AndroidApplication.getInstance().getMixPanelAPI().track(String.format(getString(R.string.analytics_medication_skip_reason), String.valueOf(button.getText())));

        HSMedicationDialogActivity activity = (HSMedicationDialogActivity) getActivity();
        // The entry text is set before saveResponse so the saved response holds the reason just
        // picked.
        activity.setMedicationEntryText(String.valueOf(button.getText()));
        activity.saveResponse();
        activity.showContent(HSMedicationDialogActivity.DialogContents.MEDICATION_SKIP_FOLLOWUP);
    }

    private class ButtonAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Read from resources when the adapter is constructed in onCreateView, so the fragment is
         * already attached; the array's order is the grid order.
         */
        ArrayList<String> mOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.medication_skip_options)));

        public ButtonAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mOptions.size();
        }

        /**
         * No item objects or stable ids are offered; buttons are identified only by their label
         * text.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new Button for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Button button;

            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                button = new Button(mContext);
                // The listener and styling are applied only when a button is first created; a
                // recycled button keeps them and only its text is reset below.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionClicked((Button)view);
                    }
                });
                button.setLayoutParams(new GridView.LayoutParams((int)getResources().getDimension(R.dimen.rectangle_button_width), (int)getResources().getDimension(R.dimen.rectangle_button_height)));
                // setBackground exists only from Jelly Bean on; older versions use
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    button.setBackground(getResources().getDrawable(R.drawable.raised_rectangle_theme_colored));
                else
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.raised_rectangle_theme_colored));
                // getDimension returns pixels, so the size is set in pixel units to avoid scaling
                // it a second time.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
                button.setTextColor(getResources().getColor(R.color.text_light));
                button.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.button_border_medium));
            } else {
                button = (Button)convertView;
            }

            button.setText(mOptions.get(position));

            return button;
        }
    }
}
