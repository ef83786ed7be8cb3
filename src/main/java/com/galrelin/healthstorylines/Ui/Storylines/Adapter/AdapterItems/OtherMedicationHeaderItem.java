/*
 * Binds the collapsible header of the other-medication section. A tap anywhere on the header logs
 * an analytics event and calls the static StorylinesAdapter.toggleOther. The info icon opens an
 * OtherMedicationInfoDialog. The triangle image follows the toggle flag that the caller passes to
 * bind.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Adapter.AdapterItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Cards.Dialog.OtherMedicationInfoDialog;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems.OtherMedicationHeaderDataItem;
import com.galrelin.healthstorylines.Ui.Storylines.Adapter.StorylinesAdapter;

public class OtherMedicationHeaderItem extends BaseItem {

    private final Context mContext;
    private final View mView;

    private final ImageView mImageView;
    private final View mInfoIcon;

    public OtherMedicationHeaderItem(Context context, View rootContainer, ImageView image, View infoIcon) {
        super(rootContainer);
        mContext = context;
        mView = rootContainer;
        mImageView = image;
        mInfoIcon = infoIcon;
    }

    public static OtherMedicationHeaderItem newItem(Context context, LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.storylines_other_medication_header, parent, false);
        ImageView image = (ImageView) rootView.findViewById(R.id.storylines_other_medication_triangle_down);
        View infoIcon = rootView.findViewById(R.id.infoIcon);
        return new OtherMedicationHeaderItem(context, rootView, image, infoIcon);
    }

    /**
     * Both listeners are set again on every bind. isToggled true shows the down triangle and false
     * shows the up one.
     */
    public void bind(OtherMedicationHeaderDataItem item, boolean isToggled) {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String eventName = mContext.getString(R.string.analytics_ms_other_section);
                AndroidApplication.trackMixPanelEvent(eventName);
                // The section state changes inside the adapter, not here. This header updates its
                // triangle only when bind is called again with the new flag.
                StorylinesAdapter.toggleOther();
            }
        });

        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OtherMedicationInfoDialog dialog = new OtherMedicationInfoDialog(mContext);
                dialog.show();
            }
        });

        if (isToggled) {
            mImageView.setImageResource(R.drawable.storylines_other_medication_triangle_down);
        }
        else {
            mImageView.setImageResource(R.drawable.storylines_other_medication_triangle_up);
        }
    }
}
