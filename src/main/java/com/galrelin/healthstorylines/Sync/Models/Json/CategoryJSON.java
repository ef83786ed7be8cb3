package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The category nested in a quest; only its name is kept locally.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryJSON {
    public long id;
    public String name;

    public String getName() {
        return name;
    }
}
