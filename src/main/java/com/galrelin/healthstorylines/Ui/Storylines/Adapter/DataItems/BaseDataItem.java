package com.galrelin.healthstorylines.Ui.Storylines.Adapter.DataItems;

/**
 * Base class for a single data item, which maps to a single
 * item in the RecyclerView.
 */

public abstract class BaseDataItem {
    /**
     * The adapter's view type is each constant's ordinal, from 0 for otherMedicationHeader to 11
     * for invitation. Reordering or inserting constants changes the int of every later type. New
     * constants go at the end.
     */
    public enum BaseItemType {
        otherMedicationHeader,
        archivedMedicationHeader,
        archivedTitle,
        header,
        title,
        mood,
        symptom,
        vital,
        archivedMedication,
        medication,
        view_more,
        invitation
    }
    public abstract BaseItemType getBaseItemType();
    public int getItemViewtype() {
        // The value is always in the range 0 to values().length - 1, which gives the adapter
        // small, stable view type ints.
        return getBaseItemType().ordinal();
    }
}
