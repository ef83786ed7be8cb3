package com.galrelin.healthstorylines.Ui.Cards.Onboarding;

/**
 * One onboarding card: a title, a message and an image.
 */
public class OnboardingItem {
    private String mTitle;
    private String mMessage;
    private int mImageResource;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageResource(int imageResource) {
        mImageResource = imageResource;
    }
}
