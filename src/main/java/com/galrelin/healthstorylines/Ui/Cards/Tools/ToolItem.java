/*
 * Plain holder for the look and target of one tile in ToolsView: its colors, icon, name, core
 * flag, the URL sent on tap and the backing Quest. ToolsView fills it through the setters.
 * formatUrl builds the tool URL from the tool_url_format string resource.
 */
package com.galrelin.healthstorylines.Ui.Cards.Tools;

import android.content.Context;

import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Ui.Menu.IconFont;

/**
 * ToolsView is made up of ToolItems
 */
public class ToolItem {
    /**
     * ToolsView sets 0 on quest tiles and a drawable id on the add and remove tiles.
     */
    private int mIconId;
    private int mBackgroundColor;
    private int mIconColor;
    private int mStrokeColor;
    private int mTextColor;
    private String mToolName;
    private IconFont mIconFont;
    /**
     * After ToolsView.setToolItems, only the add and remove tiles hold true here.
     */
    private boolean mIsCore;
    private String mUrlExtra;
    /**
     * Stays null for the add and remove tiles, which are never given a quest.
     */
    private Quest mQuest;

    public void setIconId(int iconDrawable) {
        mIconId = iconDrawable;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setIconColor(int iconColor) {
        mIconColor = iconColor;
    }

    public int getIconColor() {
        return mIconColor;
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public long getRemoteQuestId() {
        // Needs setQuest first; on a tile with no quest this throws NullPointerException.
        return mQuest.getRemote_id();
    }

    public void setToolName(String toolName) {
        mToolName = toolName;
    }

    public String getToolName() {
        return mToolName;
    }

    public void setIconFont(IconFont iconFont) {
        mIconFont = iconFont;
    }

    public IconFont getIconFont() {
        return mIconFont;
    }

    public void setCore(boolean core) {
        mIsCore = core;
    }

    public boolean isCore() {
        return mIsCore;
    }

    public void setQuest(Quest quest) {
        mQuest = quest;
    }

    public Quest getQuest() {
        return mQuest;
    }

    public void setToolUrlExtra(String toolUrlExtra) {
        mUrlExtra = toolUrlExtra;
    }

    public String getToolUrlExtra() {
        return mUrlExtra;
    }

    public static String formatUrl(String categoryName, long remoteQuestId, Context context) {
        String url = context.getResources().getString(R.string.tool_url_format);

        // The resource's first placeholder receives categoryName and its second receives
        // remoteQuestId. That second placeholder must accept a long, or String.format throws
        // IllegalFormatConversionException.
        return String.format(url, categoryName, remoteQuestId);
    }
}
