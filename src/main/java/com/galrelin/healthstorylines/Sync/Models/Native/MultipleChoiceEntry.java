package com.galrelin.healthstorylines.Sync.Models.Native;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

/**
 * Represents a multiple choice entry tagged to an objective.
 */
public class MultipleChoiceEntry extends Entry {

    public static final String TYPE = "MultipleChoiceEntry";

    /**
     * Only the type tag is set; the objective id and value come from setters.
     */
    public MultipleChoiceEntry() {
        setType(TYPE);
    }
}
