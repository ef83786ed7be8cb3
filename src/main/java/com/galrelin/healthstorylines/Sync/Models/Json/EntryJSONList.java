/*
 * Typed list of entries for JSON binding that ignores unknown properties when deserializing.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class EntryJSONList extends ArrayList<EntryJSON> {
}
