/*
 * Specializes Entry for symptom records by fixing the type to "SymptomEntry". One constructor also
 * copies the objective's remote id and stores the given int as the entry value.
 */
package com.galrelin.healthstorylines.Sync.Models.Native;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;

/**
 *
 * Represents a symptom entry tagged to an objective.
 *
 */
public class SymptomEntry extends Entry {

    public static final String TYPE = "SymptomEntry";

    public SymptomEntry(Objective objective, int value) {
        setType(TYPE);
        final long objectiveRemoteId = objective.getRemote_id();
        setObjective_remote_id(objectiveRemoteId);
        setValue(value);
    }

    public SymptomEntry() {
        setType(TYPE);
    }

}
