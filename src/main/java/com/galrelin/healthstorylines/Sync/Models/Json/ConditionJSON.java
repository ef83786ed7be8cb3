/*
 * Serializable record of a condition: a numeric id, a name and a diagnosis date kept as text.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.io.Serializable;

public class ConditionJSON implements Serializable {
    public int id;
    public String name;
    public String date_of_diagnosis;
}
