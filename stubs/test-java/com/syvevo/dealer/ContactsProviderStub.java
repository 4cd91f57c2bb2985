/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * lacks; tests and the start register it. It keeps the raw contacts and data rows that inserts add
 * and answers the contacts and phones queries from them; the raw contact's id is its lookup key.
 */
package com.syvevo.dealer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider
{
	private final List<ContentValues> rawContacts = new ArrayList<>();
	private final List<ContentValues> data = new ArrayList<>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		List<ContentValues> table = uri.getPath().equals("/raw_contacts") ? rawContacts : data;
		table.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, table.size());
	}

	/** The value of a data row's column for one raw contact and kind; null where there is none. */
	private String value(long rawContactId, String mimeType, String column)
	{
		for (ContentValues row : data)
			if (row.getAsLong(Data.RAW_CONTACT_ID) == rawContactId && mimeType.equals(row.getAsString(Data.MIMETYPE)))
				return row.getAsString(column);
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(new String[] { Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Phone.NUMBER });
		for (long id = 1; id <= rawContacts.size(); id++)
		{
			String number = value(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER);
			if (uri.equals(Contacts.CONTENT_URI) || number != null)
				cursor.addRow(new Object[] { "" + id, value(id, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME), number });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
