/*
 * Handles local-music rows of the library table, those with type 3, through SQLiteManager. The
 * insert, the deletes and the plain list take no user id, so type 3 rows are shared across users.
 * The overloaded list and the count combine this user's type 2 rows at status 1 with all type 3
 * rows in one where clause.
 */
package com.cytaren.app.model.data.db.detail;

import android.content.Context;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.data.db.main.SQLiteData;
import com.cytaren.app.model.data.db.main.SQLiteManager;

import java.util.List;

/**
 * 本地音乐（library表中 type = 3 的记录）
 */
public class DatabaseLocal {

	private static List<ActivityInfo> playList;
	private static int count;
	private static String[] selectionArgs;

	/**
	 * 插入本地音乐
	 * 
	 * @param context
	 * @param aInfo
	 */
	public static void insertLocal(Context context, ActivityInfo aInfo) {
		SQLiteManager.insertSQLite(context, "library",
				aInfo);
	}

	/**
	 * 按音乐删除本地音乐
	 * 
	 * @param context
	 */
	public static void delteLocalByMid(Context context, String mid) {
		// Deletes type 3 rows with this music code for any user; liked type 2 rows with the same
		// code stay.
		selectionArgs = new String[] { "3", mid };
		SQLiteManager.deleteSQLite(context, "library",
				SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_mid + " = ?", selectionArgs);
	}

	/**
	 * 删除全部本地音乐
	 * 
	 * @param context
	 */
	public static void delteLocal(Context context) {
		selectionArgs = new String[] { "3" };
		SQLiteManager.deleteSQLite(context, "library",
				SQLiteData.data_library_type + " = ?", selectionArgs);
	}

	/**
	 * 查询本地音乐列表
	 * 
	 * @param context
	 */
	public static List<ActivityInfo> queryLocalList(Context context) {
		selectionArgs = new String[] { "3" };
		playList = (List<ActivityInfo>) SQLiteManager.querySQLite(context,
				"library", null,
				SQLiteData.data_library_type + " = ?", selectionArgs, null,
				null, null);
		return playList;
	}

	/**
	 * 查询本地音乐及该用户 type = 2、status = 1 的音乐
	 * 
	 * @param context
	 */
	public static List<ActivityInfo> queryLocalList(Context context,
			int userid, String orderBy, String limit) {
		// Arguments follow the placeholders: with userid 5 they are "5", "2", "1", "3". AND binds
		// tighter than OR in SQL, so a row matches either as this user's type 2 row at status 1 or
		// as any type 3 row, whatever its userid. orderBy and limit are passed on as given.
		selectionArgs = new String[] { String.valueOf(userid),
				"2",
				"1",
				"3" };
		playList = (List<ActivityInfo>) SQLiteManager.querySQLite(
				context,
				"library",
				null,
				"(" + SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_status + " = ?) or "
						+ SQLiteData.data_library_type + " = ?", selectionArgs,
				null, orderBy, limit);
		return playList;
	}

	/**
	 * 查询本地音乐及该用户 type = 2、status = 1 的音乐数量
	 * 
	 * @param context
	 */
	public static int queryLocalCount(Context context, int userid) {
		// Uses the same where clause and arguments as the four-argument queryLocalList, so it
		// counts the rows that list would select before any limit.
		selectionArgs = new String[] { String.valueOf(userid),
				"2",
				"1",
				"3" };
		count = SQLiteManager.queryCount(context,
				"library", "("
						+ SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_status + " = ?) or "
						+ SQLiteData.data_library_type + " = ?", selectionArgs);
		return count;
	}
}
