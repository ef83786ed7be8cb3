package com.galrelin.healthstorylines.Ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base Fragment for responses.
 * Has a double tap prevention bool to prevent double skips.
 */
public class ResponseFragment extends Fragment
{
    protected ResponseActivity.ResponseCallback mCallback;
    protected boolean mDoubleTapPrevent;

    public void setReponseCallback(ResponseActivity.ResponseCallback callback)
    {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cleared on every create, including recreation, so a restored fragment starts out
        // accepting taps again.
        mDoubleTapPrevent = false;
    }
}
