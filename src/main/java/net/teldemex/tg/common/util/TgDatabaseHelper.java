/*
 * Creates and versions the app's SQLite database with three tables: account, user details and
 * token. onCreate runs the static createStatements list in order. onUpgrade drops all three tables
 * and reruns onCreate, so any version increase discards the stored data.
 */
package net.teldemex.tg.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class TgDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The list is public and mutable, and onCreate executes whatever it holds at that time, one
	 * statement per execSQL call.
	 */
	public static final ArrayList<String> createStatements = new ArrayList<String>();
	static {
		//用户帐号
		createStatements
				.add("CREATE TABLE [tg_account] (" 
					+ "uid integer NOT NULL PRIMARY KEY," 
					+ "name varchar," 
					+ "email varchar," 
					+ "phone varchar," 
					+ "lotteryphone varchar," 
					+ "qq varchar," 
					+ "money varchar," 
					+ "role_id varchar," 
					+ "role_type varchar," 
					+ "level integer," 
					+ "scores varchar)");
		
		//用户详细信息
		createStatements
			.add("CREATE TABLE [tg_userinfo_version_two] (" +
					"uid integer NOT NULL PRIMARY KEY," +
					"nick varchar," +
					"gender integer NOT NULL DEFAULT 0," +
					"face varchar," +
					"face_original varchar," +
					"mblog_num integer NOT NULL DEFAULT 0," +
					"follower_num integer DEFAULT 0," +
					"fans_num integer DEFAULT 0," +
					"topic_num integer DEFAULT 0," +
					"signature text," +
					"aboutme text, " +
					"province varchar,"+
					"city varchar,"+
					"dateline integer DEFAULT 0)");
		//Token
		createStatements
		.add("CREATE TABLE [tg_token] (" +
				"tid integer NOT NULL PRIMARY KEY," +
				"token varchar)");
	}

	public TgDatabaseHelper(Context context) {
		// Version 21: an existing database file with a lower stored version is passed to onUpgrade
		// when it is first opened.
		super(context, "91woju.db.two", null, 21);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		for (int i = 0; i < createStatements.size(); i++) {
			database.execSQL(createStatements.get(i));
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w("TaskDBAdapter", "Upgrading from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The tables must be dropped before onCreate, because its CREATE TABLE statements lack IF
		// NOT EXISTS and would fail on tables that already exist.
		database.execSQL("DROP TABLE IF  EXISTS tg_account");
		database.execSQL("DROP TABLE IF  EXISTS tg_userinfo_version_two");
		database.execSQL("DROP TABLE IF  EXISTS tg_token");
		onCreate(database);
	}
}
