package com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Helpers;

import android.database.Cursor;

/*
	CursorHelper.

	This class is used to open up values given a Cursor, converting between types.

	It will perform validation checks to avoid forcing developers to do it for us.


*/
public class CursorHelper
{

	public static Long getLong(String columnName, Cursor pCursor)
	{
		Long ret = null;

		// A null cursor, or a null or empty name, gives null.
		if(pCursor != null && ( columnName != null && !columnName.isEmpty()) )
		{
			int columnIndex = pCursor.getColumnIndex(columnName);
			// -1 means the cursor has no such column. The isNull check returns null instead of 0
			// for SQL NULL.
			if(columnIndex != -1 && !pCursor.isNull(columnIndex) )
				ret = pCursor.getLong(columnIndex);
		}

		return ret;
	}

	public static Integer getInteger(String columnName, Cursor pCursor)
	{
		Integer ret = null;

		if(pCursor != null && ( columnName != null && !columnName.isEmpty()) )
		{
			int columnIndex = pCursor.getColumnIndex(columnName);
			if(columnIndex != -1 && !pCursor.isNull(columnIndex) )
				ret = pCursor.getInt(columnIndex);
		}

		return ret;
	}


	public static String getString(String columnName, Cursor pCursor)
	{
		String ret = null;

		if(pCursor != null && ( columnName != null && !columnName.isEmpty()) )
		{
			int columnIndex = pCursor.getColumnIndex(columnName);
			if(columnIndex != -1)
				ret = pCursor.getString(columnIndex);
		}

		return ret;
	}

	public static Boolean getBoolean(String columnName, Cursor pCursor)
	{
		Boolean ret = null;
		String val = getString(columnName, pCursor);
		if( val != null )
			ret = Boolean.valueOf(val);
		return ret;
	}

}
