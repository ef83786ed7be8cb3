/*
 * Holds one medication ingredient's id, name, strength and strength unit as public,
 * Java-serializable fields.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.io.Serializable;

public class MedicationIngredientJSON implements Serializable {
    public int id;
    public String name;
    public String strength;
    public String strength_unit;
}
