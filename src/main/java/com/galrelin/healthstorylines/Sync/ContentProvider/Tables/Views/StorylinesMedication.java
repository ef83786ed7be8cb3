/*
 * Holds one medication row as read from a view cursor or passed in directly, with no setters once
 * it is built. The cursor constructor looks each column up by name through CursorHelper, so it
 * works with any column order, but the names must match the aliases used in the view projections.
 * Boxed types let each field hold null. The repeat-type checks compare mRepeatType
 * case-insensitively and return false when it is null.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views;

import android.database.Cursor;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers.CursorHelper;

public class StorylinesMedication {
    private final Long mId;
    private final Long mReminderId;
    private final Long mQuestRemoteId;
    private final Long mObjectiveRemoteId;
    private final String mFullName;
    private final String mTime;
    private final Boolean mRepeat;
    private final String mRepeatType;
    private final String mStartDate;
    private final String mEndDate;
    private final String mCategoryName;
    private final Integer mDayNumber;
    private final String mDisplayName;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public StorylinesMedication(Long id,
                                Long reminderId,
                                Long questRemoteId,
                                Long objectiveRemoteId,
                                String fullName,
                                String time,
                                Boolean repeat,
                                String repeatType,
                                String startDate,
                                String endDate,
                                String categoryName,
                                Integer dayNumber,
                                String displayName) {
        mId = id;
        mReminderId = reminderId;
        mQuestRemoteId = questRemoteId;
        mObjectiveRemoteId = objectiveRemoteId;
        mFullName = fullName;
        mTime = time;
        mRepeat = repeat;
        mRepeatType = repeatType;
        mStartDate = startDate;
        mEndDate = endDate;
        mCategoryName = categoryName;
        mDayNumber = dayNumber;
        mDisplayName = displayName;
    }

    /**
     * Package-private, and called once per row by readStorylinesArchivedMedicationViewFromDisk.
     * The literals "_id", "reminder_id" and "full_name" must match the aliases written in the view
     * projections, because those columns have no Projections constant here.
     */
    StorylinesMedication(Cursor cursor) {
        mId = CursorHelper.getLong("_id", cursor);
        mReminderId = CursorHelper.getLong("reminder_id", cursor);
        mQuestRemoteId = CursorHelper.getLong(StorylinesMedicationView.Projections.QUEST_REMOTE_ID, cursor);
        mObjectiveRemoteId = CursorHelper.getLong(StorylinesMedicationView.Projections.OBJECTIVE_REMOTE_ID, cursor);
        mFullName = CursorHelper.getString("full_name", cursor);
        mTime = CursorHelper.getString(StorylinesMedicationView.Projections.TIME, cursor);
        // Read as a Boolean through CursorHelper, not as the raw stored value.
        mRepeat = CursorHelper.getBoolean(StorylinesMedicationView.Projections.REPEAT, cursor);
        mRepeatType = CursorHelper.getString(StorylinesMedicationView.Projections.REPEAT_TYPE, cursor);
        mStartDate = CursorHelper.getString(StorylinesMedicationView.Projections.START_DATE, cursor);
        mEndDate = CursorHelper.getString(StorylinesMedicationView.Projections.END_DATE, cursor);
        mCategoryName = CursorHelper.getString(StorylinesMedicationView.Projections.CATEGORY_NAME, cursor);
        // Read as an Integer; StorylinesMedicationObjectiveGroup.getDayNumbers skips rows where
        // this is null.
        mDayNumber = CursorHelper.getInteger(StorylinesMedicationView.Projections.DAY_NUMBER, cursor);
        mDisplayName = CursorHelper.getString(StorylinesMedicationView.Projections.DISPLAY_NAME, cursor);
    }

    public Long getId() {
        return mId;
    }

    public Long getReminderId() {return mReminderId;}

    public Long getQuestRemoteId() {
        return mQuestRemoteId;
    }

    public Long getObjectiveRemoteId() {
        return mObjectiveRemoteId;
    }

    public String getFullName() {
        return mFullName;
    }

    public String getTime() {
        return mTime;
    }

    public Boolean getRepeat() {
        return mRepeat;
    }

    public String getRepeatType() {return mRepeatType;}

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public Integer getDayNumber() { return mDayNumber; }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Case-insensitive, so "Weekly" and "WEEKLY" both match; a null repeat type gives false here
     * and in isDaily and isMonthly.
     */
    public boolean isWeekly() { return (mRepeatType == null) ? false : mRepeatType.equalsIgnoreCase("weekly");}

    public boolean isDaily() { return (mRepeatType == null) ? false : mRepeatType.equalsIgnoreCase("daily"); }

    public boolean isMonthly() { return (mRepeatType == null) ? false : mRepeatType.equalsIgnoreCase("monthly");}
}
