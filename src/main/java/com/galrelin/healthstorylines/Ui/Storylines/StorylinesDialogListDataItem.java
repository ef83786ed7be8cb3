/*
 * Base for dialog list rows, whose view type is the ordinal of their Type.
 */
package com.galrelin.healthstorylines.Ui.Storylines;

public abstract class StorylinesDialogListDataItem {

    public enum Type {
        mood,
        medication,
        symptom,
        vital,
        add
    }

    public int getItemViewType() {
        Type type = getType();
        return type.ordinal();
    }

    public abstract Type getType();
}
