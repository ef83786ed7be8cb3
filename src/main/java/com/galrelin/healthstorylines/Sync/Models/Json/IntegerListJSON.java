/*
 * A Jackson-bindable list of Integer values, with unknown properties ignored.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IntegerListJSON extends ArrayList<Integer> {
}
