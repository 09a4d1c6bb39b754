/*
 * Creates the SQLite schema for the app. The constructor opens the database named and versioned in
 * SQLiteTableData. onCreate then builds five tables, library, scene, dynamic, user and property,
 * each with an autoincrement _id key and columns named by SQLiteData. Column types follow SQLite's
 * affinity rules: integer(500) and varchar(500) take INTEGER and TEXT affinity, and the 500 sets
 * no length limit.
 */
package com.cytaren.app.model.data.db.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据辅助类
 * 
 * <p>
 * 描述： 数据库建表
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteHelper构造函数
	 * 
	 * @param context
	 */
	public SQLiteHelper(Context context) {
		// This is version 1 and onUpgrade is empty. onCreate runs only when cytaren.db does not
		// exist, so schema edits reach only fresh installs unless this number is raised and the
		// upgrade is handled.
		super(context, SQLiteTableData.cytaren_database_name, null, SQLiteTableData.cytaren_database_version);
	}

	/**
	 * 创建table
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause lets this statement run against a database that already has
		// the table without raising an error. Every column besides _id is nullable, so an insert
		// may omit any of them.
		String createTableSQL = "create table " + " if not exists "
				+ "library"
				+ " (_id integer primary key autoincrement, "
				+ SQLiteData.data_library_id + " integer (500) null, "
				+ SQLiteData.data_library_userid + " integer(500) null, "
				+ SQLiteData.data_library_mid + " varchar(500) null, "
				+ SQLiteData.data_library_title + " varchar(500) null, "
				+ SQLiteData.data_library_artist + " varchar(500) null, "
				+ SQLiteData.data_library_image + " varchar(500) null, "
				+ SQLiteData.data_library_lrc + " varchar(500) null, "
				+ SQLiteData.data_library_musicCapital + " varchar(500) null, "
				+ SQLiteData.data_library_singerCapital + " varchar(500) null, "
				+ SQLiteData.data_library_sid + " integer(500) null, "
				+ SQLiteData.data_library_insertTime + " varchar(500) null, "
				+ SQLiteData.data_library_json + " varchar(500) null, "
				+ SQLiteData.data_library_backup1 + " varchar(500) null, "
				+ SQLiteData.data_library_backup2 + " varchar(500) null, "
				+ SQLiteData.data_library_backup3 + " varchar(500) null, "
				+ SQLiteData.data_library_backup4 + " varchar(500) null, "
				+ SQLiteData.data_library_status + " integer(500) null, "
				+ SQLiteData.data_library_type + " integer(500) null )";
		// execSQL runs a single statement, so each table is created by its own call, with
		// createTableSQL reused for the next one.
		db.execSQL(createTableSQL);

		// Scene rows carry their own id column next to _id; DatabaseScene matches on userid and
		// id, and nothing here makes that pair unique.
		createTableSQL = "create table " + " if not exists "
				+ "scene"
				+ " (_id integer primary key autoincrement, "
				+ SQLiteData.data_scene_userid + " integer(500) null, "
				+ SQLiteData.data_scene_id + " integer(500) null, "
				+ SQLiteData.data_scene_name + " varchar(500) null, "
				+ SQLiteData.data_scene_desc + " varchar(500) null, "
				+ SQLiteData.data_scene_icon + " varchar(500) null, "
				+ SQLiteData.data_scene_stype + " integer(500) null, "
				+ SQLiteData.data_scene_drawableIndex + " integer(500) null)";
		db.execSQL(createTableSQL);

		// Only three columns besides _id; DatabaseDynamic writes and filters on all of them.
		createTableSQL = "create table " + " if not exists "
				+ "dynamic"
				+ " (_id integer primary key autoincrement, "
				+ SQLiteData.data_dynamic_aid + " varchar(500) null, "
				+ SQLiteData.data_dynamic_mid + " varchar(500) null, "
				+ SQLiteData.data_dynamic_userid + " integer(500) null)";
		db.execSQL(createTableSQL);

		// DatabaseUser keeps at most one row here by clearing the table before each insert.
		createTableSQL = "create table " + " if not exists "
				+ "user"
				+ " (_id integer primary key autoincrement, "
				+ SQLiteData.data_user_sid + " integer(500) null, "
				+ SQLiteData.data_user_name + " varchar(500) null, "
				+ SQLiteData.data_user_username + " varchar(500) null, "
				+ SQLiteData.data_user_city + " varchar(500) null, "
				+ SQLiteData.data_user_gender + " integer(500) null, "
				+ SQLiteData.data_user_type + " integer(500) null, "
				+ SQLiteData.data_user_verified_prof + " varchar(500) null, "
				+ SQLiteData.data_user_avatar + " varchar(500) null, "
				+ SQLiteData.data_user_usercover + " varchar(500) null, "
				+ SQLiteData.data_user_auth_token + " varchar(500) null, "
				+ SQLiteData.data_user_snssave + " varchar(500) null, "
				+ SQLiteData.data_user_snsbind + " varchar(500) null, "
				+ SQLiteData.data_user_clientid + " varchar(500) null)";
		db.execSQL(createTableSQL);

		// Stores key/value pairs as text, with no unique constraint on key.
		createTableSQL = "create table " + " if not exists "
				+ "property"
				+ " (_id integer primary key autoincrement, "
				+ SQLiteData.data_property_key + " varchar(500) null, "
				+ SQLiteData.data_property_value + " varchar(500) null)";
		db.execSQL(createTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
