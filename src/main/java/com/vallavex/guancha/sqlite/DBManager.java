/*
 * Wraps all reads and writes of the search history and third-party authorization tables behind one
 * process-wide instance. Each method opens a fresh DBHelper, does its work and closes the database
 * in a finally block, so no connection is held between calls. Search entries are keyed by keyword
 * and carry an insertion timestamp. Third-party rows hold token data as text; they are checked for
 * expiry on lookup, and expired or unauthorized rows are deleted.
 */
package com.vallavex.guancha.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallavex.guancha.oauth.ThirdPartyObject;
import com.vallavex.guancha.search.SearchObject;
import com.vallavex.guancha.tools.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现数据库操作函数，向外部提供统一的调用方法
 * 
 */
public class DBManager {
	
	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile DBManager instance = null;
	private Context context;
	
	private DBManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first caller's context is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DBManager getInstance(Context context) {
        if (instance == null) {
        	synchronized (DBManager.class) {
        		if (instance == null) {
        	        instance = new DBManager(context);
        		}
			}
        }
        return instance;
    }
	
	/**
	 * getSearchHistoryObjectDBList
	 * 
	 * @return 搜索历史列表
	 */
	public List<SearchObject> getSearchHistoryObjectDBList() {
		SQLiteOpenHelper helper = new DBHelper(context);
		List<SearchObject> DBlist = new ArrayList<SearchObject>();
		SQLiteDatabase db = helper.getReadableDatabase();//获取一个可读的数据库
		Cursor cursor = null;
		try {
			// Reads keywords only, newest first, by the insertion time held in the user_id column.
			// The other SearchObject fields keep their defaults.
			String sql = "select id from searchhistroy order by user_id desc";
			cursor = db.rawQuery(sql, new String[0]);
			while (cursor.moveToNext()) {
				SearchObject result = new SearchObject();
				result.keyword = (cursor.getString(0));
				DBlist.add(result);
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
		}
		return DBlist;
	}
	
	/**
	 * 插入最近搜索历史数据的方法 表名：SEARCH_HISTORY_TABLE_NAME 数据列： 
	 * searchHistoryObject 要插入的数据对象
	 * @return 是否插入成功
	 */
	public boolean insertSearchHistoryDBList(SearchObject searchHistoryObject) {
		// 使用现有数据库表,没有时翻新(create)它.
		SQLiteOpenHelper helper = new DBHelper(context);
		// A readable database is used even for the insert; getReadableDatabase normally returns
		// the same writable database unless it can only be opened read-only.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// 进行判断，不插入重复的搜索记录
			String sql = "select * from " + DBHelper.SEARCH_HISTORY_TABLE_NAME + " where " + DBHelper.SEARCH_CONTENT + "=?";
			cursor = db.rawQuery(sql, new String[] { String.valueOf(searchHistoryObject.keyword) });
			// If the keyword is already present, the method returns false without inserting, so
			// each keyword is stored at most once.
			if (cursor.getCount() != 0) {
				return false;
			}
			ContentValues cv = new ContentValues();
			cv.put("id", searchHistoryObject.keyword);//第一个参数，数据的“键”；第二个参数，数据的“值”
			// Milliseconds since the epoch; getSearchHistoryObjectDBList sorts on this value.
			cv.put("user_id", System.currentTimeMillis());
			/**
			 * 用于向表中插入数据. 参数： 1：表名 2：插入空行时可设为NULL的列名 3：行数据的”键-值“的所构成的Map
			 */
			long lrow = db.insert(DBHelper.SEARCH_HISTORY_TABLE_NAME, null, cv);
			// 操作成功时在会返回新添加行的ID，否则，返回-1;
			if (lrow != -1) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
		}
	}

	/**
	 * insertThirdParty
	 * 
	 * @return 是否插入成功
	 */
	public boolean insertThirdParty(int id, String name, String uid, long access_token_time, String access_token, long access_token_life, int state) {
		boolean result = false;
		long l_row;
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// There is no duplicate check, so calling this twice with one id adds two rows. Token
			// time and life are stored as decimal strings, which isThirdPartyExist parses back
			// with Long.valueOf.
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.THIRD_PARTY_ID, id);
			cv.put(DBHelper.THIRD_PARTY_NAME, name);
			cv.put(DBHelper.THIRD_PARTY_USER_ID, uid);
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN_TIME, String.valueOf(access_token_time));
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN, access_token);
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN_LIFE, String.valueOf(access_token_life));
			cv.put(DBHelper.THIRD_PARTY_AUTHORIZE_STATE, state);
			l_row = db.insert(DBHelper.THIRD_PARTY_TABLE_NAME, null, cv);
			// 操作成功时在会返回新添加行的ID，否则，返回-1;
			if (l_row != -1) {
				result = true; 
			} else {
				result = false;
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}
	
	/**
	 * deleteThirdParty
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteThirdParty(int id) {
		boolean result = false;
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes every row with this id and returns true if at least one row was removed.
			int i = db.delete(DBHelper.THIRD_PARTY_TABLE_NAME, DBHelper.THIRD_PARTY_ID + "=?", new String[] { String.valueOf(id) });
			if (i > 0) {
				result = true;
			}
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * 查找
	 * 
	 * @return 返回记录集
	 */
	public List<ThirdPartyObject> inquireThirdParty() {
		List<ThirdPartyObject> result = new ArrayList<ThirdPartyObject>();
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// The column order here fixes the cursor indexes 0 to 6 read below, so change both
			// together.
			String sql = "select " + DBHelper.THIRD_PARTY_ID + "," + DBHelper.THIRD_PARTY_NAME + ","  
							+ DBHelper.THIRD_PARTY_USER_ID + ","  + DBHelper.THIRD_PARTY_ACCESS_TOKEN_TIME + ","
							+ DBHelper.THIRD_PARTY_ACCESS_TOKEN + "," + DBHelper.THIRD_PARTY_ACCESS_TOKEN_LIFE + "," + DBHelper.THIRD_PARTY_AUTHORIZE_STATE 
							+ " from " + DBHelper.THIRD_PARTY_TABLE_NAME
							+ " order by " + DBHelper.THIRD_PARTY_ID + " asc" ;
			cursor = db.rawQuery(sql, new String[0]);
			while (cursor.moveToNext()) {
				ThirdPartyObject ft = new ThirdPartyObject();
				ft.id = cursor.getInt(0);
				ft.name = cursor.getString(1);
				ft.uid = cursor.getString(2);
				ft.authorize_time = cursor.getString(3);
				ft.access_token = cursor.getString(4);
				ft.access_token_life = cursor.getString(5);
				ft.authorize_state = cursor.getInt(6);
				result.add(ft);
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}
	
	
	/**
	 * isThirdPartyExist 判断某一平台的用户授权是否有效
	 * @param id
	 * @return
	 */
	public ThirdPartyObject isThirdPartyExist(int id) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select " + DBHelper.THIRD_PARTY_ID + "," + DBHelper.THIRD_PARTY_NAME + ","  
					+ DBHelper.THIRD_PARTY_USER_ID + ","  + DBHelper.THIRD_PARTY_ACCESS_TOKEN_TIME + ","
					+ DBHelper.THIRD_PARTY_ACCESS_TOKEN + "," + DBHelper.THIRD_PARTY_ACCESS_TOKEN_LIFE + "," + DBHelper.THIRD_PARTY_AUTHORIZE_STATE 
					+ " from " + DBHelper.THIRD_PARTY_TABLE_NAME
					+ " where " + DBHelper.THIRD_PARTY_ID + " = '" + id + "'" ;
			// Only the first matching row is examined. It is returned when authorize_state is 1
			// and the token is still live, with authorize_time read as milliseconds and
			// access_token_life as seconds. Example: a time of 1,000,000,000 and a life of 7,200
			// give an expiry of 1,007,200 seconds, which is compared with the current time in
			// seconds.
			cursor = db.rawQuery(sql, new String[0]);
			if (cursor.moveToNext()) {
				ThirdPartyObject ft = new ThirdPartyObject();
				ft.id = cursor.getInt(0);
				ft.name = cursor.getString(1);
				ft.uid = cursor.getString(2);
				ft.authorize_time = cursor.getString(3);
				ft.access_token = cursor.getString(4);
				ft.access_token_life = cursor.getString(5);
				ft.authorize_state = cursor.getInt(6);
				// A stored value that is not a number makes Long.valueOf throw
				// NumberFormatException. The method then exits after the finally block closes the
				// cursor and the database.
				if (ft.authorize_state == 1
						&& (Long.valueOf(ft.authorize_time)/1000 + Long.valueOf(ft.access_token_life)) > System.currentTimeMillis()/1000) {
					// 已经授权，且授权未失效
					return ft;
				} else {
					// A failing row is deleted through deleteThirdParty, which opens its own
					// connection while this cursor is still open. The method then falls through
					// and returns null.
					deleteThirdParty(ft.id);
				}
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			db.close();
		}
		L.d("\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd");
		// Null means there was no row for this id, or the row was unauthorized or expired and has
		// been deleted.
		return null;
	}

	/**
	 * 更新
	 * @param id				ID
	 * @param name				平台名称
	 * @param access_token		授权码
	 * @param access_token_time	授权时间
	 * @param access_token_life	授权码有效期
	 * @param uid				用户ID
	 * @param authorize_state	授权状态
	 * @return
	 */
	public boolean updateThirdParty(int id, String name, String access_token, String access_token_time, String access_token_life, String uid, int authorize_state) {
		boolean result = false;
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(DBHelper.THIRD_PARTY_NAME, name);
			cv.put(DBHelper.THIRD_PARTY_USER_ID, uid);
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN_TIME, access_token_time);
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN, access_token);
			cv.put(DBHelper.THIRD_PARTY_ACCESS_TOKEN_LIFE, access_token_life);
			cv.put(DBHelper.THIRD_PARTY_AUTHORIZE_STATE, authorize_state);
			// Updates every row with this id, and the id itself stays unchanged. Unlike
			// insertThirdParty, the times arrive here already as strings.
			int count = db.update(DBHelper.THIRD_PARTY_TABLE_NAME, cv, DBHelper.THIRD_PARTY_ID + "=?", new String[] { String.valueOf(id) });
			if (count > 0) {
				result = true;
			}
		} finally {
			db.close();
		}
		return result;
	}
	
	/**
	 * clearTable
	 * 
	 * @param table_name
	 */
	public void clearTable(String table_name) {
		SQLiteOpenHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Deletes every row but keeps the table; table_name goes into the SQL exactly as
			// given.
			String sql = "delete from " + table_name;
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}
}
