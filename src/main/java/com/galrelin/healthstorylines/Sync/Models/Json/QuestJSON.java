/*
 * Mirrors a quest record bound from JSON, with snake_case members matching the JSON property names
 * and unknown properties ignored. After binding, convertToQuest builds a Quest table entry marked
 * SYNCED. It copies most scalar fields, takes the category's name when a category is present, and
 * converts each nested objective through ObjectiveJSON.convertToObjective. The JSON id is stored
 * as the Quest's remote_id. toString gives a short summary of id, title and category only.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestJSON {
    public long id;
    public String title;
    public String description;
    public String start_time;
    public String end_time;
    public int repeat_interval;
    public int visibility;
    public String visualization_method;
    public int number_of_daily_objectives;
    public String created_at;
    public String updated_at;
    public int category_id;
    public long creator_id;
    public String label_do;
    public String label_history;
    public String label_description;
    public String label_submit;
    /**
     * convertToQuest copies neither this nor created_at_version_number, so both version numbers
     * exist only on this bound object.
     */
    public int current_version_number;
    public int created_at_version_number;
    /**
     * The JSON key is is_calender, spelled as it stands here, and convertToQuest passes it on
     * through setIs_calender.
     */
    public boolean is_calender;
    /**
     * core and icon have no accessors, so Jackson binds them through their public fields;
     * convertToQuest copies both.
     */
    public boolean core;
    public String icon;
    public String icon_bg_color;
    public String promo_image_url;
    /**
     * The nested category may be null when the JSON omits it, and both convertToQuest and toString
     * check for that. Only its name reaches the Quest, while category_id is copied separately.
     */
    public CategoryJSON category;
    /**
     * Stays null when the JSON has no objectives, in which case convertToQuest adds none.
     */
    public ObjectiveJSONList objectives;


    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getRepeat_interval() {
        return repeat_interval;
    }

    public void setRepeat_interval(int repeat_interval) {
        this.repeat_interval = repeat_interval;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public String getVisualization_method() {
        return visualization_method;
    }

    public void setVisualization_method(String visualization_method) {
        this.visualization_method = visualization_method;
    }

    public int getNumber_of_daily_objectives() {
        return number_of_daily_objectives;
    }

    public void setNumber_of_daily_objectives(int number_of_daily_objectives) {
        this.number_of_daily_objectives = number_of_daily_objectives;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(long creator_id) {
        this.creator_id = creator_id;
    }

    public String getLabel_do() {
        return label_do;
    }

    public void setLabel_do(String label_do) {
        this.label_do = label_do;
    }

    public String getLabel_history() {
        return label_history;
    }

    public void setLabel_history(String label_history) {
        this.label_history = label_history;
    }

    public String getLabel_description() {
        return label_description;
    }

    public void setLabel_description(String label_description) {
        this.label_description = label_description;
    }

    public String getLabel_submit() {
        return label_submit;
    }

    public void setLabel_submit(String label_submit) {
        this.label_submit = label_submit;
    }

    public int getCurrent_version_number() {
        return current_version_number;
    }

    public void setCurrent_version_number(int current_version_number) {
        this.current_version_number = current_version_number;
    }

    public int getCreated_at_version_number() {
        return created_at_version_number;
    }

    public void setCreated_at_version_number(int created_at_version_number) {
        this.created_at_version_number = created_at_version_number;
    }

    public boolean isIs_calender() {
        return is_calender;
    }

    public void setIs_calender(boolean is_calender) {
        this.is_calender = is_calender;
    }

    public String getIcon_bg_color() {
        return icon_bg_color;
    }

    public void setIcon_bg_color(String icon_bg_color) {
        this.icon_bg_color = icon_bg_color;
    }

    public String getPromo_image_url() {
        return promo_image_url;
    }

    public void setPromo_image_url(String promo_image_url) {
        this.promo_image_url = promo_image_url;
    }

    public void setObjectives(ObjectiveJSONList objectives) {
        this.objectives = objectives;
    }

    public ObjectiveJSONList getObjectives() {
        return objectives;
    }

    /**
     * Builds a fresh Quest from the bound values. Objectives are added in the order they appear in
     * the objectives list.
     */
    public Quest convertToQuest() {
        Quest quest = new Quest();
        // The new entry is marked SYNCED because its content is taken as-is from the bound JSON.
        quest.setStatus(TableEntry.STATUS.SYNCED);
        // id becomes remote_id, and every other copied value goes to the setter of the same name.
        quest.setRemote_id(id).setTitle(title).setDescription(description).setStart_time(start_time).setEnd_time(end_time).setRepeat_interval(repeat_interval)
                .setVisibility(visibility).setVisualization_method(visualization_method).setNumber_of_daily_objectives(number_of_daily_objectives).setCreated_at(created_at)
                .setUpdated_at(updated_at).setCategory_id(category_id).setCreator_id(creator_id).setLabel_do(label_do).setLabel_history(label_history).setLabel_description(label_description)
                .setLabel_submit(label_submit).setIs_calender(is_calender).setCore(core).setIcon(icon).setIcon_bg_color(icon_bg_color).setPromo_image_url(promo_image_url);
        // Without a category, category_name is never set and keeps whatever Quest starts with.
        if (category != null) {
            quest.setCategory_name(category.getName());
        }
        if (objectives != null) {
            // Each objective is converted on its own and appended in list order, so three
            // ObjectiveJSON entries yield three objectives on the quest.
            for (ObjectiveJSON objectiveJSON : objectives) {
                Objective objective = objectiveJSON.convertToObjective();
                quest.addObjective(objective);
            }
        }
        return quest;
    }

    /**
     * With id 5, title "Walk", category_id 2 and no category, this returns "Quest { id: 5 title:
     * Walk category 2 null}".
     */
    public String toString() {
        String toReturn = "";
        toReturn+="Quest { id: " + id;
        toReturn+=" title: " + title;
        toReturn+=" category " +  category_id + " " + (category==null ? "null":category.getName()) + "}";

        return toReturn;
    }

}
