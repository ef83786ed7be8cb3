package com.galrelin.healthstorylines.Sync.ContentProvider;

import android.net.Uri;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;

public class HSContentProviderContract {
	public static final String PROVIDER_AUTHORITY =
			"com.galrelin.healthstorylines.adda.provider";
	public static final String ACCOUNT_TYPE = "healthstorylines.com";
	public static final String ACCOUNT = "Health Storylines Account";
	// Set before the table names: reading Reminders or the views initialises them, and their
	// URIs are built from this one.
	public static final Uri BASE_URI =
			Uri.parse("content://" + PROVIDER_AUTHORITY);
	
	public static final String TABLE_NAME_RESPONSES_MED_REMINDER = "ResponsesMedReminder";
	public static final String TABLE_NAME_QUESTS = "Quests";
	/**
	 * Reminders and the medication views take their names and URIs from their own classes, so the
	 * matcher and the clients use the same strings.
	 */
	public static final String TABLE_NAME_REMINDERS = Reminders.TABLE_NAME;
	public static final String VIEW_STORY_LINES_MEDICATION_TIMES = StorylinesMedicationView.NAME;
	public static final String TABLE_NAME_OBJECTIVES = "Objectives";
	public static final String TABLE_NAME_ANSWERS = "Answers";
	public static final String TABLE_NAME_RESPONSES = "Responses";
	public static final String TABLE_NAME_ENTRIES = "Entries";
	public static final String TABLE_NAME_ENTRY_ANSWERS = "EntryAnswers";
	public static final String TABLE_NAME_IMAGE_ASSETS = "ImageAssets";
	/**
	 * A matcher path only: query turns it into an inner join of Answers and ImageAssets, and write
	 * methods reject it.
	 */
	public static final String VIEW_NAME_ANSWER_IMAGE_ASSETS = "AnswerImageAssets";
	
	/**
	 * Method name to pass to ContentResolver.call; the provider compares it with equals and clears
	 * its tables on a match.
	 */
	public static final String METHOD_CLEAR_ALL = "HSContentProvider.clearAll";
	
	public static final Uri URI_RESPONSES_MED_REMINDER = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_RESPONSES_MED_REMINDER);
	public static final Uri URI_QUESTS = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_QUESTS);
	public static final Uri URI_REMINDERS = Reminders.URI;
    public static final Uri URI_STORY_LINES_MEDICATION_VIEW = StorylinesMedicationView.URI;
    public static final Uri URI_STORY_LINES_ARCHIVED_MEDICATION_VIEW = StorylinesArchivedMedicationView.URI;
	public static final Uri URI_OBJECTIVES = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_OBJECTIVES);
	public static final Uri URI_ANSWERS = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_ANSWERS);
	public static final Uri URI_RESPONSES = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_RESPONSES);
	public static final Uri URI_ENTRIES = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_ENTRIES);
	public static final Uri URI_ENTRY_ANSWERS = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_ENTRY_ANSWERS);
	public static final Uri URI_IMAGE_ASSETS = Uri.withAppendedPath(BASE_URI,
			TABLE_NAME_IMAGE_ASSETS);
	public static final Uri URI_ANSWER_IMAGE_ASSETS = Uri.withAppendedPath(BASE_URI,
			VIEW_NAME_ANSWER_IMAGE_ASSETS);
}
