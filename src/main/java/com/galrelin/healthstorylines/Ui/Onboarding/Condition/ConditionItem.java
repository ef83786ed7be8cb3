/*
 * Holds one condition the user entered: the chosen suggestion, which may be null, plus the
 * diagnosis year. toJSON turns it into the payload form with a full date string. getName returns
 * an empty string rather than null when there is no suggestion.
 */
package com.galrelin.healthstorylines.Ui.Onboarding.Condition;

import com.galrelin.healthstorylines.Sync.Models.Json.ConditionJSON;

import java.io.Serializable;

public class ConditionItem implements Serializable {

    private static final String DATE_PADDING = "-03-01";

    private ConditionJSON conditionJSON;
    public int yearDiagnosed;

    public ConditionItem(ConditionJSON conditionJSON, int yearDiagnosed) {
        this.conditionJSON = conditionJSON;
        this.yearDiagnosed = yearDiagnosed;
    }

    public ConditionJSON toJSON() {
        ConditionJSON json = new ConditionJSON();
        // The year becomes a date by appending a fixed month and day; for example, 1995 gives
        // "1995-03-01".
        json.date_of_diagnosis = String.valueOf(yearDiagnosed) + DATE_PADDING;
        // With no chosen suggestion only the date is filled, and name and id keep their defaults.
        if (conditionJSON != null) {
            json.name = conditionJSON.name;
            json.id = conditionJSON.id;
        }
        return json;
    }

    public String getName() {
        return conditionJSON == null ? "" : conditionJSON.name;
    }

    public ConditionJSON getConditionJSON() {
        return conditionJSON;
    }
}
