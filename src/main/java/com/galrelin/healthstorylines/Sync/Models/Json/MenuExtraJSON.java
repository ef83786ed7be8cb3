/*
 * Public-field holder for an id, a title and an icon string.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

public class MenuExtraJSON {
    public int id;
    public String title;
    public String icon;
}
