/*
 * Sets up a dialog list inside a given root view. Setup covers an optional header text, a vertical
 * RecyclerView backed by StorylinesDialogListAdapter over the supplied items, and a close button
 * routed to the listener.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

import java.util.List;

public class StorylinesDialogListManager {

    public static <T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> void initializeListWithTitle(boolean mNeedAddButton, String header, Context context, View root, S listener, List<T> mDecisions) {
        TextView headerTextView = root.findViewById(R.id.header);
        // The header view is optional in the layout. Without it the title is skipped and setup
        // continues.
        if(headerTextView != null) {
            headerTextView.setText(header);
        }
        initialize(mNeedAddButton, context, root, listener, mDecisions);
    }

    public static <T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> void initialize(boolean needAddButton, Context context, View root, S listener, List<T> decisions) {
        // Unlike the header, the RecyclerView and close button are looked up without null checks,
        // so the root layout must contain both ids.
        RecyclerView recyclerView = root.findViewById(R.id.dialog_recyclerview);
        StorylinesDialogListAdapter<T, S> adapter = new StorylinesDialogListAdapter<>(needAddButton, context, decisions, listener);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        View closeButton = root.findViewById(R.id.dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.closeButtonPressed();
            }
        });
    }
}
