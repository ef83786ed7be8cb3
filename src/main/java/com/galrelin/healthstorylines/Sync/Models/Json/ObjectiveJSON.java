/*
 * Maps the server's objective JSON onto public fields and turns it into a local Objective row.
 * Jackson fills the fields and skips unknown properties. convertToObjective copies them across
 * through chained setters and converts each nested answer the same way, so the result can be
 * stored as a row that already matches the server.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server-side objective of a quest, with its answers. units is a comma-separated list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectiveJSON {
    public long id;
    public String name;
    public String description;
    public String type;
    public String created_at;
    public String updated_at;
    public int order;
    public boolean required;
    public boolean visualize;
    public boolean multiselect;
    public boolean stick_to_top;
    public boolean stick_to_bottom;
    public int healthy_dose_category_id;
    public boolean has_image;
    public boolean simple;
    public String detail_name;
    public String detail_display_name;
    public String storage_unit;
    public String units;
    public int current_version_number;
    public int created_at_version_number;
    public AnswerJSONList answers;

    /**
     * Builds a local Objective that counts as already synced, with the server id as its remote
     * id; its answers are converted in list order.
     */
    public Objective convertToObjective() {
        Objective objective = new Objective();
        // The status records that this row already matches the server copy.
        objective.setStatus(TableEntry.STATUS.SYNCED);
        // The server id becomes the remote id; the local id is not set here.
        objective.setRemote_id(id).setName(name).setDescription(description).setType(type)
                .setCreated_at(created_at).setUpdated_at(updated_at).setOrder(order).setRequired(required)
                .setVisualize(visualize).setMultiselect(multiselect).setStick_to_top(stick_to_top)
                .setStick_to_bottom(stick_to_bottom).setHealthy_dose_category_id(healthy_dose_category_id)
                .setHas_image(has_image).setSimple(simple).setDetail_name(detail_name)
                .setDetail_display_name(detail_display_name).setStorage_unit(storage_unit).setUnits(units);
        // A missing answers array leaves the objective with no answers instead of failing.
        if (answers != null) {
            for (AnswerJSON answerJSON : answers) {
                // Answers are added in the order the server lists them.
                objective.addAnswer(answerJSON.convertToAnswer());
            }
        }
        return objective;
    }
}
