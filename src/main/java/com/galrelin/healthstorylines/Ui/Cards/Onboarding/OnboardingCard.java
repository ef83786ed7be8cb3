/*
 * View holder for an onboarding card. getView inflates the layout without attaching it, and the
 * constructor looks up the title, message, image and "got it" button once. setContent stores the
 * item and fills the views. The button reports the stored item to whichever listener setListener
 * set last. If the button is pressed before setContent, the listener receives null.
 */
package com.galrelin.healthstorylines.Ui.Cards.Onboarding;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;

public class OnboardingCard extends RecyclerView.ViewHolder {

    private TextView mMessage;
    private TextView mTitle;
    private ImageView mImage;
    private View mButton;
    private OnboardingItem mOnboardingItem;
    private OnboardingCardListener mListener;

    private View mItemView;

    public OnboardingCard(View view) {
        super(view);
        mItemView = view;
        init(view);
    }

    public static View getView(ViewGroup parent){
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_layout, parent, false);
    }

    private void init(View view){
        mMessage = (TextView)view.findViewById(R.id.message);
        mTitle = (TextView)view.findViewById(R.id.title);
        mImage = (ImageView)view.findViewById(R.id.image);

        mButton = view.findViewById(R.id.gotIt);
        // The handler reads mListener and mOnboardingItem at click time, so a listener or content
        // set after init still takes effect.
        mButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onDoneListener(mOnboardingItem);
                }
            }
        });
    }

    public void setContent(OnboardingItem onboardingItem){
        mOnboardingItem = onboardingItem;
        mMessage.setText(onboardingItem.getMessage());
        mTitle.setText(onboardingItem.getTitle());
        mImage.setImageResource(onboardingItem.getImageResource());

        // The title doubles as the accessibility description of the whole card.
        mItemView.setContentDescription(onboardingItem.getTitle());
    }

    public void setListener(OnboardingCardListener listener){
        mListener = listener;
    }

    public interface OnboardingCardListener{
        void onDoneListener(OnboardingItem onboardingItem);
    }
}
