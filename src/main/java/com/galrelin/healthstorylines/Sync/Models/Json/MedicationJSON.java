/*
 * A Java-serializable medication with an id, two names and a list of MedicationIngredientJSON
 * entries, all held in public fields.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.io.Serializable;
import java.util.List;

public class MedicationJSON implements Serializable {
    public int id;
    public String name;
    public String display_name;
    public List<MedicationIngredientJSON> medication_ingredients;
}
