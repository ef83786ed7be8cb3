/*
 * Typed list, so a JSON array of responses reads straight into ResponseJSON elements.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseJSONList extends ArrayList<ResponseJSON> {
}
