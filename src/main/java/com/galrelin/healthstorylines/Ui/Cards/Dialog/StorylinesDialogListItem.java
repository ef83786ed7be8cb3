/*
 * Base row holder for the dialog list. It pairs a data item type with a listener type, so each row
 * subclass binds its own data and wires its own callbacks through bind.
 */
package com.galrelin.healthstorylines.Ui.Cards.Dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrelin.healthstorylines.Ui.Storylines.StorylinesDialogListDataItem;

public abstract class StorylinesDialogListItem<T extends StorylinesDialogListDataItem, S extends StorylinesDialogListListener> extends RecyclerView.ViewHolder {

    public StorylinesDialogListItem(View itemView) {
        super(itemView);
    }

    // Bind view from data item
    public abstract void bind(T item, S listener);
}
