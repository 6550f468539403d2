/*
 * Keeps one player profile (name, points, id, status, last bonus time and play counters) in a
 * single-table SQLite database and gives one getter or setter per column. onCreate builds the
 * table and seeds exactly one row. Every accessor opens the writable database through opendb, runs
 * a query or update with no WHERE clause, then closes everything through closeDB, so reads see the
 * first row and writes touch every row. Points and counters are returned as strings, and
 * setAddPoint and setMinPoint parse them back to int before writing. updateGamePlay chains three
 * separate read-modify-write steps on the counters.
 */
package com.lemon.quiztebaklaguku;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MusikDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "MusicDB";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "user";
	/**
	 * Shared handle set by opendb and closed by closeDB; it is only usable between those two
	 * calls, which each accessor makes itself.
	 */
	private SQLiteDatabase myDB; 
	
	public MusikDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// point and the three counters are declared numeric, yet the getters read them with
		// getString, so callers get text such as "77".
		db.execSQL("CREATE TABLE " + TABLE_NAME + 
				" (_id integer primary key autoincrement " +
				", name text not null" +
				", point numeric not null" +
				", uniqid text not null" +
				", status text not null" +
				", lastbonus text not null" +
				", totalplay numeric not null" +
				", totallose numeric not null" +
				", totalwin numeric not null" +
				");");
		
		// Seeds the single row every accessor depends on; without it the getters return null and
		// the counter updates start from 0.
		ContentValues initialValues = new ContentValues();
		initialValues.put("name", "Anonymous");
		initialValues.put("point", 77);
		initialValues.put("uniqid",  "");
		initialValues.put("status", "off");
		// lastbonus is stored as local-time text in this pattern and setLastBonus overwrites it
		// with whatever string it is given.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//get current date time with Date()
		Date date = new Date();
		String currentDateandTime = sdf.format(date);
		initialValues.put("lastbonus", currentDateandTime);
		initialValues.put("totalplay", 0);
		initialValues.put("totallose", 0);
		initialValues.put("totalwin", 0);
		db.insert(TABLE_NAME, null, initialValues);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public void opendb(){
		myDB = this.getWritableDatabase();
	}
	
	/**
	 * Closes both the handle and the helper, so a later accessor must reopen through opendb; every
	 * accessor here does so first.
	 */
	public void closeDB(){
		myDB.close();
		this.close();
	}
	
	public String  getName(){
		String nama;
		opendb();
		Cursor row = myDB.rawQuery("SELECT name FROM " + TABLE_NAME, null);
		// Stays null when the table has no row.
		nama = null;
		if (row.moveToFirst())
			nama = row.getString(0);
		row.close();
		closeDB();
		return nama;
	}
	
	public void setName(String txt){
		ContentValues args = new ContentValues();
		args.put("name", txt);
		opendb();
		// A null where-clause updates every row, which is one row as long as only onCreate
		// inserts.
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public String getUniq(){
		String uniq = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT uniqid FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			uniq = row.getString(0);
		row.close();
		closeDB();
		return uniq;
	}
	
	public void setUniq(String val){
		ContentValues args = new ContentValues();
		args.put("uniqid", val);
		opendb();
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public String getStatus(){
		String status = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT status FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			status = row.getString(0);
		row.close();
		closeDB();
		return status;
	}
	
	public void setStatus(String val){
		ContentValues args = new ContentValues();
		args.put("status", val);
		opendb();
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public String getLastBonus(){
		String status = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT lastbonus FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			status = row.getString(0);
		row.close();
		closeDB();
		return status;
	}
	
	public void setLastBonus(String val){
		ContentValues args = new ContentValues();
		args.put("lastbonus", val);
		opendb();
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public String getPoint(){
		String point = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT point FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			point = row.getString(0);
		row.close();
		closeDB();
		return point;
	}
	
	public void setAddPoint(int val){
		// getPoint opens and closes the database on its own before this method reopens it;
		// parseInt throws NumberFormatException if the stored text is null or not an integer.
		// Example: 77 plus val 10 stores 87.
		int lastPoint = Integer.parseInt(getPoint());
		int totalPoint = (lastPoint  + val);
		ContentValues args = new ContentValues();
		args.put("point", totalPoint);
		opendb();
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public void setMinPoint(int val){
		int lastPoint = Integer.parseInt(getPoint());
		int totalPoint ;
		// Below 5 the score is set to 0 instead of subtracted; for example 3 becomes 0, while 12
		// with val 5 becomes 7.
		if ( lastPoint < 5 ){
			totalPoint = 0;
		} else {
			totalPoint = (lastPoint  - val);
		}
		ContentValues args = new ContentValues();
		args.put("point", totalPoint);
		opendb();
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	public String getTotalLose(){
		String point = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT totallose FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			point = row.getString(0);
		row.close();
		closeDB();
		return point;
	}
	
	public String getTotalWin(){
		String point = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT totalwin FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			point = row.getString(0);
		row.close();
		closeDB();
		return point;
	}
	
	public String getTotalPlay(){
		String point = null;
		opendb();
		Cursor row = myDB.rawQuery("SELECT totalplay FROM " + TABLE_NAME, null);
		if (row.moveToFirst())
			point = row.getString(0);
		row.close();
		closeDB();
		return point;
	}
	
	public void updateGamePlay(int win, int lose){
		// Runs three independent open-update-close cycles, not one transaction, so a failure part
		// way leaves earlier counters already changed.
		updateLose(lose);
		updateWin(win);
		updatePlayTime();
	}
	
	private void updateWin(int val){
		opendb();
		Cursor row = myDB.rawQuery("SELECT totalwin FROM " + TABLE_NAME, null);
		// Defaults to 0 when the table is empty, so the sum is just val.
		int point = 0;
		if (row.moveToFirst())
			point = row.getInt(0);
		row.close();
		int totalpoint = point + val;
		ContentValues args = new ContentValues();
		args.put("totalwin", totalpoint);
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	private void updateLose(int val){
		opendb();
		Cursor row = myDB.rawQuery("SELECT totallose FROM " + TABLE_NAME, null);
		int point = 0;
		if (row.moveToFirst())
			point = row.getInt(0);
		row.close();
		int totalpoint = point + val;
		ContentValues args = new ContentValues();
		args.put("totallose", totalpoint);
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}
	
	private void updatePlayTime(){
		opendb();
		Cursor row = myDB.rawQuery("SELECT totalplay FROM " + TABLE_NAME, null);
		int point = 0;
		if (row.moveToFirst())
			point = row.getInt(0);
		row.close();
		// Adds exactly one per call, whatever the win and lose values were.
		int totalpoint = point + 1;
		ContentValues args = new ContentValues();
		args.put("totalplay", totalpoint);
		myDB.update(TABLE_NAME, args, null, null);
		closeDB();
	}

	
}
