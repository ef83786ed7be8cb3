/*
 * Builds the list row that holds only an add button. newItem inflates the row layout and looks up
 * its button, and bind connects that button's click to the listener's addButtonPressed without
 * ever reading the data item.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public class AddNewDialogListItem extends StorylinesDialogListItem {

    private final View mAddButton;

    private AddNewDialogListItem(View rootView, View addButton) {
        super(rootView);
        mAddButton = addButton;
    }

    /**
     * The row is inflated with attachToRoot false so that the RecyclerView, not the inflater, adds
     * it to its parent.
     */
    public static AddNewDialogListItem newItem(LayoutInflater inflater, ViewGroup container) {
        View itemView = inflater.inflate(R.layout.add_new_dialog_list_item, container, false);
        View addButton = itemView.findViewById(R.id.add_new_button);
        return new AddNewDialogListItem(itemView, addButton);
    }

    /**
     * The data argument is never read, so the adapter can pass null here; with a null listener a
     * click simply does nothing.
     */
    @Override
    public void bind(StorylinesDialogListDataItem data, final StorylinesDialogListListener listener) {
        //Set listener Methods
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addButtonPressed();
                }
            }
        });
    }
}
