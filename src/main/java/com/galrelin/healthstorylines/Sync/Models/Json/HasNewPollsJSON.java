/*
 * Holds one boolean, has_new_polls, which Jackson binds through the public field or its accessors.
 * An absent property leaves it false, and unknown properties are ignored.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HasNewPollsJSON {
    public boolean has_new_polls;

    public boolean isHas_new_polls() {
        return has_new_polls;
    }

    public void setHas_new_polls(boolean has_new_polls) {
        this.has_new_polls = has_new_polls;
    }
}
