/*
 * Static helpers that combine operations on the dynamic, like, scene, local and user tables with
 * checks of downloaded files under Config.path + Config.musicDir. Likes and dynamics are kept in
 * step: adding a like also inserts a dynamic row with the same musiccode, and deleting by mid
 * removes both. scanLocal rebuilds the local table from MediaStore, then re-derives like status
 * from the mp3 files present. The user methods also maintain Constants.userInfo, the in-memory
 * copy of the current user, alongside the database.
 */
package com.cytaren.app.model.data.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.DynamicInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.detail.DatabaseDynamic;
import com.cytaren.app.model.data.db.detail.DatabaseLike;
import com.cytaren.app.model.data.db.detail.DatabaseLocal;
import com.cytaren.app.model.data.db.detail.DatabaseScene;
import com.cytaren.app.model.data.db.detail.DatabaseUser;
import com.cytaren.app.model.data.db.main.SQLiteManager;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.util.SpellUtil;
import com.cytaren.app.model.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseUtil {
	
	/** 查询动态组合 */
	public static String getDeleteDynamicAids(Context context, int userid, String mid){
		List<DynamicInfo> list = DatabaseDynamic.queryDynamicList(context, userid, mid);
		StringBuffer aids = new StringBuffer();
		// Joins the aids with "-" and no trailing separator: aids 12, 15 and 20 give "12-15-20",
		// and an empty list gives "".
		for(int i=0;i<list.size();i++){
			if(i==0){
				aids.append(list.get(i).aid);
			}
			else{
				aids.append("-"+list.get(i).aid);
			}
		}
		return aids.toString();
	}
	

	/** 删除动态 */
	public static void deleteDynamic(Context context, int userid, String aid,
			String mid) {
		// The count is taken before the delete, so a count of 1 means this is the last dynamic for
		// mid; only then is the matching like removed as well.
		if (DatabaseDynamic.queryDynamicCount(context, userid, mid) == 1) {
			DatabaseLike.deleteLikeByMid(context, userid, mid);
		}
		DatabaseDynamic.deleteDynamicByAid(context, userid, aid, mid);
	}

	/** 获取场景数量 */
	public static int getSceneCount(Context context, int userid) {
		return DatabaseScene.querySceneCount(context, userid);
	}

	/** 获取本地场景名称 */
	public static String getSceneName(Context context, int userid, int sceneid) {
		List<SceneInfo> list = DatabaseScene
				.queryScene(context, userid, sceneid);
		// When no scene row matches, a fixed default name is returned instead of null.
		if (list.size() <= 0) {
			return "\u5de5\u4f5c";
		} else {
			return list.get(0).name;
		}
	}

	/** 获取场景列表 */
	public static List<SceneInfo> getSceneList(Context context, int userid) {
		return DatabaseScene.querySceneList(context, userid);
	}

	/** 编辑场景 */
	@SuppressWarnings("static-access")
	public static void editScene(Context context, int userid, int sceneid,
			String name) {
		DatabaseScene.updataScene(context, userid, sceneid, name);
	}

	/** 添加场景 */
	@SuppressWarnings("static-access")
	public static void addScene(Context context, SceneInfo sceneInfo) {
		DatabaseScene.insertScene(context, sceneInfo);
	}

	/** 根据场景id删除场景及其喜欢 */
	@SuppressWarnings("static-access")
	public static void delteSceneBySid(Context context, int userid, int sceneid) {
		// The scene row goes first, then every like filed under that scene id.
		DatabaseScene.delteSceneBySid(context, userid, sceneid);
		DatabaseLike.deleteLikeScece(context, userid, sceneid);
	}

	/** 删除场景 */
	@SuppressWarnings("static-access")
	public static void delteScene(Context context, int userid) {
		DatabaseScene.delteScene(context, userid);
	}

	/** 获取喜欢总数 */
	public static int getLikeCount(Context context, int userid) {
		return DatabaseLike.queryLikeCount(context, userid);
	}

	/** 获取喜欢界面所有数据 */
	public static List<ActivityInfo> getLikeList(Context context, int userid,
			String limit) {
		return DatabaseLike.queryLikeList(context, userid, limit);
	}

	/** 判断歌曲是否喜欢 */
	public static boolean isLikeMusic(Context context, int userid, String mid) {
		int count = DatabaseLike.queryLikeCountByMusic(context, userid, mid);
		// Any non-zero count counts as liked.
		return count != 0;
	}

	/** 查询歌曲喜欢数 */
	public static int countByMusicFin(Context context, int userid, String mid) {
		return DatabaseLike.queryLikeCountByMusicFin(context, userid, mid);
	}

	/** 编辑喜欢状态 */
	@SuppressWarnings("static-access")
	public static void editLikeStatus(Context context, String mid, int status) {
		DatabaseLike.updateLikeStatus(context, mid, status);
	}

	/** 编辑所有喜欢状态到未下载、等待下载和下载失败 */
	@SuppressWarnings("static-access")
	public static void editLikeStatusToUndownload(Context context,
			boolean isWith) {
		DatabaseLike
				.updateLikeStatus(context, 2, 0);
		DatabaseLike.updateLikeStatus(context, 3, 0);
		DatabaseLike.updateLikeStatus(context, 4, 0);
		// scanLocal passes true, which resets status 1 as well, and then sets status 1 back only
		// for the mp3 files it finds.
		if (isWith) {
			DatabaseLike.updateLikeStatus(context, 1,
					0);
		}
	}

	/** 编辑喜欢状态到初始化 */
	@SuppressWarnings("static-access")
	public static void editLikeStatusToWait(Context context) {
		DatabaseLike.updateLikeStatus(context, 0,
				3);
	}

	/** 添加喜欢 */
	@SuppressWarnings({ "static-access" })
	public static void addLike(Context context, int userid,
			ActivityInfo activityInfo) {
		// Mutates the caller's object: userid, type 2, status and a missing insertTime are written
		// into it before the insert.
		activityInfo.userid = userid;
		activityInfo.type = 2;
		File file = new File(Config.path + Config.musicDir + activityInfo.musiccode
				+ ".mp3");
		// status is 1 when <musiccode>.mp3 already exists in the music folder, otherwise 0.
		if (file.exists()) {
			activityInfo.status = 1;
		} else {
			activityInfo.status = 0;
		}
		// Both null and "" count as missing and are replaced with StringUtils.getTime().
		if (activityInfo.insertTime == null || activityInfo.insertTime.equals("")) {
			activityInfo.insertTime = StringUtils.getTime();
		}
		DatabaseLike.insertLike(context, activityInfo);

		// The dynamic row links the song to the activity through aid = actid.
		DynamicInfo dynamicInfo = new DynamicInfo();
		dynamicInfo.userid = userid;
		dynamicInfo.musiccode = activityInfo.musiccode;
		dynamicInfo.aid = activityInfo.actid;
		DatabaseDynamic.insertDynamic(context, dynamicInfo);
	}
	/** 添加动态喜欢 */
	@SuppressWarnings({ "static-access" })
	public static void addActLike(Context context, int userid,
			ActivityInfo activityInfo) {
		activityInfo.userid = userid;
		activityInfo.type = 2;
		File file = new File(Config.path + Config.musicDir + activityInfo.musiccode
				+ ".mp3");
		if (file.exists()) {
			activityInfo.status = 1;
		} else {
			activityInfo.status = 0;
		}
		if (activityInfo.insertTime == null || activityInfo.insertTime.equals("")) {
			activityInfo.insertTime = StringUtils.getTime();
		}
		// Unlike addLike, an existing like for the same musiccode and its dynamic rows are removed
		// first, so the song ends up with one like.
		boolean isExist = DatabaseUtil.isLikeMusic(context, userid, activityInfo.musiccode);
		if(isExist){
			DatabaseLike.deleteLikeByMid(context, userid, activityInfo.musiccode);
			DatabaseDynamic.deleteDynamicByMid(context, userid, activityInfo.musiccode);
		}
		DatabaseLike.insertLike(context, activityInfo);

		DynamicInfo dynamicInfo = new DynamicInfo();
		dynamicInfo.userid = userid;
		dynamicInfo.musiccode = activityInfo.musiccode;
		dynamicInfo.aid = activityInfo.actid;
		DatabaseDynamic.insertDynamic(context, dynamicInfo);
	}
	/** 根据mid删除喜欢 */
	@SuppressWarnings("static-access")
	public static void deleteLikeByMid(Context context, int userid, String mid) {
		DatabaseLike.deleteLikeByMid(context, userid, mid);
		DatabaseDynamic.deleteDynamicByMid(context, userid, mid);
		// The downloaded mp3 is removed too; the result of delete is not checked.
		File file = new File(Config.path + Config.musicDir + mid + ".mp3");
		if (file.exists()) {
			file.delete();
		}
	}

	/** 删除喜欢 */
	@SuppressWarnings("static-access")
	public static void deleteLike(Context context, int userid) {
		DatabaseLike.deleteLike(context, userid);
	}

	/** 获取本地数据条目 */
	@SuppressWarnings("static-access")
	public static int getLocalCount(Context context, int userid) {
		return DatabaseLocal.queryLocalCount(context, userid);
	}

	/** 获取本地所有数据 */
	@SuppressWarnings("static-access")
	public static List<ActivityInfo> getLocalList(Context context, int userid,
			String orderBy, String limit) {
		return DatabaseLocal.queryLocalList(context, userid, orderBy, limit);
	}

	/** 删除本地歌曲 */
	@SuppressWarnings("static-access")
	public static void deleteLocal(Context context, String musiccode) {
		DatabaseLocal.delteLocalByMid(context, musiccode);
	}

	/** 扫描本地歌曲 */
	@SuppressWarnings("static-access")
	public static void scanLocal(Context context) {
		// The local table is emptied before the scan, so the scan result replaces the previous
		// rows rather than merging with them.
		DatabaseLocal.delteLocal(context);
		DatabaseUtil.editLikeStatusToUndownload(context, true);
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { "title", "duration", "artist", "_id", "album",
						"_display_name", "_data", "album_id",
						"date_modified" }, null, null, null);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow("_data")); // 音乐路径
				// Rows whose file no longer exists on disk are skipped.
				if (!new File(path).exists()) {
					continue;
				}
				// Any path containing "cytaren" is skipped, wherever it lives.
				if (path.contains("cytaren")) {
					continue;
				}
				// Each remaining row becomes a type-3 ActivityInfo. date_modified is in seconds,
				// so 1,500 becomes 1,500,000 ms before formatting.
				ActivityInfo activityInfo = new ActivityInfo();
				activityInfo.musicname = cursor
						.getString(cursor.getColumnIndexOrThrow("title")); // 音乐名称
				activityInfo.singername = cursor
						.getString(cursor.getColumnIndexOrThrow("artist")); // 演唱者
				// 更新时间当成入库时间（date_modified以秒为单位）
				activityInfo.insertTime = simpleDateFormat.format(new Date(cursor
						.getLong(cursor.getColumnIndexOrThrow("date_modified")) * 1000L));
				// For local songs musiccode holds the absolute file path, so deleteLocal takes a
				// path for these rows.
				activityInfo.musiccode = path; // 音乐地址改成音乐路径
				activityInfo.type = 3;
				// musicCapital and singerCapital hold SpellUtil.getSpells of the title and the
				// artist.
				activityInfo.musicCapital = SpellUtil
						.getSpells(activityInfo.musicname);
				activityInfo.singerCapital = SpellUtil
						.getSpells(activityInfo.singername);
				// 专辑图片：保存歌曲id和专辑id
				long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id")); // 音乐id
				long album = cursor.getLong(cursor.getColumnIndexOrThrow("album_id")); // 音乐专辑id
				// Stores both ids as one string: id 42 and album 7 give "42,7".
				activityInfo.image = id + "," + album;
				DatabaseLocal.insertLocal(context, activityInfo);
			}
		} finally {
			cursor.close();
		}
		// 修改下载状态
		File musicFolder = new File(Config.path + Config.musicDir);
		if (musicFolder.exists()) {
			File[] files = musicFolder.listFiles();
			// Strips the four-character ".mp3" suffix to get the mid, so "abc.mp3" gives "abc",
			// and that like is set to status 1.
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				if (name.endsWith(".mp3")) {
					String mid = name.substring(0, name.length() - 4);
					editLikeStatus(context, mid, 1);
				}
			}
		}
	}

	/** 获取用户 */
	@SuppressWarnings("static-access")
	public static UserInfo getUser(Context context) {
		// Constants.userInfo is first loaded through this call.
		return DatabaseUser.queryUser(context);
	}

	/** 添加用户 */
	@SuppressWarnings("static-access")
	public static void addUser(Context context, UserInfo userInfo) {
		// The cache is set before the insert, so it already holds the new user if the insert
		// throws; editUser follows the same order.
		Constants.userInfo = userInfo;
		DatabaseUser.insertUser(context, userInfo);
	}

	/** 编辑用户 */
	@SuppressWarnings("static-access")
	public static void editUser(Context context, UserInfo userInfo) {
		Constants.userInfo = userInfo;
		DatabaseUser.insertUser(context, userInfo);
	}

	/** 删除用户 */
	@SuppressWarnings("static-access")
	public static void delteUser(Context context) {
		// The cache is cleared before anything else.
		Constants.userInfo = null;
		// 清空ShareProperty，保留WebPlan相关属性
		boolean plantransact = WebPlan.isTransact();
		String plantoken = WebPlan.getToken();
		String plantime = WebPlan.getTime();
		String planphone = WebPlan.getPhone();
		ShareProperty.getInstance().clearProperty();
		// After the clear, "guide" is stored as "".
		ShareProperty.getInstance().setProperty("guide", "");
		if (plantransact) {
			WebPlan.setTransact(true);
		}
		if (plantoken != null) {
			WebPlan.setToken(plantoken);
		}
		if (plantime != null) {
			WebPlan.setTime(plantime);
		}
		if (planphone != null) {
			WebPlan.setPhone(planphone);
		}
		
		// 重置动态、场景、喜欢和收藏表
		SQLiteManager.resetSQLite(context, "dynamic");
		SQLiteManager.resetSQLite(context, "scene");
		SQLiteManager.resetSQLite(context, "library");
		SQLiteManager.resetSQLite(context, "property");
		// 删除用户
		DatabaseUser.deleteUser(context);
	}
}
