/*
 * Opens the hudongbaike.db SQLite database at version 1 and creates two tables, one for search
 * history and one for third-party authorizations. DBManager builds a new instance for each
 * operation and reads and writes through the column constants declared here.
 */
package com.vallavex.guancha.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vallavex.guancha.tools.L;

public class DBHelper extends SQLiteOpenHelper {
	
	// 日志TAG
	private static final String TAG = "DBHelper";
	// 数据库名称
	private static final String DATABASE_NAME = "hudongbaike.db";
	// 数据表：搜索历史
	public static final String SEARCH_HISTORY_TABLE_NAME = "searchhistroy";
	/**
	 * DBManager stores the search keyword in this column and the insertion time in milliseconds in
	 * SEARCH_TIME.
	 */
	public static final String SEARCH_CONTENT = "id";
	public static final String SEARCH_TIME = "user_id";
	// 第三方平台
	public static final String THIRD_PARTY_TABLE_NAME = "thirdparty";	// 表名
	public static final String THIRD_PARTY_ID = "id";	// ID
	public static final String THIRD_PARTY_NAME = "name"; // 第三方平台名称
	public static final String THIRD_PARTY_USER_ID = "uid";	// 用户ID
	public static final String THIRD_PARTY_ACCESS_TOKEN_TIME = "access_token_time";	// 授权时间
	public static final String THIRD_PARTY_ACCESS_TOKEN = "access_token";	// 授权码
	public static final String THIRD_PARTY_ACCESS_TOKEN_LIFE = "access_token_life";	// 授权码有效期
	public static final String THIRD_PARTY_AUTHORIZE_STATE = "authorize_state";	// 授权状态
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static int DATABASE_VERSION = 1;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		L.d(TAG, "Create DB&Tables...");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCH_HISTORY_TABLE_NAME + " (" 
				+ SEARCH_TIME + " TEXT, " + SEARCH_CONTENT + " INTEGER)");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + THIRD_PARTY_TABLE_NAME + " (" 
				+ THIRD_PARTY_USER_ID + " TEXT," 
				+ THIRD_PARTY_ID + " INTEGER, " 
				+ THIRD_PARTY_NAME + " TEXT, " 
				+ THIRD_PARTY_ACCESS_TOKEN_TIME + " TEXT, " 
				+ THIRD_PARTY_ACCESS_TOKEN + " TEXT, " 
				+ THIRD_PARTY_ACCESS_TOKEN_LIFE + " TEXT, " 
				+ THIRD_PARTY_AUTHORIZE_STATE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		L.d(TAG, "Update DB&Tables...");
		// Only the search history table is dropped. Because onCreate uses IF NOT EXISTS, the
		// existing thirdparty table and its rows stay in place.
		db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE_NAME);
		onCreate(db);
	}
}
