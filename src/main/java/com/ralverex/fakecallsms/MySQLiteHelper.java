package com.ralverex.fakecallsms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores the saved fake callers in table "call" of database "CallDB".
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	public static final String DATABASE_NAME = "CallDB";

	// Call table column names
	private static final String TABLE_CALLS = "call";
	/**
	 * COLUMNS order fixes the cursor indices 0 to 4 read by getCallItem.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_TYPE = "type";

	
	private static final String[] COLUMNS = { KEY_ID, KEY_NAME, KEY_NUMBER, KEY_IMAGE, KEY_TYPE};

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_CALL_TABLE = "CREATE TABLE " + TABLE_CALLS + " ( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ KEY_NAME + " TEXT, " 
				+ KEY_NUMBER + " TEXT, " 
				+ KEY_IMAGE + " TEXT, " 
				+ KEY_TYPE + " INTEGER )";

		// Create calls table
		db.execSQL(CREATE_CALL_TABLE);

	}

	/**
	 * Any version change drops the table, losing every stored call item.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop calls table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);

		// Create tables again
		onCreate(db);
	}

	/**
	 * CRUD operations (create "add", read "get", update, delete
	 * "call" + get all) call item table name
	 */

	// CallItem
	public void addCallItem(CallItem callItem) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, callItem.getName());
		values.put(KEY_NUMBER, callItem.getNumber());
		values.put(KEY_IMAGE, callItem.getImage());
		values.put(KEY_TYPE, callItem.getType());

		// Inserting Row
		db.insert(TABLE_CALLS, null, values);
		// 2. Close
		db.close();

	}

	/**
	 * A missing id leaves the cursor empty, and getString(0) then throws before the cursor is
	 * closed; the database is left open.
	 */
	public CallItem getCallItem(int id) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor = db.query(TABLE_CALLS, // a. table
				COLUMNS, // b. column names
				" id = ?", // c. selections
				new String[] { String.valueOf(id) }, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// 3. if we got results, get the first one
		if (cursor != null)
			cursor.moveToFirst();

		// 4. build call item object
		CallItem callItem = new CallItem();
		// The id and type are read as text and parsed, so a null type fails in parseInt.
		callItem.setId(Integer.parseInt(cursor.getString(0)));
		callItem.setName(cursor.getString(1));
		callItem.setNumber(cursor.getString(2));
		callItem.setImage(cursor.getString(3));
		callItem.setType(Integer.parseInt(cursor.getString(4)));
		cursor.close();
		return callItem;

	}

	public List<CallItem> getAllCallItems() {

		List<CallItem> callItems = new LinkedList<CallItem>();

		// 1. build the query
		String query = "SELECT  * FROM " + TABLE_CALLS +  " ORDER BY id DESC";

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build call item and add it to list
		CallItem callItem = null;
		if (cursor.moveToFirst()) {
			do {
				callItem = new CallItem();
				callItem.setId(Integer.parseInt(cursor.getString(0)));
				callItem.setName(cursor.getString(1));
				callItem.setNumber(cursor.getString(2));
				callItem.setImage(cursor.getString(3));
				callItem.setType(Integer.parseInt(cursor.getString(4)));

				// Add call item to list
				callItems.add(callItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return callItems;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has that id.
	 */
	public int updateCallItem(CallItem callItem) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, callItem.getName());
		values.put(KEY_NUMBER, callItem.getNumber());
		values.put(KEY_IMAGE, callItem.getImage());
		values.put(KEY_TYPE, callItem.getType());

		// 3. updating row
		int i = db.update(TABLE_CALLS, // table
				values, // column/value
				"id = ?", // selections
				new String[] { String.valueOf(callItem.getId()) }); // selection
																	// args

		// 4. close
		db.close();

		return i;

	}

	public void deleteCallItem(CallItem callItem) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. delete
		db.delete(TABLE_CALLS, "id = ?",
				new String[] { String.valueOf(callItem.getId()) });

		// 3. close
		db.close();
	}


	

}
