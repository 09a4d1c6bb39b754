/*
 * Static helpers that insert, delete, list and count rows of the dynamic table, each keyed by a
 * user id and a music code (mid), with an aid added for one delete. Every method builds a where
 * clause of "column = ?" terms from SQLiteData names. It fills the class-wide selectionArgs array
 * in the same order as the placeholders and hands both to SQLiteManager. The static fields are
 * overwritten on each call and hold only the last call's values.
 */
package com.cytaren.app.model.data.db.detail;

import android.content.Context;

import com.cytaren.app.bean.DynamicInfo;
import com.cytaren.app.model.data.db.main.SQLiteData;
import com.cytaren.app.model.data.db.main.SQLiteManager;

import java.util.List;

public class DatabaseDynamic {

	private static List<DynamicInfo> dynamicList;
	private static int count;
	private static String[] selectionArgs;
	
	/**
	 * 插入动态
	 * 
	 * @param context
	 * @param aInfo
	 */
	public static void insertDynamic(Context context, DynamicInfo aInfo) {
		SQLiteManager.insertSQLite(context, "dynamic", aInfo);
	}

	/**
	 * 按用户、音乐和aid删除动态
	 * 
	 * @param context
	 */
	public static void deleteDynamicByAid(Context context, int userid,
			String aid, String mid) {
		// Arguments follow placeholder order userid, mid, aid. A userid of 7 becomes "7", which
		// SQLite still matches against the integer userid column because the column's numeric
		// affinity is applied to the text value before comparing.
		selectionArgs = new String[] { String.valueOf(userid), mid, aid };
		SQLiteManager.deleteSQLite(context, "dynamic",
				SQLiteData.data_dynamic_userid + " = ? and "
						+ SQLiteData.data_dynamic_mid + " = ? and "
						+ SQLiteData.data_dynamic_aid + " = ?", selectionArgs);
	}

	/**
	 * 按用户和音乐删除动态
	 * 
	 * @param context
	 */
	public static void deleteDynamicByMid(Context context, int userid,
			String mid) {
		selectionArgs = new String[] { String.valueOf(userid), mid };
		SQLiteManager.deleteSQLite(context, "dynamic",
				SQLiteData.data_dynamic_userid + " = ? and "
						+ SQLiteData.data_dynamic_mid + " = ?", selectionArgs);
	}

	/**
	 * 查询动态列表
	 * 
	 * @param context
	 */
	public static List<DynamicInfo> queryDynamicList(Context context,
			int userid, String mid) {
		selectionArgs = new String[] { String.valueOf(userid), mid };
		dynamicList = (List<DynamicInfo>) SQLiteManager.querySQLite(context,
				"dynamic", null, SQLiteData.data_dynamic_userid
						+ " = ? and " + SQLiteData.data_dynamic_mid + " = ?",
				selectionArgs, null, null, null);
		return dynamicList;
	}

	/**
	 * 查询动态数量
	 * 
	 * @param context
	 */
	public static int queryDynamicCount(Context context, int userid, String mid) {
		selectionArgs = new String[] { String.valueOf(userid), mid };
		count = SQLiteManager.queryCount(context,
				"dynamic", SQLiteData.data_dynamic_userid
						+ " = ? and " + SQLiteData.data_dynamic_mid + " = ?",
				selectionArgs);
		return count;
	}
}
