/*
 * A Jackson-bindable list of ObjectiveJSON, with unknown properties ignored;
 * QuestJSON.convertToQuest iterates it.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectiveJSONList extends ArrayList<ObjectiveJSON> {

}
