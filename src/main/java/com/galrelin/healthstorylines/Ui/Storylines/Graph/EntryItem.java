/*
 * Plain data holder pairing a text label with one annotation kind.
 */
package com.galrelin.healthstorylines.Ui.Storylines.Graph;

public class EntryItem {
    public enum Annotation {POSITIVE, NONE, MODERATE, NEGATIVE, NEUTRAL, ADD}

    public String label;
    public Annotation annotation;


}
