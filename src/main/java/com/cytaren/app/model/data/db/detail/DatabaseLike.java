/*
 * Manages the liked-music rows of the shared library table, which the class marks with type 2,
 * through SQLiteManager: a guarded insert, deletions, status and scene updates, lists and counts.
 * Each method assembles a where clause from SQLiteData column names and a matching selectionArgs
 * array, with the type written as the string "2" so it lines up with its placeholder. Not every
 * method filters on type. deleteLikeByMid, deleteLikeScece and both updateLikeStatus overloads
 * also reach library rows of other types, such as the type 3 local rows of DatabaseLocal. Results
 * pass through static fields that each call overwrites.
 */
package com.cytaren.app.model.data.db.detail;

import android.content.ContentValues;
import android.content.Context;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.model.data.db.main.SQLiteData;
import com.cytaren.app.model.data.db.main.SQLiteManager;

import java.util.List;

/**
 * 收藏音乐（library表中 type = 2 的记录）
 */
public class DatabaseLike {

	private static List<ActivityInfo> playList;
	private static int count;
	private static String[] selectionArgs;
	
	/**
	 * 插入收藏，同一用户下已存在该音乐时不插入
	 * 
	 * @param context
	 * @param aInfo
	 */
	public static void insertLike(Context context, ActivityInfo aInfo) {
		// Only a type 2 row with this userid and musiccode blocks the insert; a local one does not.
		selectionArgs = new String[] { String.valueOf(aInfo.userid),
				"2", aInfo.musiccode};
		count = SQLiteManager.queryCount(context,
				"library", SQLiteData.data_library_userid
						+ " = ? and " + SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_mid + " = ?",
				selectionArgs);
		// With userid 4 and musiccode "m1", an existing type 2 row for (4, "m1") gives count 1 and
		// the insert is skipped, so repeated calls leave a single liked row.
		if (count == 0) {
			SQLiteManager.insertSQLite(context, "library",
					aInfo);
		}
	}

	/**
	 * 将属于该场景的音乐的场景id置为 -1
	 * 
	 * @param context
	 */
	public static void deleteLikeScece(Context context, int userid, int sceneid) {
		// Both ints are turned into strings for the placeholders. Rows of every type for this user
		// that point at sceneid are detached by writing -1 into that column.
		selectionArgs = new String[] { String.valueOf(userid),
				String.valueOf(sceneid) };
		ContentValues cv = new ContentValues();
		cv.put(SQLiteData.data_library_sid, "-1");
		SQLiteManager.updataSQLite(context, "library", cv,
				SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_sid + " = ?", selectionArgs);
	}

	/**
	 * 按音乐删除
	 * 
	 * @param context
	 */
	public static void deleteLikeByMid(Context context, int userid, String mid) {
		// There is no type term here, so a type 3 local row with the same userid and musiccode is
		// removed along with the liked one.
		selectionArgs = new String[] { String.valueOf(userid), mid };
		SQLiteManager.deleteSQLite(context, "library",
				SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_mid + " = ?", selectionArgs);
	}

	/**
	 * 删除用户的全部收藏
	 * 
	 * @param context
	 */
	public static void deleteLike(Context context, int userid) {
		selectionArgs = new String[] { String.valueOf(userid),
				"2" };
		SQLiteManager.deleteSQLite(context, "library",
				SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_type + " = ?", selectionArgs);
	}

	/**
	 * 按音乐更新状态
	 * 
	 * @param context
	 */
	public static void updateLikeStatus(Context context, String mid, int status) {
		// Matches on the music code alone, so the new status lands on rows of every user and type
		// that carry mid.
		selectionArgs = new String[] { String.valueOf(mid) };
		ContentValues cv = new ContentValues();
		cv.put(SQLiteData.data_library_status, status);
		SQLiteManager.updataSQLite(context, "library", cv,
				SQLiteData.data_library_mid + " = ?", selectionArgs);
	}

	/**
	 * 将状态为 preStatus 的记录改为 status
	 * 
	 * @param context
	 */
	public static void updateLikeStatus(Context context, int preStatus,
			int status) {
		// Rewrites status across the whole library table. Called with (0, 1), it moves every row
		// at status 0 to status 1, whatever its user or type.
		selectionArgs = new String[] { String.valueOf(preStatus) };
		ContentValues cv = new ContentValues();
		cv.put(SQLiteData.data_library_status, status);
		SQLiteManager.updataSQLite(context, "library", cv,
				SQLiteData.data_library_status + " = ?", selectionArgs);
	}

	/**
	 * 查询收藏列表
	 * 
	 * @param context
	 */
	public static List<ActivityInfo> queryLikeList(Context context,
			int userid, String limit) {
		selectionArgs = new String[] { String.valueOf(userid),
				"2" };
		playList = (List<ActivityInfo>) SQLiteManager.querySQLite(context,
				"library", null, SQLiteData.data_library_userid
						+ " = ? and " + SQLiteData.data_library_type + " = ?",
				selectionArgs, null, null, limit);
		return playList;
	}

	/**
	 * 查询状态为 1 的收藏列表
	 * 
	 * @param context
	 */
	public static List<ActivityInfo> queryLikeDownloadedList(Context context,
			int userid, String limit) {
		// The third argument "1" fills the status placeholder, narrowing queryLikeList's filter to
		// status 1 rows; limit is passed through unchanged.
		selectionArgs = new String[] { String.valueOf(userid),
				"2",
				"1" };
		playList = (List<ActivityInfo>) SQLiteManager.querySQLite(
				context,
				"library",
				null,
				SQLiteData.data_library_userid + " = ? and "
						+ SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_status + " = ?",
				selectionArgs, null, null, limit);
		return playList;
	}

	/**
	 * 查询收藏数量
	 * 
	 * @param context
	 */
	public static int queryLikeCount(Context context, int userid) {
		selectionArgs = new String[] { String.valueOf(userid),
				"2" };
		count = SQLiteManager.queryCount(context,
				"library", SQLiteData.data_library_userid
						+ " = ? and " + SQLiteData.data_library_type + " = ?",
				selectionArgs);
		return count;
	}

	/**
	 * 查询某首音乐的收藏数量
	 * 
	 * @param context
	 */
	public static int queryLikeCountByMusic(Context context, int userid,
			String mid) {
		// Like the duplicate check in insertLike, this count includes only type 2.
		selectionArgs = new String[] { String.valueOf(userid),
				"2", mid };
		count = SQLiteManager.queryCount(context,
				"library", SQLiteData.data_library_userid
						+ " = ? and " + SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_mid + " = ?", selectionArgs);
		return count;
	}

	/**
	 * 查询某首音乐状态为 1 的收藏数量
	 * 
	 * @param context
	 */
	public static int queryLikeCountByMusicFin(Context context, int userid,
			String mid) {
		// Four arguments in placeholder order userid, "2", mid, "1"; the result counts this user's
		// liked rows of this music that also have status 1.
		selectionArgs = new String[] { String.valueOf(userid),
				"2", mid,
				"1" };
		count = SQLiteManager.queryCount(context,
				"library", SQLiteData.data_library_userid
						+ " = ? and " + SQLiteData.data_library_type + " = ? and "
						+ SQLiteData.data_library_mid + " = ? and "
						+ SQLiteData.data_library_status + " = ?",
				selectionArgs);
		return count;
	}
}
