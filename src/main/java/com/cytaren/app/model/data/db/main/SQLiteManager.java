/*
 * Wraps one SQLite database behind static calls that each open a new SQLiteHelper, run a single
 * delete, insert, update, query or count, and then close both the database and the helper before
 * returning. The table name decides how rows map to beans. getValues turns an ActivityInfo,
 * SceneInfo, DynamicInfo or UserInfo into ContentValues for insertSQLite, and getInfoList turns
 * cursor rows back into the same bean types for querySQLite. Every public method is static
 * synchronized, so calls run one at a time on the class lock. Exceptions thrown inside their try
 * blocks are caught and dropped.
 */
package com.cytaren.app.model.data.db.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.DynamicInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLiteManager {

	/**
	 * 重置表
	 * 
	 * @param table
	 */
	public synchronized static void resetSQLite(Context context, String table) {
		// A fresh helper per call means no connection is kept between calls. The close calls at
		// the end of each method release it again.
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// The table name is spliced into the SQL text, so it must be one of the SQLiteTableData
		// names, not user input. execSQL runs one statement at a time.
		String sql = "delete from '" + table + "';";
		try {
			db.execSQL(sql);
			// Deleting rows does not reset an AUTOINCREMENT counter. Setting this table's
			// sqlite_sequence row to 0 makes the next generated key start from 1 again. If the
			// table has no row there, the update matches nothing.
			db.execSQL("update sqlite_sequence set seq=0 where name = '" + table
					+ "';");
		} catch (Exception e) {
		}
		// Reached even when a statement failed, because the exception is caught above.
		db.close();
		helper.close();
	}

	/**
	 * 增添表
	 * 
	 * @param table
	 * @param object
	 */
	public synchronized static void insertSQLite(Context context, String table,
			Object object) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// getValues runs outside the try, so an object that is not the bean type of the table's
		// branch throws ClassCastException to the caller.
		ContentValues cv = getValues(table, object);
		try {
			// nullColumnHack is null, so a table with no getValues branch gives empty values and
			// no row is inserted.
			db.insert(table, null, cv);
		} catch (Exception e) {
		}
		db.close();
		helper.close();
	}

	/**
	 * 删除表中数据
	 * 
	 * @param table
	 * @param whereClause
	 * @param whereArgs
	 */
	public synchronized static void deleteSQLite(Context context, String table,
			String whereClause, String[] whereArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// whereClause uses ? placeholders filled in order from whereArgs. A null whereClause
			// deletes every row but, unlike resetSQLite, leaves the AUTOINCREMENT counter as it
			// was.
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
		}
		db.close();
		helper.close();
	}

	/**
	 * 更新表
	 * 
	 * @param table
	 * @param values
	 * @param whereClause
	 *            例如"id = ? AND name = ?"
	 * @param whereArgs
	 */
	public synchronized static void updataSQLite(Context context, String table,
			ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Only the columns present in values are written; every other column of the matching
			// rows keeps its value.
			db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
		}
		db.close();
		helper.close();
	}

	/**
	 * 查询表
	 * 
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param orderBy
	 * @param limit
	 * @return list
	 */
	public synchronized static List<?> querySQLite(Context context,
			String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String orderBy, String limit) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stays null if the query or the mapping throws. Callers therefore get null on failure,
		// and an empty list when no rows match or the table has no getInfoList branch.
		List<?> list = null;
		Cursor c = null;
		try {
			// groupBy is passed through, while having is always null, so grouped results are not
			// filtered here.
			c = db.query(table, columns, selection, selectionArgs,
					groupBy, null, orderBy, limit);
			// Mapping happens while the cursor is still open; the finally block closes it on both
			// the success and the failure path.
			list = getInfoList(table, c);
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		db.close();
		helper.close();
		return list;
	}

	/**
	 * 查询表中记录条数
	 * 
	 * @param table
	 * @param selection
	 * @param selectionArgs
	 * @return cnt
	 */
	public synchronized static int queryCount(Context context, String table,
			String selection, String[] selectionArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		int cnt = 0;
		// The alias lets the result be read back by the name count below; for example, three
		// matching rows give a single row whose count is 3.
		String[] columns = new String[] { "count(*) as count" };
		try {
			Cursor c = db.query(table, columns, selection, selectionArgs, null,
					null, null, null);

			// count(*) returns one row even when nothing matches, so cnt becomes 0 in that case;
			// it also stays 0 if the query throws.
			if (c.moveToNext()) {
				cnt = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}
		db.close();
		helper.close();
		return cnt;
	}

	/**
	 * 将对象封装为ContentValues
	 * 
	 * @param table
	 * @param object
	 * @return cv
	 */
	private static ContentValues getValues(String table, Object object) {
		ContentValues cv = new ContentValues();
		// Picks the mapping by exact table name, and object must be that branch's bean type. A
		// name with no branch, such as dinggou or property, returns empty values.
		if (table.equals(SQLiteTableData.table_library)) {
			ActivityInfo info = (ActivityInfo) object;
			cv.put("userid", info.userid);
			cv.put("musicid", info.musicid);
			cv.put("musiccode", info.musiccode);
			cv.put("musicname", info.musicname);
			cv.put("singername", info.singername);
			cv.put("image", info.image);
			cv.put("lrc", info.lrc);
			cv.put("musicCapital", info.musicCapital);
			cv.put("singerCapital", info.singerCapital);
			cv.put("sceneid", info.sceneid);
			cv.put("insertTime", info.insertTime);
			cv.put("json", info.json);
			cv.put("backup1", info.backup1);
			cv.put("backup2", info.backup2);
			cv.put("backup3", info.backup3);
			cv.put("backup4", info.backup4);
			cv.put("status", info.status);
			cv.put("type", info.type);
		} else if (table.equals(SQLiteTableData.table_scene)) {
			SceneInfo info = (SceneInfo) object;
			cv.put("userid", info.userid);
			cv.put("id", info.id);
			cv.put("name", info.name);
			cv.put("desc", info.desc);
			cv.put("icon", info.icon);
			cv.put("stype", info.stype);
			cv.put("drawableIndex", info.drawableIndex);
		} else if (table.equals(SQLiteTableData.table_dynamic)) {
			DynamicInfo info = (DynamicInfo) object;
			cv.put("aid", info.aid);
			// DynamicInfo.musiccode is stored under the column mid, and getInfoList reads it back
			// from that same column.
			cv.put("mid", info.musiccode);
			cv.put("userid", info.userid);
		} else if (table.equals(SQLiteTableData.table_user)) {
			UserInfo info = (UserInfo) object;
			cv.put("sid", info.sid);
			cv.put("name", info.name);
			cv.put("username", info.username);
			cv.put("city", info.city);
			cv.put("gender", info.gender);
			cv.put("type", info.type);
			cv.put("verified_prof", info.verified_prof);
			cv.put("avatar", info.avatar);
			cv.put("usercover", info.usercover);
			cv.put("auth_token", info.auth_token);
			cv.put("snssave", info.snssave);
			cv.put("snsbind", info.snsbind);
			// bpush_cid is stored in the column clientid and read back from it in getInfoList.
			cv.put("clientid", info.bpush_cid);
		}
		return cv;
	}

	/**
	 * 将查询结果封装为对象
	 * 
	 * @param table
	 * @param c
	 * @return infoList
	 */
	private static List<Object> getInfoList(String table, Cursor c) {
		List<Object> infoList = new ArrayList<Object>();
		if (table.equals(SQLiteTableData.table_library)) {
			// getColumnIndex returns -1 for a column left out of the query, so querySQLite needs
			// null columns or every column read here. Otherwise reading fails and querySQLite
			// returns null.
			while (c.moveToNext()) {
				ActivityInfo info = new ActivityInfo();
				info.userid = c.getInt(c.getColumnIndex("userid"));
				info.musicid = c.getInt(c.getColumnIndex("musicid"));
				info.musiccode = c.getString(c
						.getColumnIndex("musiccode"));
				info.musicname = c.getString(c
						.getColumnIndex("musicname"));
				info.singername = c.getString(c
						.getColumnIndex("singername"));
				info.image = c.getString(c.getColumnIndex("image"));
				info.lrc = c.getString(c.getColumnIndex("lrc"));
				info.musicCapital = c.getString(c
						.getColumnIndex("musicCapital"));
				info.singerCapital = c.getString(c
						.getColumnIndex("singerCapital"));
				info.sceneid = c.getInt(c.getColumnIndex("sceneid"));
				info.insertTime = c
						.getString(c.getColumnIndex("insertTime"));
				info.json = c.getString(c.getColumnIndex("json"));
				info.backup1 = c.getString(c.getColumnIndex("backup1"));
				info.backup2 = c.getString(c.getColumnIndex("backup2"));
				info.backup3 = c.getString(c.getColumnIndex("backup3"));
				info.backup4 = c.getString(c.getColumnIndex("backup4"));
				info.status = c.getInt(c.getColumnIndex("status"));
				info.type = c.getInt(c.getColumnIndex("type"));

				// Also stores the scene id in the generic object field, so code reading object
				// gets the same value as sceneid.
				info.object = info.sceneid;
				infoList.add(info);
			}
		} else if (table.equals(SQLiteTableData.table_scene)) {
			while (c.moveToNext()) {
				SceneInfo info = new SceneInfo();
				info.userid = c.getInt(c.getColumnIndex("userid"));
				info.id = c.getInt(c.getColumnIndex("id"));
				info.name = c.getString(c.getColumnIndex("name"));
				info.desc = c.getString(c.getColumnIndex("desc"));
				info.icon = c.getString(c.getColumnIndex("icon"));
				info.stype = c.getInt(c.getColumnIndex("stype"));
				info.drawableIndex = c.getInt(c
						.getColumnIndex("drawableIndex"));
				infoList.add(info);
			}
		} else if (table.equals(SQLiteTableData.table_dynamic)) {
			while (c.moveToNext()) {
				DynamicInfo info = new DynamicInfo();
				info.aid = c.getString(c.getColumnIndex("aid"));
				info.musiccode = c.getString(c.getColumnIndex("mid"));
				info.userid = c.getInt(c.getColumnIndex("userid"));
				infoList.add(info);
			}
		} else if (table.equals(SQLiteTableData.table_user)) {
			while (c.moveToNext()) {
				UserInfo info = new UserInfo();
				info.sid = c.getInt(c.getColumnIndex("sid"));
				info.name = c.getString(c.getColumnIndex("name"));
				info.username = c.getString(c.getColumnIndex("username"));
				info.city = c.getString(c.getColumnIndex("city"));
				info.gender = c.getInt(c.getColumnIndex("gender"));
				info.type = c.getInt(c.getColumnIndex("type"));
				info.verified_prof = c.getString(c
						.getColumnIndex("verified_prof"));
				info.avatar = c.getString(c.getColumnIndex("avatar"));
				info.usercover = c.getString(c.getColumnIndex("usercover"));
				info.auth_token = c.getString(c.getColumnIndex("auth_token"));
				info.snssave = c.getString(c.getColumnIndex("snssave"));
				info.snsbind = c.getString(c.getColumnIndex("snsbind"));
				info.bpush_cid = c.getString(c.getColumnIndex("clientid"));
				infoList.add(info);
			}
		}
		return infoList;
	}
}
