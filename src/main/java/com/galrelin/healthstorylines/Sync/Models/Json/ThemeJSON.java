package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The user's current theme: its colours as "#rrggbb" strings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeJSON {
    public String[] colors;
}
