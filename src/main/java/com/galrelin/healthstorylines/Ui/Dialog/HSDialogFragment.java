/*
 * Inflates the dialog wrapper layout and makes a tap on its blank-space view finish the hosting
 * activity, so tapping outside the dialog content closes the whole dialog.
 */
package com.galrelin.healthstorylines.Ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;

/**
 * Fragment representing the wrapper around a dialog.
 */
public class HSDialogFragment extends Fragment
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_fragment_layout, container, false);
        // The layout must contain this id; otherwise findViewById returns null and the next line
        // throws.
        View blankSpace = view.findViewById(R.id.dialog_fragment_blank_space);
        blankSpace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().finish();
            }
        });
        return view;
    }
}
