/*
 * A single symptom card that shows an objective's name above a slider. When the slider yields a
 * non-negative value, the card saves it as today's SymptomEntry and tells its listener. Slider
 * picks arrive through SymptomsSliderManager, which is handed this card as its listener. The entry
 * is built from whichever objective was last passed to the constructor or to setObjective, so a
 * reused card needs setObjective before the next value is chosen.
 */
package com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Symptom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.ResponseSyncHelper;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.galrelin.healthstorylines.Ui.Cards.ScrollableCardLayout.Card;
import com.galrelin.healthstorylines.Ui.SymptomSliderListener;
import com.galrelin.healthstorylines.Ui.SymptomsSliderManager;

public class SymptomCard extends Card implements SymptomSliderListener, View.OnClickListener {
    private TextView mSymptomTextView;
    private Objective mObjective;
    private SymptomCardListener mListener;
    private Context mContext;

    public SymptomCard(Context context, Objective objective) {
        super(context);
        mContext = context;
        mObjective = objective;

        // Both lookups need symptomName and symptoms_slider_root to be in the view tree once
        // super(context) returns; otherwise findViewById gives null and the next call throws
        // NullPointerException.
        mSymptomTextView = (TextView) findViewById(R.id.symptomName);
        mSymptomTextView.setTextColor(ContextCompat.getColor(context, R.color.tool_color_2));
        mSymptomTextView.setOnClickListener(this);

        View view = findViewById(R.id.symptoms_slider_root);
        // Binds the slider under symptoms_slider_root to this card, so picks reach
        // onSymptomValueSelected.
        SymptomsSliderManager.manageSlider(view, context, this);
    }

    public void setContent(String content) {
        // The same text doubles as the content description, so accessibility services read the
        // symptom name.
        setContentDescription(content);
        mSymptomTextView.setText(content);
    }

    public void setObjective(Objective objective) {
        mObjective = objective;
    }

    public void setListener(SymptomCardListener listener) {
        mListener = listener;
    }

    public interface SymptomCardListener {
        void onActionCompleted(Entry entry);
    }

    @Override
    public View getContent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent, so the layout attributes on the root of symptom_card are
        // not applied at this point.
        return inflater.inflate(R.layout.symptom_card, null);
    }

    @Override
    public void onClick(View v) {
        // Both branches leave the name selected. When it was not selected, it is set to false and
        // the posted setSelected(true) applies the change on a later pass of the UI thread's
        // message queue rather than at once.
        if (mSymptomTextView.isSelected()) {
            mSymptomTextView.setSelected(true);
        } else {
            mSymptomTextView.setSelected(false);
            mSymptomTextView.post(new Runnable() {
                @Override
                public void run() {
                    mSymptomTextView.setSelected(true);
                }
            });
        }
    }

    @Override
    public void onSymptomValueSelected(int value) {
        // Negative values are ignored, and with no listener nothing is tracked or saved. The order
        // is: analytics event, entry built from the current objective, save under today's date
        // string, then notify. In SymptomCardContainer that notification removes this card.
        if (mListener != null && value >= 0) {
            String action = mContext.getString(R.string.analytics_cards_symptoms_track);
            AndroidApplication.trackMixPanelEvent(action);

            SymptomEntry entry = new SymptomEntry(mObjective, value);
            String submissionDate = ResponseSyncHelper.getTodayDateString();
            ResponseSyncHelper.saveDailyResponse(mContext, mObjective, entry, submissionDate);

            mListener.onActionCompleted(entry);
        }
    }
}
