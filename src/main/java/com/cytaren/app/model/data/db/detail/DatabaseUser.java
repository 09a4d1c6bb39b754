/*
 * Keeps the signed-in user in the user table. insertUser clears the table before inserting, so
 * this path leaves a single row, and queryUser returns the first row read or null.
 */
package com.cytaren.app.model.data.db.detail;

import android.content.Context;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.db.main.SQLiteManager;

import java.util.List;

public class DatabaseUser {

	private static UserInfo userInfo;
	private static List<UserInfo> userList;

	/**
	 * 保存用户，只保留一条记录
	 * 
	 * @param context
	 * @param uInfo
	 */
	public static void insertUser(Context context, UserInfo uInfo) {
		deleteUser(context);
		SQLiteManager.insertSQLite(context, "user", uInfo);
	}

	/**
	 * 清空用户表
	 * 
	 * @param context
	 */
	public static void deleteUser(Context context) {
		SQLiteManager.resetSQLite(context, "user");
	}

	/**
	 * 查询用户，没有时返回 null
	 * 
	 * @param context
	 */
	public static UserInfo queryUser(Context context) {
		// Reset first so that an earlier call's result is not returned when the table is now
		// empty.
		userInfo = null;
		userList = (List<UserInfo>) SQLiteManager.querySQLite(context,
				"user", null, null, null, null, null, null);
		if (userList != null && userList.size() > 0) {
			userInfo = userList.get(0);
		}
		return userInfo;
	}

}
