/*
 * Exposes the app's SQLite tables to content resolvers, routing each request URI through a static
 * UriMatcher to an integer code. Collection URIs such as .../Quests act on a whole table.
 * Single-row URIs such as .../Quests/42 replace the caller's selection with an _id filter, then
 * fall through to the matching collection case to pick the table. query, insert, update, delete
 * and bulkInsert all share one database helper, created in onCreate and closed in shutdown. Reads
 * of the two medication views are handed to their view classes, and call() with the clear-all
 * method empties seven of the tables.
 */
package com.galrelin.healthstorylines.Sync.ContentProvider;

import static com.galrelin.healthstorylines.Sync.ContentProvider.HSContentProviderContract.*;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ImageAsset;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Objective;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Reminders;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.ResponseTableEntry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesArchivedMedicationView;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Views.StorylinesMedicationView;

public class HSContentProvider extends ContentProvider {

	/**
	 * Match codes returned by mMatcher. Most tables have a collection code and a single-row code
	 * one higher; Reminders, the answer/image join and the two medication views have only one
	 * code. The values only need to be distinct and non-negative, because every method treats a
	 * negative match (UriMatcher.NO_MATCH is -1) as an unknown URI.
	 */
	private static final int RESPONSES_MED_REMINDER_URI_MATCH = 0;
	private static final int RESPONSES_MED_REMINDER_SINGLE_URI_MATCH = 1;
	private static final int QUESTS_URI_MATCH = 2;
	private static final int QUESTS_SINGLE_URI_MATCH = 3;
	private static final int OBJECTIVES_URI_MATCH = 4;
	private static final int OBJECTIVES_SINGLE_URI_MATCH = 5;
	private static final int ANSWERS_URI_MATCH = 6;
	private static final int ANSWERS_SINGLE_URI_MATCH = 7;
	private static final int RESPONSES_URI_MATCH = 8;
	private static final int RESPONSES_SINGLE_URI_MATCH = 9;
	private static final int ENTRIES_URI_MATCH = 10;
	private static final int ENTRIES_SINGLE_URI_MATCH = 11;
	private static final int ENTRY_ANSWERS_URI_MATCH = 12;
	private static final int ENTRY_ANSWERS_SINGLE_URI_MATCH = 13;
	private static final int IMAGE_ASSETS_URI_MATCH = 14;
	private static final int IMAGE_ASSETS_SINGLE_URI_MATCH = 15;
	private static final int ANSWERS_IMAGE_ASSETS_URI_MATCH = 16;

	private static final int REMINDERS_URI_MATCH = 17;

    private static final int STORY_LINES_MEDICATION_URI_MATCH = 18;

    private static final int STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH = 19;

	/**
	 * Filled once in the static block. A "/#" path matches only when its last segment is all
	 * digits, so Quests/42 gives QUESTS_SINGLE_URI_MATCH, while Quests/abc gives NO_MATCH and
	 * never reaches ContentUris.parseId.
	 */
	private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_RESPONSES_MED_REMINDER, RESPONSES_MED_REMINDER_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_RESPONSES_MED_REMINDER + "/#", RESPONSES_MED_REMINDER_SINGLE_URI_MATCH);

		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_QUESTS, QUESTS_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_QUESTS + "/#", QUESTS_SINGLE_URI_MATCH);

		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_OBJECTIVES, OBJECTIVES_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_OBJECTIVES + "/#", OBJECTIVES_SINGLE_URI_MATCH);

		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ANSWERS, ANSWERS_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ANSWERS + "/#", ANSWERS_SINGLE_URI_MATCH);

		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_RESPONSES, RESPONSES_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_RESPONSES + "/#", RESPONSES_SINGLE_URI_MATCH);
		
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ENTRIES, ENTRIES_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ENTRIES + "/#", ENTRIES_SINGLE_URI_MATCH);

		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ENTRY_ANSWERS, ENTRY_ANSWERS_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_ENTRY_ANSWERS + "/#", ENTRY_ANSWERS_SINGLE_URI_MATCH);
		
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_IMAGE_ASSETS, IMAGE_ASSETS_URI_MATCH);
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_IMAGE_ASSETS + "/#", IMAGE_ASSETS_SINGLE_URI_MATCH);

		// The join path has no table behind it and no single-row form. Only query handles its
		// code: insert, update and delete throw for it, and bulkInsert returns 0.
		mMatcher.addURI(PROVIDER_AUTHORITY, VIEW_NAME_ANSWER_IMAGE_ASSETS, ANSWERS_IMAGE_ASSETS_URI_MATCH);
		
		mMatcher.addURI(PROVIDER_AUTHORITY, TABLE_NAME_REMINDERS, REMINDERS_URI_MATCH);

        // The two medication views are registered for reads. query delegates them to their view
        // classes, while insert, update and delete throw for their codes and bulkInsert ignores
        // them.
        mMatcher.addURI(PROVIDER_AUTHORITY, VIEW_STORY_LINES_MEDICATION_TIMES,
                STORY_LINES_MEDICATION_URI_MATCH);

        mMatcher.addURI(PROVIDER_AUTHORITY, StorylinesArchivedMedicationView.NAME,
                STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH);
	}

	/**
	 * Shared by every operation: assigned in onCreate and closed in shutdown.
	 */
	private HSContentDataBaseHelper mDatabase;

	@Override
	public boolean onCreate() {
		// Only constructs the helper; SQLiteOpenHelper opens the database file on the first
		// getReadableDatabase or getWritableDatabase call.
		mDatabase = new HSContentDataBaseHelper(getContext());
		return true;
	}

	@Override
	public void shutdown() {
		mDatabase.close();
		super.shutdown();
	}

	@Override
	public String getType(Uri uri) {
		String s = new String();
		return s;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int match = mMatcher.match(uri);

		// Rejects unregistered paths before the switch. The default branch below handles only
		// registered codes that this method has no case for.
		if (match < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (match) {
		case ANSWERS_IMAGE_ASSETS_URI_MATCH:
			// Pairs each answer with every image asset whose parent_remote_id equals the answer's
			// remote_id, so answers without an image asset are left out. Any column name present
			// in both tables has to be qualified with its table name in projection or selection.
			builder.setTables(TABLE_NAME_ANSWERS + " INNER JOIN " + TABLE_NAME_IMAGE_ASSETS + " ON " +
					TABLE_NAME_ANSWERS + "." + Answer.COLUMNS.remote_id.name() + " = " +
					TABLE_NAME_IMAGE_ASSETS + "." + ImageAsset.COLUMNS.parent_remote_id.name());
			break;
		// Each single-row case overwrites the caller's selection and arguments with an _id filter
		// built from the URI. It has no break and falls through to the collection case that sets
		// the table. For example, ResponsesMedReminder/12 becomes selection "_id = ?" with args
		// {"12"}.
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH:
			selection = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_MED_REMINDER_URI_MATCH:
			builder.setTables(TABLE_NAME_RESPONSES_MED_REMINDER);
			break;
		case QUESTS_SINGLE_URI_MATCH:
			selection = Quest.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case QUESTS_URI_MATCH:
			builder.setTables(TABLE_NAME_QUESTS);
			break;
		case OBJECTIVES_SINGLE_URI_MATCH:
			selection = Objective.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case OBJECTIVES_URI_MATCH:
			builder.setTables(TABLE_NAME_OBJECTIVES);
			break;
		case ANSWERS_SINGLE_URI_MATCH:
			selection = Answer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ANSWERS_URI_MATCH:
			builder.setTables(TABLE_NAME_ANSWERS);
			break;
		case RESPONSES_SINGLE_URI_MATCH:
			selection = Response.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_URI_MATCH:
			builder.setTables(TABLE_NAME_RESPONSES);
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH:
			selection = EntryAnswer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRY_ANSWERS_URI_MATCH:
			builder.setTables(TABLE_NAME_ENTRY_ANSWERS);
			break;			
		case ENTRIES_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRIES_URI_MATCH:
			builder.setTables(TABLE_NAME_ENTRIES);
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH:
			selection = ImageAsset.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case IMAGE_ASSETS_URI_MATCH:
			builder.setTables(TABLE_NAME_IMAGE_ASSETS);
			break;
		case REMINDERS_URI_MATCH:
			builder.setTables(TABLE_NAME_REMINDERS);
			break;
            case STORY_LINES_MEDICATION_URI_MATCH:
                // Both view cases return the delegated cursor at once, so the notification URI
                // registration below is not applied to them here. The caller's projection,
                // selection and sort order are passed through unchanged.
                return StorylinesMedicationView.query(mDatabase, projection, selection, selectionArgs, sortOrder);
            case STORY_LINES_ARCHIVED_MEDICATION_URI_MATCH:
                return StorylinesArchivedMedicationView.query(mDatabase, projection, selection, selectionArgs, sortOrder);
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		// groupBy, having and limit are always null, so callers can only filter and sort.
		Cursor cursor = builder.query(mDatabase.getReadableDatabase(), projection,
				selection, selectionArgs, null, null, sortOrder, null);

		if (cursor != null) {
			final Context ctx = getContext();
			if (ctx != null) {
				// Registers the request URI on the cursor so it can be refreshed when a write on
				// this provider calls notifyChange for a related URI. The null context check
				// avoids dereferencing a provider that has no context attached.
				cursor.setNotificationUri(ctx.getContentResolver(), uri);
			}
		}

		return cursor;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] contentValueList) {
		int numInserts = 0;
		// Only the Quests, Objectives, Answers and Reminders collection URIs insert anything. A
		// null uri or array, or any other URI, returns 0 without touching the database.
		if (uri != null && contentValueList != null) {
			int match = mMatcher.match(uri);
			switch (match) {
			case (QUESTS_URI_MATCH):
				numInserts = genericBulkInsert(TABLE_NAME_QUESTS, contentValueList, mDatabase);
				genericNotify(getContext(), uri, numInserts);
				break;
			case (OBJECTIVES_URI_MATCH):
				numInserts = genericBulkInsert(TABLE_NAME_OBJECTIVES, contentValueList, mDatabase);
				genericNotify(getContext(), uri, numInserts);
				break;
			case (ANSWERS_URI_MATCH):
				numInserts = genericBulkInsert(TABLE_NAME_ANSWERS, contentValueList, mDatabase);
				genericNotify(getContext(), uri, numInserts);
				break;
			case (REMINDERS_URI_MATCH):
				// Reminders uses its own routine and makes no genericNotify call here; its return
				// value is passed back as the count.
				numInserts = Reminders.deleteAllThenInsert(contentValueList, mDatabase);
				break;
			default:
				break;
			}
		}
		return numInserts;
	}
	
	@Deprecated
	private static void genericNotify(Context c, Uri uri, int numInserts) {
		// Skips the notification when no row went in, for example when every row failed.
		if (numInserts > 0) {
			c.getContentResolver().notifyChange(uri, null);
		}
	}

	/**
	 * Puts all rows into one transaction that is marked successful even when some rows fail. Rows
	 * that insert are committed, and each failed row is skipped and left out of the count: 5
	 * values with 2 constraint failures commit 3 rows and return 3.
	 */
	private static int genericBulkInsert(String tableName, ContentValues[] contentValueList,
			SQLiteOpenHelper db) {
		int numInserted = 0;
		// A null table name returns 0 without opening the database.
		if (tableName != null) {
			SQLiteDatabase sqlDB = db.getWritableDatabase();
			sqlDB.beginTransaction();
			for (ContentValues v : contentValueList) {
				try {
					if (sqlDB.insertOrThrow(tableName, null, v) != -1) {
						numInserted++;
					}
				} catch (SQLException e) {
					// ignore this exception
				}
			}
			sqlDB.setTransactionSuccessful();
			sqlDB.endTransaction();
		}
		return numInserted;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int match = mMatcher.match(uri);

		if (match < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}

		String tableName;
		// Only the collection URIs of the eight tables below are accepted. Single-row URIs,
		// Reminders, the join and the views throw IllegalArgumentException.
		switch (match) {
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case QUESTS_URI_MATCH:
			tableName = TABLE_NAME_QUESTS;
			break;
		case OBJECTIVES_URI_MATCH:
			tableName = TABLE_NAME_OBJECTIVES;
			break;
		case ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ANSWERS;
			break;
		case RESPONSES_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES;
			break;
		case ENTRIES_URI_MATCH:
			tableName = TABLE_NAME_ENTRIES;
			break;
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ENTRY_ANSWERS;
			break;
		case IMAGE_ASSETS_URI_MATCH:
			tableName = TABLE_NAME_IMAGE_ASSETS;
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
		// insertOrThrow raises SQLException on failure rather than returning -1, so the id
		// appended below belongs to the inserted row. A new row 7 in Quests yields .../Quests/7.
		long id = sqlDB.insertOrThrow(tableName, null, values);
		Uri insertUri = ContentUris.withAppendedId(uri, id);

		// Observers are notified on the new row's URI, not on the collection URI that was passed
		// in.
		getContext().getContentResolver().notifyChange(insertUri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = mMatcher.match(uri);

		if (match < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}

		String tableName;
		switch (match) {
		// Same fall-through routing as query. Collection URIs keep the caller's selection, and a
		// null selection deletes every row of the table.
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH:
			selection = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case QUESTS_SINGLE_URI_MATCH:
			selection = Quest.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case QUESTS_URI_MATCH:
			tableName = TABLE_NAME_QUESTS;
			break;
		case OBJECTIVES_SINGLE_URI_MATCH:
			selection = Objective.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case OBJECTIVES_URI_MATCH:
			tableName = TABLE_NAME_OBJECTIVES;
			break;
		case ANSWERS_SINGLE_URI_MATCH:
			selection = Answer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ANSWERS;
			break;
		case RESPONSES_SINGLE_URI_MATCH:
			selection = Response.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES;
			break;
		case ENTRIES_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRIES_URI_MATCH:
			tableName = TABLE_NAME_ENTRIES;
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ENTRY_ANSWERS;
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH:
			selection = ImageAsset.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case IMAGE_ASSETS_URI_MATCH:
			tableName = TABLE_NAME_IMAGE_ASSETS;
			break;
		// Reminders rows can be removed only through the collection URI and the caller's
		// selection, since no single-row Reminders path is registered.
		case REMINDERS_URI_MATCH:
			tableName = HSContentProviderContract.TABLE_NAME_REMINDERS;
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
		int count = sqlDB.delete(tableName, selection, selectionArgs);

		// Notifies on the request URI, and only when at least one row was removed.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = mMatcher.match(uri);

		if (match < 0) {
			throw new IllegalArgumentException("Could not recognize URI " + uri);
		}

		String tableName;
		switch (match) {
		// Routes like delete except that Reminders has no case, so updating it throws. A null
		// selection on a collection URI updates every row of that table.
		case RESPONSES_MED_REMINDER_SINGLE_URI_MATCH:
			selection = ResponseTableEntry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_MED_REMINDER_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES_MED_REMINDER;
			break;
		case QUESTS_SINGLE_URI_MATCH:
			selection = Quest.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case QUESTS_URI_MATCH:
			tableName = TABLE_NAME_QUESTS;
			break;
		case OBJECTIVES_SINGLE_URI_MATCH:
			selection = Objective.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case OBJECTIVES_URI_MATCH:
			tableName = TABLE_NAME_OBJECTIVES;
			break;
		case ANSWERS_SINGLE_URI_MATCH:
			selection = Answer.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ANSWERS;
			break;
		case RESPONSES_SINGLE_URI_MATCH:
			selection = Response.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case RESPONSES_URI_MATCH:
			tableName = TABLE_NAME_RESPONSES;
			break;
		case ENTRIES_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRIES_URI_MATCH:
			tableName = TABLE_NAME_ENTRIES;
			break;
		case ENTRY_ANSWERS_SINGLE_URI_MATCH:
			selection = Entry.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case ENTRY_ANSWERS_URI_MATCH:
			tableName = TABLE_NAME_ENTRY_ANSWERS;
			break;
		case IMAGE_ASSETS_SINGLE_URI_MATCH:
			selection = ImageAsset.COLUMNS._id.name() + " = ?";
			selectionArgs = new String[] {
					Long.toString(ContentUris.parseId(uri))
			};
		case IMAGE_ASSETS_URI_MATCH:
			tableName = TABLE_NAME_IMAGE_ASSETS;
			break;
			default:
				throw new IllegalArgumentException("Unsupported URI " + uri);
		}

		SQLiteDatabase sqlDB = mDatabase.getWritableDatabase();
		int count = sqlDB.update(tableName, values, selection, selectionArgs);

		if (count > 0) {
			// Notifies on the request URI only when at least one row changed.
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	/**
	 * Handles provider method calls; {@link HSContentProviderContract#METHOD_CLEAR_ALL} clears the stored data.
	 * 
	 * @param method
	 *            - the name of the method to run.
	 * @param arg
	 *            - unused
	 * @param extras
	 *            - unused, may be null.
	 * @return always null
	 */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Any other method name does nothing. The row count from clearAll is discarded and no
		// change notification is sent.
		if (method.equals(HSContentProviderContract.METHOD_CLEAR_ALL)) {
			clearAll();
		}
		return null;
	}

	/**
	 * Deletes all rows from the med reminder response, response, entry, entry answer, quest,
	 * objective and answer tables.
	 * 
	 * @return the total number of deleted rows
	 */
	private int clearAll() {
		// The seven deletes run one after another with no explicit transaction, so a failure
		// partway leaves the earlier tables already emptied. ImageAssets and Reminders are not
		// touched.
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		int numDeleted = 0;
		numDeleted += db.delete(TABLE_NAME_RESPONSES_MED_REMINDER, null, null);
		numDeleted += db.delete(TABLE_NAME_RESPONSES, null, null);
		numDeleted += db.delete(TABLE_NAME_ENTRIES, null, null);
		numDeleted += db.delete(TABLE_NAME_ENTRY_ANSWERS, null, null);
		numDeleted += db.delete(TABLE_NAME_QUESTS, null, null);
		numDeleted += db.delete(TABLE_NAME_OBJECTIVES, null, null);
		numDeleted += db.delete(TABLE_NAME_ANSWERS, null, null);
		return numDeleted;
	}

}
