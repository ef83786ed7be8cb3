/*
 * A Jackson-bindable list of HealthyMomentQuestJSON whose toString joins the elements' own
 * strings.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HealthyMomentQuestJSONList extends ArrayList<HealthyMomentQuestJSON> {
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Every element is followed by ", ", the last one included, so two quests give "A, B, "
        // and an empty list gives an empty string.
        for (HealthyMomentQuestJSON id : this)  {
            stringBuilder.append(id.toString());
            stringBuilder.append(", ");
        }
        return stringBuilder.toString();
    }
}
