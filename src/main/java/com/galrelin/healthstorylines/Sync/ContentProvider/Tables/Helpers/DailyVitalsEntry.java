/*
 * Builds an Entry for one vital measurement, linking it to an objective by remote id and tagging
 * it with the VitalEntry type.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;

public class DailyVitalsEntry extends Entry {
    public static final String VITAL_ENTRY = "VitalEntry";

    public DailyVitalsEntry(Objective pObjective, double pValue, String pStorageUnit, String pUserUnit) {
        // pObjective must be non-null; only its remote id is stored on the entry.
        long obectiveId = pObjective.getRemote_id();
        setObjective_remote_id(obectiveId);
        setUnit(pStorageUnit);
        setOriginal_unit(pUserUnit);
        setValue(pValue);
        setType(VITAL_ENTRY);
    }
}
