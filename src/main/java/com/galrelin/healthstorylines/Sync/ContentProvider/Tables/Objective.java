/*
 * Maps one objective received from the server to a row of the Objectives table and back, and holds
 * that objective's answers in memory, since they are written elsewhere. COLUMNS fixes the column
 * names, SQL types and their order. toContentValue writes fields by column name, while fromCursor
 * reads them back by ordinal, so the cursor must follow the same order. Setting the local or
 * remote id pushes the value into every answer already held, and addAnswer stamps the current ids
 * onto each new answer, so ids and answers can be set in either order. compareTo orders objectives
 * by detail_name, then by creation time.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSImageTreeNode;
import com.galrelin.healthstorylines.Sync.ISO8601Utils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Object that maps an Objective entry from the server to the local content provider.
 *
 * See the enum COLUMNS section to see what we keep track of.
 *
 */
public class Objective extends TableEntry implements HSImageTreeNode, Comparable<Objective> {
    public static final String TABLE_NAME = "Objectives";
    /**
     * getAssociatedImageFileName formats remote_id into this template.
     */
    public static final String IMAGE_FILE_NAME_TEMPLATE = "Quest_%d.jpg";

    public static enum COLUMNS {
        _id("integer primary key"),
        remote_id("integer"),
        quest_id("integer"),
        quest_remote_id("integer"),
        status("text"),
        name("text"),
        description("text"),
        type("text"),
        created_at("datetime"),
        updated_at("datetime"),
        /**
         * Backs the order field; toContentValue and fromCursor map between the two names.
         */
        objective_order("integer"),
        /**
         * Backs the required field. Boolean columns are written from Java booleans and read back
         * as integers greater than zero.
         */
        required_objective("boolean"),
        visualize("boolean"),
        multiselect("boolean"),
        stick_to_top("boolean"),
        stick_to_bottom("boolean"),
        healthy_dose_category_id("integer"),
        has_image("boolean"),
        simple("boolean"),
        detail_name("text"),
        detail_display_name("text"),
        storage_unit("text"),
        units("text");

        private String mSQLType;

        COLUMNS(String sqlType) {
            mSQLType = sqlType;
        }

        /**
         * Gives a name-and-type pair in SQL form, e.g. remote_id yields "remote_id integer".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(), mSQLType);
        }

        /**
         * Each slot is filled at its constant's ordinal, so the array follows declaration order
         * and can serve as a projection that lines up with fromCursor's ordinal reads.
         */
        public static String[] valuesAsStrings() {
            String[] toReturn = new String[values().length];
            for (COLUMNS column : values()) {
                toReturn[column.ordinal()] = column.name();
            }
            return toReturn;
        }
    }

    /**
     * One Gson instance is shared by every toString call.
     */
    public static final Gson GSON = new Gson();

    /**
     * Besides storing the local id, this rewrites objective_id on every answer already added, so
     * answers added before the id was known still point to this objective.
     */
    @Override
    public void setId(long id) {
        this.id = id;
        for (Answer answer : answers.values()) {
            answer.setObjective_id(id);
        }
    }

    // From server
    private long remote_id = -1;
    private String name;
    private String description;
    private String type;
    private String created_at;
    private String updated_at;
    /**
     * Stored in the objective_order column.
     */
    private int order;
    /**
     * Stored in the required_objective column.
     */
    private boolean required;
    private boolean visualize;
    private boolean multiselect;
    private boolean stick_to_top;
    private boolean stick_to_bottom;
    private int healthy_dose_category_id;
    private boolean has_image;
    private boolean simple;
    private String detail_name;
    private String detail_display_name;
    private String storage_unit;
    private String units;

    // Content Provider specific
    private long quest_id = -1;
    /**
     * Like quest_id and remote_id, this holds -1 until its setter is called.
     */
    private long quest_remote_id = -1;

    // These are the answers for the objective, keyed by their remote id. They are not saved in the
    // objectives table; they are kept here before they are written to the content provider.
    private Map<Long, Answer> answers = new HashMap<>();

    public long getQuest_id() {
        return quest_id;
    }

    public Objective setQuest_id(long quest_id) {
        this.quest_id = quest_id;
        return this;
    }

    public long getQuest_remote_id() {
        return quest_remote_id;
    }

    public Objective setQuest_remote_id(long quest_remote_id) {
        this.quest_remote_id = quest_remote_id;
        return this;
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Pushes the new remote id into every held answer's objective_remote_id, keeping the answers
     * in step the same way setId does for the local id.
     */
    public Objective setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for (Answer answer : answers.values()) {
            answer.setObjective_remote_id(remote_id);
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public Objective setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Objective setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getType() {
        return type;
    }

    public Objective setType(String type) {
        this.type = type;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Objective setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Objective setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Objective setOrder(int order) {
        this.order = order;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public Objective setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isVisualize() {
        return visualize;
    }

    public Objective setVisualize(boolean visualize) {
        this.visualize = visualize;
        return this;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public Objective setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
        return this;
    }

    public boolean isStick_to_top() {
        return stick_to_top;
    }

    public Objective setStick_to_top(boolean stick_to_top) {
        this.stick_to_top = stick_to_top;
        return this;
    }

    public boolean isStick_to_bottom() {
        return stick_to_bottom;
    }

    public Objective setStick_to_bottom(boolean stick_to_bottom) {
        this.stick_to_bottom = stick_to_bottom;
        return this;
    }

    public int getHealthy_dose_category_id() {
        return healthy_dose_category_id;
    }

    public Objective setHealthy_dose_category_id(int healthy_dose_category_id) {
        this.healthy_dose_category_id = healthy_dose_category_id;
        return this;
    }

    public boolean isHas_image() {
        return has_image;
    }

    public Objective setHas_image(boolean has_image) {
        this.has_image = has_image;
        return this;
    }

    public boolean isSimple() {
        return simple;
    }

    public Objective setSimple(boolean simple) {
        this.simple = simple;
        return this;
    }

    public String getDetail_name() {
        return detail_name;
    }

    public Objective setDetail_name(String detail_name) {
        this.detail_name = detail_name;
        return this;
    }

    public String getDetail_display_name() {
        return detail_display_name;
    }

    public Objective setDetail_display_name(String detail_display_name) {
        this.detail_display_name = detail_display_name;
        return this;
    }

    public String getStorage_unit() {
        return storage_unit;
    }

    public Objective setStorage_unit(String storage_unit) {
        this.storage_unit = storage_unit;
        return this;
    }

    public String getUnits() {
        return units;
    }

    public Objective setUnits(String units) {
        this.units = units;
        return this;
    }

    /**
     * Copies this objective's current id and remote_id into the answer, then stores it under the
     * answer's own remote id, so a second answer with the same remote id replaces the first. If
     * the ids change later, setId and setRemote_id overwrite the copied values.
     */
    public Objective addAnswer(Answer answer) {
        answer.setObjective_id(id);
        answer.setObjective_remote_id(remote_id);
        answers.put(answer.getRemote_id(), answer);
        return this;
    }

    /**
     * Returns null when no answer with that remote id has been added.
     */
    public Answer getAnswer(long remote_id) {
        return answers.get(remote_id);
    }

    /**
     * Returns the map's live values view in no fixed order; answers added later through addAnswer
     * show up in it.
     */
    public Collection<Answer> getAnswers() {
        return answers.values();
    }

    @Override
    public String getAssociatedImageFileName() {
        // Formats remote_id into the template, e.g. remote_id 42 gives "Quest_42.jpg"; a remote_id
        // still at -1 gives "Quest_-1.jpg".
        return String.format(IMAGE_FILE_NAME_TEMPLATE, remote_id);
    }

    @Override
    public void downloadAssociatedImages(Context context) {
        Collection<Answer> answers = getAnswers();
        for(Answer answer : answers){
            answer.downloadAssociatedImages(context);
        }
    }

    @Override
    public ImageAsset asImageAsset() {
        ImageAsset toReturn = new ImageAsset();
        return toReturn;
    }

    @Override
    public String toString() {
        // Serializes the object's fields with Gson, so the JSON holds the answers map as well as
        // the column fields.
        return GSON.toJson(this);
    }

    @Override
    public ContentValues toContentValue() {
        // Writes every column except _id by name, so the order of these puts does not matter.
        // Answers are not included and need their own rows. mStatus must be non-null, because
        // name() is called on it.
        ContentValues toReturn = new ContentValues();
        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.quest_id.name(), quest_id);
        toReturn.put(COLUMNS.quest_remote_id.name(), quest_remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.name.name(), name);
        toReturn.put(COLUMNS.description.name(), description);
        toReturn.put(COLUMNS.type.name(), type);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);
        toReturn.put(COLUMNS.objective_order.name(), order);
        toReturn.put(COLUMNS.required_objective.name(), required);
        toReturn.put(COLUMNS.visualize.name(), visualize);
        toReturn.put(COLUMNS.multiselect.name(), multiselect);
        toReturn.put(COLUMNS.stick_to_top.name(), stick_to_top);
        toReturn.put(COLUMNS.stick_to_bottom.name(), stick_to_bottom);
        toReturn.put(COLUMNS.healthy_dose_category_id.name(), healthy_dose_category_id);
        toReturn.put(COLUMNS.has_image.name(), has_image);
        toReturn.put(COLUMNS.simple.name(), simple);
        toReturn.put(COLUMNS.detail_name.name(), detail_name);
        toReturn.put(COLUMNS.detail_display_name.name(), detail_display_name);
        toReturn.put(COLUMNS.storage_unit.name(), storage_unit);
        toReturn.put(COLUMNS.units.name(), units);

        return toReturn;
    }

    public static Objective fromCursor(Cursor cursor) {
        Objective toReturn = null;
        try {
            // Columns are read by ordinal, so the cursor must list them in COLUMNS declaration
            // order, e.g. by using valuesAsStrings() as the projection. A null or unrecognized
            // status makes valueOf throw; the catch reports it and the method returns null.
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            TableEntry.STATUS status = TableEntry.STATUS.valueOf(statusString);
            long id = cursor.getLong(COLUMNS._id.ordinal());
            long remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            long quest_id = cursor.getLong(COLUMNS.quest_id.ordinal());
            long quest_remote_id = cursor.getLong(COLUMNS.quest_remote_id.ordinal());
            String name = cursor.getString(COLUMNS.name.ordinal());
            String description = cursor.getString(COLUMNS.description.ordinal());
            String type = cursor.getString(COLUMNS.type.ordinal());
            String created_at = cursor.getString(COLUMNS.created_at.ordinal());
            String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());
            int order = cursor.getInt(COLUMNS.objective_order.ordinal());
            // A boolean comes back as an integer: a stored 1 gives true and 0 gives false.
            boolean required = cursor.getInt(COLUMNS.required_objective.ordinal()) > 0;
            boolean visualize = cursor.getInt(COLUMNS.visualize.ordinal()) > 0;
            boolean multiselect = cursor.getInt(COLUMNS.multiselect.ordinal()) > 0;
            boolean stick_to_top = cursor.getInt(COLUMNS.stick_to_top.ordinal()) > 0;
            boolean stick_to_bottom = cursor.getInt(COLUMNS.stick_to_bottom.ordinal()) >0;
            int healthy_dose_category_id = cursor.getInt(COLUMNS.healthy_dose_category_id.ordinal());
            boolean has_image = cursor.getInt(COLUMNS.has_image.ordinal()) > 0;
            boolean simple = cursor.getInt(COLUMNS.simple.ordinal()) > 0;
            String detail_name = cursor.getString(COLUMNS.detail_name.ordinal());
            String detail_display_name = cursor.getString(COLUMNS.detail_display_name.ordinal());
            String storage_unit = cursor.getString(COLUMNS.storage_unit.ordinal());
            String units = cursor.getString(COLUMNS.units.ordinal());

            toReturn = new Objective();
            // The new objective holds no answers yet, so setId and setRemote_id have nothing to
            // pass on here.
            toReturn.setStatus(status);
            toReturn.setId(id);
            toReturn.setRemote_id(remote_id).setQuest_id(quest_id).
                    setQuest_remote_id(quest_remote_id).
                    setName(name).
                    setDescription(description).
                    setType(type).
                    setCreated_at(created_at).
                    setUpdated_at(updated_at).
                    setOrder(order).
                    setRequired(required).
                    setVisualize(visualize).
                    setMultiselect(multiselect).
                    setStick_to_top(stick_to_top).
                    setStick_to_bottom(stick_to_bottom).
                    setHealthy_dose_category_id(healthy_dose_category_id).
                    setHas_image(has_image).
                    setSimple(simple).
                    setDetail_name(detail_name).
                    setDetail_display_name(detail_display_name).
                    setStorage_unit(storage_unit).
                    setUnits(units);
        }catch (IllegalArgumentException | NullPointerException e) {
            FlurryAgent.onError("Content_Provider","fromCursor. Could not reconstruct Objective table entry from content provider",e);
        }
        return toReturn;
    }


    @Override
    public int compareTo(Objective another) {
        // Objectives with a detail_name sort before those without one. Among themselves they
        // follow String.compareTo, e.g. "Apple" before "banana", because uppercase letters have
        // lower char values. Creation time decides only when neither has a detail_name.
        int toReturn = 0;
        if ((detail_name != null) &&(another.getDetail_name() != null)) {
            toReturn = detail_name.compareTo(another.getDetail_name());
        } else if (detail_name != null) {
            toReturn = -1;
        } else if (another.getDetail_name() != null) {
            toReturn = 1;
        } else {
            // Both created_at values are parsed here, so each objective needs a timestamp the
            // parser accepts whenever neither side has a detail_name.
            Date thisDate = ISO8601Utils.parse(created_at);
            Date anotherdate = ISO8601Utils.parse(another.getCreated_at());
            // Long.compare returns -1, 0 or 1 without subtracting the two millisecond values, and
            // earlier timestamps sort first.
            toReturn = Long.compare(thisDate.getTime(),anotherdate.getTime());
        }
        return toReturn;
    }
}
