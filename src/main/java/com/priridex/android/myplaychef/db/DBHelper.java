/*
 * Stores the app's data in one SQLite database reached through a single shared helper: a users
 * table of chefs, a name–value preferences table and a creations table of chef, type and layer
 * names. init must run once with a Context before get returns anything but null. The current
 * chef's id is kept in preferences under PREF_CURRENT_USER; createUser sets it, and addCreation,
 * creations() and user_name read it to tag or filter rows. Each method opens its own connection
 * and closes it before returning.
 */
package com.priridex.android.myplaychef.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priridex.android.myplaychef.creations.Creation;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Null until init runs; init builds it once, and later init calls return the same helper and
	 * ignore their Context.
	 */
	static DBHelper instance = null;
	
	private DBHelper(Context context){
		// Schema version 4; any version change goes through onUpgrade, which drops and recreates
		// every table.
		super(context, "totcookingchef.db", null, 4);
	}
	
    public static DBHelper get(){
    	return instance;
    }
    
    public static DBHelper init(Context context){
    	if(instance == null)
    		instance = new DBHelper(context);
    	return instance;    	
    }
	
    /**
     * The default is turned into text so getValue can hand it back unchanged when the name is
     * absent; it is then parsed back, so an unset name with default 0 yields 0.
     */
    public int getInt(String name, int _default){
    	String result = getValue(name, String.valueOf(_default));
    	
    	return Integer.parseInt(result);
    }
    
    public void setInt(String name, int value){
    	setValue(name, String.valueOf(value));
    }
    
    /**
     * Returns the stored text for name, or the default when there is no row or any exception is
     * raised while reading.
     */
    private String getValue(String name, String _default){    	
    	Cursor cursor = null;
    	SQLiteDatabase db = null;
    	
    	try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT value FROM preferences WHERE name=?", new String[] { name });
			if (cursor != null && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
				cursor.moveToFirst();
				return(cursor.getString(0));
			}
			
		} catch (Exception e) {
		} finally {
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
    	return(_default);
    }
    
    
    /**
     * Because preferences.name is UNIQUE, INSERT OR REPLACE overwrites an existing row of that
     * name instead of adding a second one; exceptions are swallowed.
     */
    private void setValue(String name, String value){
    	SQLiteDatabase db = null;
    	
    	try {
    		db = getWritableDatabase();
			db.execSQL(
					"INSERT OR REPLACE INTO preferences (name, value)" +
					" VALUES (?,?)", new Object[] { name, value });
		} catch (Exception e) {
    	} finally {
			if(db!=null)
				db.close();
		}    	
    }
    
    //Convenience
	public static final String PREF_CURRENT_USER = "current_user";
	
	
	//USERS
	public static final String TABLE_USERS = "users";
	 
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AVATAR = "avatar";

	
	public class User {
		public int id;
		public String name;
		public int avatar;
	}
	
	/**
	 * Returns every chef in query order, or null if the query throws before the list is created.
	 */
	public List<User> users(){			
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<User> users = null;
		
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT _id, name, avatar FROM users", null);

			users = new ArrayList<User>(cursor.getCount());
			while (cursor.moveToNext()) {
				User user = new User();
				user.id = cursor.getInt(0);
				user.name = cursor.getString(1);
				user.avatar = cursor.getInt(2);
				users.add(user);
			}
		}
		catch(Exception e) {}
		finally {
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return(users);
	}
	
	
	//Database creation sql statement
	private static final String USERS_DATABASE_CREATE = "CREATE TABLE "
		      + TABLE_USERS + " ("
		      + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		      + COLUMN_NAME + " TEXT NOT NULL UNIQUE,"
		      + COLUMN_AVATAR + " INT);";
	
	private static final String PREF_DATABASE_CREATE = "CREATE TABLE " 
			+ "preferences"	+ " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "name" + " TEXT NOT NULL UNIQUE,"
			+ "value" + " TEXT NOT NULL);";

	
	//CREATIONS
	public static final String TABLE_CREATIONS = "creations";
	
	public static final String COLUMN_CHEF = "chef";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_LAYERS = "layers";
	
    private static final String CREATIONS_DATABASE_CREATE = "CREATE TABLE "
	      + TABLE_CREATIONS + " ("
	      + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + COLUMN_CHEF + " INT, "
	      + COLUMN_TYPE + " TEXT NOT NULL, "
		  + COLUMN_LAYERS + " TEXT NOT NULL);";
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(USERS_DATABASE_CREATE);
		database.execSQL("CREATE UNIQUE INDEX users_index ON users (" + COLUMN_NAME + ");");
		
		database.execSQL(PREF_DATABASE_CREATE);
		database.execSQL("CREATE UNIQUE INDEX preferences_index ON preferences (name);");

		database.execSQL(CREATIONS_DATABASE_CREATE);
	}

	/**
	 * Ignores both version numbers and rebuilds from scratch, so all users, preferences and
	 * creations are discarded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP INDEX IF EXISTS users_index;");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
		database.execSQL("DROP INDEX IF EXISTS preferences_index;");
		database.execSQL("DROP TABLE IF EXISTS " + "preferences");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_CREATIONS);
		onCreate(database);
	}
	
	/**
	 * insertOrThrow raises SQLiteConstraintException when chef_name already exists, since
	 * users.name is UNIQUE; the current user is then left unchanged.
	 */
	public void createUser(String chef_name, int selectedAvatar)
		throws SQLiteConstraintException {
		
		SQLiteDatabase db = getWritableDatabase();
		
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME, chef_name);
			cv.put(COLUMN_AVATAR, selectedAvatar);
			long id = db.insertOrThrow(TABLE_USERS, COLUMN_NAME, cv);
			// Closed before setInt, which opens and closes its own connection; the finally block
			// closes it again.
			db.close();
			setInt(PREF_CURRENT_USER, (int)id);
		}
		finally {
			if(db!=null)
				db.close();
		}	
	}
	
	public long addCreation(Context context, Creation creation)
			throws SQLiteConstraintException {

		// Read before the writable connection is opened; it is 0 when no chef has been chosen, and
		// the row is then stored with chef 0.
		long current_user = getInt(PREF_CURRENT_USER, 0); 
		
		SQLiteDatabase db = getWritableDatabase();
		
		try {			
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_CHEF, current_user);
			cv.put(COLUMN_TYPE, creation.type().name());
			// Each layer name is followed by one space, so layers A and B give "A B ", and no
			// layers give an empty string.
			String value = "";
			for(Creation.Layer layer : creation.layers())
				value += layer.name() + " ";
			cv.put(COLUMN_LAYERS, value);
			long id = db.insertOrThrow(TABLE_CREATIONS, COLUMN_CHEF, cv);
			db.close();
			// The creation receives its row id before make_thumb runs with the given context.
			creation.setId(id);
			creation.make_thumb(context);
			
			return(id);
		}
		finally {
			if(db!=null)
				db.close();
		}	
	}
	
	
	/**
	 * Returns a creation built by Creation.load_creation from the first matching row, or null when
	 * no row has that id or reading fails.
	 */
	public Creation getCreation(long creation_id) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT _id, chef, type, layers FROM creations WHERE _id=" + creation_id, null);
			while (cursor.moveToNext()) {
				Creation creation = Creation.load_creation(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getString(3));
				return(creation);
			}
		}
		catch(Exception e) {}
		finally {
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return(null);
	}
	
	/**
	 * Unlike the reading methods, this one lets exceptions reach the caller.
	 */
	public void trash_creation(long creation_id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_CREATIONS, "_id=" + creation_id, null);
			db.close();
		}
		finally {
			if(db!=null)
				db.close();
		}	
	}
	
	
	public List<Integer> creations(){
		
		// Uses chef 0 when no current user is stored, which matches creations saved while none was
		// set.
		return creations(getInt(PREF_CURRENT_USER, 0));
	}

	/**
	 * Ids of the given chef's creations, as creations() gives them for the current user.
	 */
	public List<Integer> creations(long current_user){
		
		Cursor cursor = null;
		SQLiteDatabase db = null;
		List<Integer> creations = null;
		
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT _id FROM "+ TABLE_CREATIONS + " WHERE chef=" + current_user, null);

			creations = new ArrayList<Integer>(cursor.getCount());
			while (cursor.moveToNext()) 
				creations.add(cursor.getInt(0));
		}
		catch(Exception e) {}
		finally {
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return(creations);
	}
	
	/**
	 * Returns the current chef's name, or an empty string when no users row matches or the query
	 * fails.
	 */
	public String user_name(){
		long current_user = getInt(PREF_CURRENT_USER, 0);
		Cursor cursor = null;
		SQLiteDatabase db = null;		
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT _id, name FROM users WHERE _id=" + current_user, null);

			while (cursor.moveToNext())
				return(cursor.getString(1));
		}
		catch(Exception e) {}
		finally {
			if(cursor!=null)
				cursor.close();
			if(db!=null)
				db.close();
		}
		return("");
	}

	/**
	 * Deletes only the users row; creations with that chef id and the stored current-user
	 * preference are left as they are.
	 */
	public void removeUser(int user_id) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.delete(TABLE_USERS, "_id=" + user_id, null);
			db.close();
		}
		finally {
			if(db!=null)
				db.close();
		}	
	}
}
