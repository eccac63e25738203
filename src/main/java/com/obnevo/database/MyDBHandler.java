package com.obnevo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps two tables of identical shape, list and Likedlist, each holding at most one row per nid
 * because of the UNIQUE constraint.
 */
public class MyDBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "DuraShapeApp.db";
	/**
	 * Raising this number runs onUpgrade, which drops both tables and loses every stored row.
	 */
	private static final int DATABASE_VERSION = 4;
	// Table names
	public static final String TABLE_LIST = "list";
	public static final String TABLE_LIKEDLIST = "Likedlist";
	// Column names
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_IMEI = "imei";
	public static final String COLUMN_NID = "nid";
	/**
	 * Same column name as COLUMN_NID, so both constants address the one nid column in either
	 * table.
	 */
	public static final String COLUMN_LIKEDNID = "nid";

	/**
	 * Set to the nid of the most recent row inserted by addReadList or addLikedList; an existing
	 * nid leaves it unchanged.
	 */
	public static  String readnid;

	/**
	 * Set by addReadList: true when a new row was inserted, false when the nid was already present.
	 * Not synchronized across threads.
	 */
	public static  Boolean newRead=false;
	public static  Boolean flag1=false;

	public MyDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_LIST_TABLE = "CREATE TABLE " + TABLE_LIST + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_IMEI
				+ " TEXT," + COLUMN_NID + " TEXT UNIQUE )";

		String CREATE_LIKED_TABLE = "CREATE TABLE " + TABLE_LIKEDLIST + "("
				+ COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_IMEI
				+ " TEXT," + COLUMN_NID + " TEXT UNIQUE )";

		db.execSQL(CREATE_LIST_TABLE);
		db.execSQL(CREATE_LIKED_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops rather than migrates, so any version change starts from empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIST); 
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIKEDLIST); 
		onCreate(db);
	}
	
	 // Add record to the list table if it is not there yet
	public void addReadList(ReadListBean readbean) {

		// The lookup comes first so an existing nid is skipped instead of hitting the UNIQUE
		// constraint during insert.
		Cursor c =getRecord(readbean.getNid());

		if(c!=null && c.getCount()>0){
			c.moveToFirst();
			
			 newRead=false; 
		}else{
			 newRead=true; 
		ContentValues values = new ContentValues();
		values.put(COLUMN_IMEI, readbean.getImei());
		values.put(COLUMN_NID, readbean.getNid());

		SQLiteDatabase db = this.getWritableDatabase();
		
		// Written before the insert, so it holds the nid even if the insert itself returns -1.
		readnid=readbean.getNid();
		
		// Inserting Row
		db.insert(TABLE_LIST, null, values);
		db.close(); // Closing database connection
		
		}
		if (c != null)
			c.close();
	}
	//Add Liked list
	public void addLikedList(ReadListBean readbean) {
     
		 // Same check-then-insert pattern as addReadList, but newRead is not updated here.
		 Cursor c =getRecordLikedList(readbean.getNid());
			if(c!=null && c.getCount()>0){
			c.moveToFirst();
				
			}else{
			ContentValues values = new ContentValues();
			values.put(COLUMN_IMEI, readbean.getImei());
			values.put(COLUMN_NID, readbean.getNid());

			SQLiteDatabase db = this.getWritableDatabase();
			
			readnid=readbean.getNid();
			
			// Inserting Row
			db.insert(TABLE_LIKEDLIST, null, values);
			db.close(); // Closing database connection
			
			}
			if (c != null)
				c.close();
		
	}
	public void setNID(String nid) {
		
	}

	// Get a Single Record By Id
	public ReadListBean getReadList(String id) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_LIST, new String[] { COLUMN_ID,
				COLUMN_IMEI, COLUMN_NID }, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		// A query with no match returns an empty cursor: no row has this id.
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		ReadListBean readbean = new ReadListBean();
		// The _id column is read as text and parsed back to an int.
		readbean.setId(Integer.parseInt(cursor.getString(0)));
		readbean.setImei(cursor.getString(1));
		readbean.setNid(cursor.getString(2));
		cursor.close();

		return readbean;
	}
	// Get a Single Record By Id of liked list
	public ReadListBean getLikedList(String id) {

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_LIKEDLIST, new String[] { COLUMN_ID,
				COLUMN_IMEI, COLUMN_NID }, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		ReadListBean readbean = new ReadListBean();
		readbean.setId(Integer.parseInt(cursor.getString(0)));
		readbean.setImei(cursor.getString(1));
		readbean.setNid(cursor.getString(2));
		cursor.close();

		return readbean;
	}

	public Cursor getRecord( String nid) throws SQLException 
    {

    SQLiteDatabase db = this.getReadableDatabase();

	  // The nid is bound as an argument; a null nid keeps the literal comparison
	  return db.query(true, TABLE_LIST, new String[] {COLUMN_ID, COLUMN_IMEI, 
			  COLUMN_NID}, nid == null ? COLUMN_NID + " = " + nid : COLUMN_NID + " = ?",
			  nid == null ? null : new String[] { nid },
	        null, null, null, null);
     
    }
	public Cursor getRecordLikedList( String nid) throws SQLException 
    {

    SQLiteDatabase db = this.getReadableDatabase();

	  // The nid is bound as an argument; a null nid keeps the literal comparison
	  return db.query(true, TABLE_LIKEDLIST, new String[] {COLUMN_ID, COLUMN_IMEI, 
			  COLUMN_NID}, nid == null ? COLUMN_NID + " = " + nid : COLUMN_NID + " = ?",
			  nid == null ? null : new String[] { nid },
	        null, null, null, null);
      
    }
	public  List<ReadListBean> getAllReadList() {
		List<ReadListBean> readList = new LinkedList<ReadListBean>();

		// 1. build the query
		String query = "SELECT  DISTINCT * FROM " + TABLE_LIST;

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build a bean and add it to the list
		ReadListBean readbean = null;
		if (cursor.moveToFirst()) {
			do {
				readbean = new ReadListBean();
				readbean.setId(Integer.parseInt(cursor.getString(0)));
				readbean.setImei(cursor.getString(1));
				readbean.setNid(cursor.getString(2));

				// Add the bean to the list
				readList.add(readbean);
			} while (cursor.moveToNext());
		}

		// return the list
		cursor.close();
		db.close();
		return readList;
	}
	public  List<ReadListBean> getAllLikedList() {
		List<ReadListBean> readList = new LinkedList<ReadListBean>();

		// 1. build the query
		String query = "SELECT  DISTINCT * FROM " + TABLE_LIKEDLIST;

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build a bean and add it to the list
		ReadListBean readbean = null;
		if (cursor.moveToFirst()) {
			do {
				readbean = new ReadListBean();
				readbean.setId(Integer.parseInt(cursor.getString(0)));
				readbean.setImei(cursor.getString(1));
				readbean.setNid(cursor.getString(2));

				// Add the bean to the list
				readList.add(readbean);
			} while (cursor.moveToNext());
		}

		// return the list
		cursor.close();
		db.close();
		return readList;
	}
	
	 // Delete an entry from the liked list by its nid
	  public void deleteLikedList(ReadListBean readbean) 
	  {
	  SQLiteDatabase db = this.getWritableDatabase();
	  // String.valueOf turns a null nid into the text "null", so a null nid matches only a row
	  // whose nid is that text.
	  db.delete(TABLE_LIKEDLIST, COLUMN_NID + " = ?",
	            new String[] { String.valueOf(readbean.getNid()) });
	  db.close();
	  }
	  
	/**
	 * close the database
	 */
	public void closeDB() {
		// Opening a readable database only to close it may first open a connection that was not
		// yet open.
		SQLiteDatabase db = this.getReadableDatabase();
		if (db != null && db.isOpen())
			db.close();
	}
}
