/*
 * A Jackson-bindable list of Long ids whose toString prints each value followed by a comma.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LongListJSON extends ArrayList<Long> {

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The separator trails every value, so [3, 7] prints "3, 7, " and an empty list prints
        // nothing.
        for (Long id : this)  {
            stringBuilder.append(id.toString());
            stringBuilder.append(", ");
        }
        return stringBuilder.toString();
    }
}
