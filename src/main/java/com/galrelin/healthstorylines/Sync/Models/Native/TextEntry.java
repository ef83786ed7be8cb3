package com.galrelin.healthstorylines.Sync.Models.Native;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;

/**
 * Represents a text entry tagged to an objective.
 */
public class TextEntry extends Entry {

    public static final String TYPE = "TextEntry";

    /**
     * Sets only the type tag; other fields stay unset.
     */
    public TextEntry() {
        setType(TYPE);
    }
}
