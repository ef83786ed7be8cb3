/*
 * Typed list of answers for JSON binding that ignores unknown properties when deserializing.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AnswerJSONList extends ArrayList<AnswerJSON> {
}
