/*
 * Static accessors for the scene table, where each scene is identified per user by its userid and
 * id columns, not by the autoincrement _id. Inserts go straight to SQLiteManager. Deletes, the
 * rename and the queries build "userid = ?" or "userid = ? and id = ?" clauses with matching
 * string arguments in the shared selectionArgs field. Both list queries sort by drawableIndex.
 * Deleting scenes touches only this table; library rows keep their sceneid until
 * DatabaseLike.deleteLikeScece sets it to -1.
 */
package com.cytaren.app.model.data.db.detail;

import android.content.ContentValues;
import android.content.Context;

import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.model.data.db.main.SQLiteData;
import com.cytaren.app.model.data.db.main.SQLiteManager;

import java.util.List;

public class DatabaseScene {

	private static List<SceneInfo> sceneList;
	private static int count;
	private static String[] selectionArgs;

	/**
	 * 插入场景
	 * 
	 * @param context
	 * @param sceneInfo
	 */
	public static void insertScene(Context context, SceneInfo sceneInfo) {
		SQLiteManager.insertSQLite(context, "scene",
				sceneInfo);
	}

	/**
	 * 按场景id删除场景
	 * 
	 * @param context
	 */
	public static void delteSceneBySid(Context context, int userid, int sid) {
		// Both ints are converted with String.valueOf for the placeholders; user 3 and scene 12
		// give {"3", "12"}.
		selectionArgs = new String[] { String.valueOf(userid),
				String.valueOf(sid) };
		SQLiteManager.deleteSQLite(context, "scene",
				SQLiteData.data_scene_userid + " = ? and "
						+ SQLiteData.data_scene_id + " = ?", selectionArgs);
	}

	/**
	 * 删除用户的全部场景
	 * 
	 * @param context
	 */
	public static void delteScene(Context context, int userid) {
		selectionArgs = new String[] { String.valueOf(userid) };
		SQLiteManager.deleteSQLite(context, "scene",
				SQLiteData.data_scene_userid + " = ?", selectionArgs);
	}

	/**
	 * 修改场景名称
	 * 
	 * @param context
	 */
	public static void updataScene(Context context, int userid, int sid,
			String name) {
		selectionArgs = new String[] { String.valueOf(userid),
				String.valueOf(sid) };
		ContentValues cv = new ContentValues();
		// Only the name column is written; icon, desc, stype and drawableIndex keep their values.
		cv.put(SQLiteData.data_scene_name, name);
		SQLiteManager.updataSQLite(context, "scene", cv,
				SQLiteData.data_scene_userid + " = ? and "
						+ SQLiteData.data_scene_id + " = ?", selectionArgs);
	}

	/**
	 * 查询场景列表，按 drawableIndex 排序
	 * 
	 * @param context
	 */
	public static List<SceneInfo> querySceneList(Context context, int userid) {
		selectionArgs = new String[] { String.valueOf(userid) };
		sceneList = (List<SceneInfo>) SQLiteManager.querySQLite(context,
				"scene", null, SQLiteData.data_scene_userid
						+ " = ?", selectionArgs, null,
				SQLiteData.data_scene_drawableIndex, null);
		return sceneList;
	}

	/**
	 * 查询场景数量
	 * 
	 * @param context
	 */
	public static int querySceneCount(Context context, int userid) {
		selectionArgs = new String[] { String.valueOf(userid) };
		count = SQLiteManager.queryCount(context,
				"scene", SQLiteData.data_scene_userid
						+ " = ?", selectionArgs);
		return count;
	}

	/**
	 * 按场景id查询场景
	 * 
	 * @param context
	 */
	public static List<SceneInfo> queryScene(Context context, int userid,
			int sid) {
		// Returns a list rather than one SceneInfo because the schema puts no unique constraint on
		// (userid, id), so the caller gets every row matching the pair.
		selectionArgs = new String[] { String.valueOf(userid),
				String.valueOf(sid) };
		sceneList = (List<SceneInfo>) SQLiteManager.querySQLite(context,
				"scene", null, SQLiteData.data_scene_userid
						+ " = ? and " + SQLiteData.data_scene_id + " = ?",
				selectionArgs, null, SQLiteData.data_scene_drawableIndex, null);
		return sceneList;
	}
}
