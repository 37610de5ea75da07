// Stand-in for the device's contacts provider: keeps contacts and their data rows in SQLite, in
// ContactsContract's column names, and answers the URIs that the plugin queries.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private SQLiteOpenHelper database;

	@Override
	public boolean onCreate() {
		database = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, "
						+ "data1, data2, data3, data4, data5, data6, data7, data8, data9, data10)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<>();
		String rows = "data";
		if (uri.equals(Contacts.CONTENT_URI)) {
			rows = "(SELECT *, EXISTS (SELECT 1 FROM data WHERE contact_id = contacts._id AND mimetype = ?) AS has_phone_number FROM contacts)";
			args.add(Phone.CONTENT_ITEM_TYPE);
		} else if (!uri.equals(Data.CONTENT_URI)) {
			rows = "(SELECT * FROM data WHERE mimetype = ?)";
			args.add(uri.equals(Phone.CONTENT_URI) ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
		}
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return database.getReadableDatabase().query(rows, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
	}

	/** Takes a contact row at Contacts.CONTENT_URI, a data row at Data.CONTENT_URI. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = uri.equals(Contacts.CONTENT_URI) ? "contacts" : "data";
		return ContentUris.withAppendedId(uri, database.getWritableDatabase().insert(table, null, values));
	}

	/**
	 * Gives null for every URI in this stub, unlike Android's contacts provider, which gives the
	 * MIME type of each URI it serves.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * delete and update change no rows and always return 0 here, unlike Android's contacts
	 * provider, which applies them to the selected rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
