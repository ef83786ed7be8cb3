/*
 * Holds one quest row and its objectives: it maps the quest to and from the Quest table and fans
 * its local and remote ids out to the objectives it owns. Values go to the database through
 * toContentValue, which is keyed by COLUMNS names. They come back through fromCursor, which reads
 * each field at its COLUMNS ordinal position. Objectives are kept in memory only, keyed by their
 * remote id, and are neither written nor read by the table methods here. Image work is passed on
 * to each objective.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.galrelin.healthstorylines.Sync.ContentProvider.HSImageTreeNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Quest extends TableEntry implements HSImageTreeNode {

    public static final String MOOD_QUEST_TITLE_1 = "Daily Moods";
    public static final String MOOD_QUEST_TITLE_2 = "Daily Mood";
    public static final String IMAGE_FILE_NAME_TEMPLATE = "Quest_%d.jpg";

    /**
     * Stays -1 until a remote id is set, so every quest that was never given one has the same
     * value for getAssociatedImageFileName and equals.
     */
    private long remote_id = -1;
    private String title;
    private String description;
    private String start_time;
    private String end_time;
    private int repeat_interval;
    private int visibility;
    private String visualization_method;
    private int number_of_daily_objectives;
    private String created_at;
    private String updated_at;
    private int category_id;
    private String category_name;
    private long creator_id;
    private String label_do;
    private String label_history;
    private String label_description;
    private String label_submit;
    private String icon_bg_color;
    private String promo_image_url;
    private boolean is_calender;
    private String icon;
    private boolean core;

    /**
     * Keyed by each objective's remote id, so adding a second objective with the same remote id
     * replaces the first.
     */
    private Map<Long, Objective> objectives = new HashMap<>();

    /**
     * Pushes the new local id into every objective already added, so children keep pointing at
     * this quest's row; objectives added later get it from addObjective instead, so either order
     * leaves them consistent.
     */
    @Override
    public void setId(long id) {
        this.id = id;
        for (Objective objective : objectives.values()) {
            objective.setQuest_id(id);
        }
    }

    public long getRemote_id() {
        return remote_id;
    }

    /**
     * Like setId, copies the remote id into every objective already held, and returns this so
     * calls can be chained, as fromCursor does.
     */
    public Quest setRemote_id(long remote_id) {
        this.remote_id = remote_id;
        for (Objective objective : objectives.values()) {
            objective.setQuest_remote_id(remote_id);
        }
        return this;
    }

    public Quest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Quest setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getStart_time() {
        return start_time;
    }

    public Quest setStart_time(String start_time) {
        this.start_time = start_time;
        return this;
    }

    public String getEnd_time() {
        return end_time;
    }

    public Quest setEnd_time(String end_time) {
        this.end_time = end_time;
        return this;
    }

    public int getRepeat_interval() {
        return repeat_interval;
    }

    public Quest setRepeat_interval(int repeat_interval) {
        this.repeat_interval = repeat_interval;
        return this;
    }

    public int getVisibility() {
        return visibility;
    }

    public Quest setVisibility(int visibility) {
        this.visibility = visibility;
        return this;
    }

    public String getVisualization_method() {
        return visualization_method;
    }

    public Quest setVisualization_method(String visualization_method) {
        this.visualization_method = visualization_method;
        return this;
    }

    public int getNumber_of_daily_objectives() {
        return number_of_daily_objectives;
    }

    public Quest setNumber_of_daily_objectives(int number_of_daily_objectives) {
        this.number_of_daily_objectives = number_of_daily_objectives;
        return this;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Quest setCreated_at(String created_at) {
        this.created_at = created_at;
        return this;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public Quest setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
        return this;
    }

    public int getCategory_id() {
        return category_id;
    }

    public Quest setCategory_id(int category_id) {
        this.category_id = category_id;
        return this;
    }

    public String getCategory_name() {
        return category_name;
    }

    public Quest setCategory_name(String category_name) {
        this.category_name = category_name;
        return this;
    }

    public long getCreator_id() {
        return creator_id;
    }

    public Quest setCreator_id(long creator_id) {
        this.creator_id = creator_id;
        return this;
    }

    public String getLabel_do() {
        return label_do;
    }

    public Quest setLabel_do(String label_do) {
        this.label_do = label_do;
        return this;
    }

    public String getLabel_history() {
        return label_history;
    }

    public Quest setLabel_history(String label_history) {
        this.label_history = label_history;
        return this;
    }

    public String getLabel_description() {
        return label_description;
    }

    public Quest setLabel_description(String label_description) {
        this.label_description = label_description;
        return this;
    }

    public String getLabel_submit() {
        return label_submit;
    }

    public Quest setLabel_submit(String label_submit) {
        this.label_submit = label_submit;
        return this;
    }

    public boolean isIs_calender() {
        return is_calender;
    }

    public Quest setIs_calender(boolean is_calender) {
        this.is_calender = is_calender;
        return this;
    }

    public String getIcon_bg_color() {
        return icon_bg_color;
    }

    public Quest setIcon_bg_color(String icon_bg_color) {
        this.icon_bg_color = icon_bg_color;
        return this;
    }

    public String getPromo_image_url() {
        return promo_image_url;
    }

    public Quest setPromo_image_url(String promo_image_url) {
        this.promo_image_url = promo_image_url;
        return this;
    }

    /**
     * Stamps the objective with this quest's current local and remote ids before storing it, then
     * keys it by the objective's own remote id.
     */
    public Quest addObjective(Objective objective) {
        objective.setQuest_id(id);
        objective.setQuest_remote_id(remote_id);
        objectives.put(objective.getRemote_id(), objective);
        return this;
    }

    /**
     * The int is widened to long before the lookup because the keys are Long; an autoboxed Integer
     * would never equal a Long key, so without the cast every lookup would return null.
     */
    public Objective getObjective(int remote_id) {
        return objectives.get((long) remote_id);
    }

    /**
     * Returns the map's live values view, so removals through it change this quest, and iteration
     * order is not the insertion order.
     */
    public Collection<Objective> getObjectives() {
        return objectives.values();
    }

    public Quest setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public Quest setCore(boolean core) {
        this.core = core;
        return this;
    }

    public boolean isCore() {
        return core;
    }

    /**
     * Builds the name from the remote id, for example remote id 42 gives "Quest_42.jpg" and an
     * unset id gives "Quest_-1.jpg".
     */
    @Override
    public String getAssociatedImageFileName() {
        return String.format(IMAGE_FILE_NAME_TEMPLATE, remote_id);
    }

    /**
     * Downloads only the objectives' images by passing the context to each objective in turn; no
     * image for the quest itself is fetched here.
     */
    @Override
    public void downloadAssociatedImages(Context context) {
        Collection<Objective>objectives = getObjectives();
        for(Objective objective : objectives) {
            objective.downloadAssociatedImages(context);
        }
    }

    @Override
    public ImageAsset asImageAsset() {
        ImageAsset toReturn = new ImageAsset();

        return toReturn;
    }

    /**
     * Serialises the whole object with Gson, so the output includes the objectives map and every
     * field, whether or not it has been set.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Leaves out _id so the database assigns the local key on insert. Status is stored as its enum
     * name, which fromCursor turns back with valueOf. The two booleans are put as Boolean values
     * and are read back as integers greater than zero. Objectives are not part of this row.
     */
    @Override
    public ContentValues toContentValue() {
        ContentValues toReturn = new ContentValues();
        toReturn.put(COLUMNS.remote_id.name(), remote_id);
        toReturn.put(COLUMNS.status.name(), mStatus.name());
        toReturn.put(COLUMNS.title.name(), title);
        toReturn.put(COLUMNS.description.name(), description);
        toReturn.put(COLUMNS.start_time.name(), start_time);
        toReturn.put(COLUMNS.end_time.name(), end_time);
        toReturn.put(COLUMNS.repeat_interval.name(), repeat_interval);
        toReturn.put(COLUMNS.visibility.name(), visibility);
        toReturn.put(COLUMNS.visualization_method.name(), visualization_method);
        toReturn.put(COLUMNS.number_of_daily_objectives.name(), number_of_daily_objectives);
        toReturn.put(COLUMNS.created_at.name(), created_at);
        toReturn.put(COLUMNS.updated_at.name(), updated_at);
        toReturn.put(COLUMNS.category_id.name(), category_id);
        toReturn.put(COLUMNS.creator_id.name(), creator_id);
        toReturn.put(COLUMNS.label_do.name(), label_do);
        toReturn.put(COLUMNS.label_history.name(), label_history);
        toReturn.put(COLUMNS.label_description.name(), label_description);
        toReturn.put(COLUMNS.label_submit.name(), label_submit);
        toReturn.put(COLUMNS.is_calendar.name(), is_calender);
        toReturn.put(COLUMNS.icon_bg_color.name(), icon_bg_color);
        toReturn.put(COLUMNS.promo_image_url.name(), promo_image_url);
        toReturn.put(COLUMNS.category_name.name(), category_name);
        toReturn.put(COLUMNS.icon.name(), icon);
        toReturn.put(COLUMNS.core.name(), core);
        return toReturn;
    }

    /**
     * Expects the cursor to be on a row whose columns are in COLUMNS declaration order, for
     * example a query projected with COLUMNS.valuesAsStrings(), because every value is read by
     * ordinal rather than by name. Returns null instead of throwing when the row cannot be
     * rebuilt, so callers must check for null.
     */
    public static Quest fromCursor(Cursor cursor) {
        Quest toReturn = null;
        try {
            String statusString = cursor.getString(COLUMNS.status.ordinal());
            // A null status makes valueOf throw NullPointerException and an unknown name throws
            // IllegalArgumentException; both are caught below, so the method returns null.
            STATUS status = STATUS.valueOf(statusString);
            long id = cursor.getLong(COLUMNS._id.ordinal());
            long remote_id = cursor.getLong(COLUMNS.remote_id.ordinal());
            String title = cursor.getString(COLUMNS.title.ordinal());
            String description = cursor.getString(COLUMNS.description.ordinal());
            String start_time = cursor.getString(COLUMNS.start_time.ordinal());
            String end_time = cursor.getString(COLUMNS.end_time.ordinal());
            int repeat_interval = cursor.getInt(COLUMNS.repeat_interval.ordinal());
            int visibility = cursor.getInt(COLUMNS.visibility.ordinal());
            String visualization_method = cursor.getString(COLUMNS.visualization_method.ordinal());
            int number_of_daily_objectives = cursor.getInt(COLUMNS.number_of_daily_objectives.ordinal());
            String created_at = cursor.getString(COLUMNS.created_at.ordinal());
            String updated_at = cursor.getString(COLUMNS.updated_at.ordinal());
            int category_id = cursor.getInt(COLUMNS.category_id.ordinal());
            String category_name = cursor.getString(COLUMNS.category_name.ordinal());
            long creator_id = cursor.getLong(COLUMNS.creator_id.ordinal());
            String label_do = cursor.getString(COLUMNS.label_do.ordinal());
            String label_history = cursor.getString(COLUMNS.label_history.ordinal());
            String label_description = cursor.getString(COLUMNS.label_description.ordinal());
            String label_submit = cursor.getString(COLUMNS.label_submit.ordinal());
            // Any positive integer counts as true; zero, and the zero that getInt gives for a null
            // column, count as false.
            boolean is_calendar = cursor.getInt(COLUMNS.is_calendar.ordinal()) > 0 ? true :false;
            String icon_bg_color = cursor.getString(COLUMNS.icon_bg_color.ordinal());
            String promo_image_url = cursor.getString(COLUMNS.promo_image_url.ordinal());
            String icon = cursor.getString(COLUMNS.icon.ordinal());
            boolean core = cursor.getInt(COLUMNS.core.ordinal()) > 0 ? true : false;

            toReturn = new Quest();
            toReturn.setStatus(status);
            // setId runs before any objective exists, so its loop over objectives does nothing
            // here.
            toReturn.setId(id);
            toReturn
                    .setRemote_id(remote_id)
                    .setTitle(title)
                    .setDescription(description)
                    .setStart_time(start_time)
                    .setEnd_time(end_time)
                    .setRepeat_interval(repeat_interval)
                    .setVisibility(visibility)
                    .setVisualization_method(visualization_method)
                    .setNumber_of_daily_objectives(number_of_daily_objectives)
                    .setCreated_at(created_at)
                    .setUpdated_at(updated_at)
                    .setCategory_id(category_id)
                    .setCategory_name(category_name)
                    .setCreator_id(creator_id)
                    .setIcon(icon)
                    .setCore(core)
                    .setLabel_do(label_do)
                    .setLabel_history(label_history)
                    .setLabel_description(label_description)
                    .setLabel_submit(label_submit)
                    .setIs_calender(is_calendar)
                    .setIcon_bg_color(icon_bg_color)
                    .setPromo_image_url(promo_image_url);
        }
        catch (IllegalArgumentException | NullPointerException e) {
            // Reports the failure to Flurry as an error; toReturn may stay null or hold a partly
            // filled quest, depending on where the exception was thrown.
            FlurryAgent.onError("Content_Provider", "fromCursor. Could not reconstruct Quest table entry from content provider", e);
        }
        return toReturn;
    }

    /**
     * Declaration order matters: each constant's ordinal is the column index fromCursor reads, so
     * inserting a constant in the middle shifts every later index.
     */
    public static enum COLUMNS {
        _id                     ("integer primary key"),
        remote_id               ("integer"),
        status                  ("text"),
        title                   ("text"),
        description             ("text"),
        start_time              ("datetime"),
        end_time                ("datetime"),
        repeat_interval         ("integer"),
        visibility              ("integer"),
        visualization_method    ("text"),
        number_of_daily_objectives ("integer"),
        created_at              ("datetime"),
        updated_at              ("datetime"),
        category_id             ("integer"),
        creator_id              ("integer"),
        label_do                ("text"),
        label_history           ("text"),
        label_description       ("text"),
        label_submit            ("text"),
        is_calendar             ("boolean"),
        icon_bg_color           ("text"),
        promo_image_url         ("text"),
        category_name           ("text"),
        icon                    ("text"),
        core                    ("integer"),
        ;

        private String mSQLType;

        private COLUMNS(String sqlType) {
            mSQLType = sqlType;
        }

        /**
         * Gives the column definition used to build the table, for example title gives "title
         * text" and _id gives "_id integer primary key".
         */
        public String asSqlColumn() {
            return String.format("%s %s", name(),  mSQLType);
        }

        /**
         * Fills the array by ordinal, so position i holds the name fromCursor reads at index i,
         * which makes it a matching projection for a query.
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
     * Two quests are equal when their remote ids match, whatever their other fields. Two quests
     * that both still have the default remote id of -1 are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean toReturn = false;
        if (o instanceof Quest) {
            Quest quest = (Quest) o;
            toReturn = quest.getRemote_id() == getRemote_id();
        }
        return toReturn;
    }
}
