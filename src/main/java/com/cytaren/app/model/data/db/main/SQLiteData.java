/*
 * Column-name constants shared by the CREATE TABLE statements in SQLiteHelper and by the where
 * clauses and ContentValues built in the detail classes, so each value must match the column it
 * names. Several tables reuse a name: userid appears in library, scene and dynamic; type in user
 * and library; and name in user and scene. The constant's prefix tells which table a value belongs
 * to.
 */
package com.cytaren.app.model.data.db.main;

/**
 * Column names for the tables built in SQLiteHelper. Renaming one changes the schema, and existing
 * cytaren.db files keep the old names.
 */
public class SQLiteData {

	// ----------------登陆----------------------
	public final static String data_user_sid = "sid";
	public final static String data_user_type = "type";
	public final static String data_user_gender = "gender";
	public final static String data_user_name = "name";
	public final static String data_user_usercover = "usercover";
	public final static String data_user_username = "username";
	public final static String data_user_city = "city";
	public final static String data_user_verified_prof = "verified_prof";
	public final static String data_user_avatar = "avatar";
	public final static String data_user_auth_token = "auth_token";
	public final static String data_user_clientid = "clientid";
	public final static String data_user_snssave = "snssave";
	public final static String data_user_snsbind = "snsbind";
	public final static String data_user_ding_time = "time";

	// -----------------配置------------------------
	public final static String data_property_key = "key";
	public final static String data_property_value = "value";

	// -----------------音乐------------------------
	public final static String data_library_id = "musicid";
	public final static String data_library_mid = "musiccode";
	public final static String data_library_title = "musicname";
	public final static String data_library_artist = "singername";
	public final static String data_library_userid = "userid";
	public final static String data_library_image = "image";
	public final static String data_library_lrc = "lrc";
	public final static String data_library_musicCapital = "musicCapital";
	public final static String data_library_singerCapital = "singerCapital";
	/**
	 * Holds a scene's id as an integer; DatabaseLike.deleteLikeScece writes -1 here to detach rows
	 * from a removed scene.
	 */
	public final static String data_library_sid = "sceneid";
	public final static String data_library_insertTime = "insertTime";
	public final static String data_library_json = "json";
	/**
	 * Compared against "1" in the liked and local queries, and rewritten by the updateLikeStatus
	 * overloads.
	 */
	public final static String data_library_status = "status";
	public final static String data_library_backup1 = "backup1";
	public final static String data_library_backup2 = "backup2";
	public final static String data_library_backup3 = "backup3";
	public final static String data_library_backup4 = "backup4";
	/**
	 * The detail classes use 2 for liked music and 3 for local music.
	 */
	public final static String data_library_type = "type"; // 类型

	// ---------------场景-----------------------
	public final static String data_scene_id = "id";
	public final static String data_scene_userid = "userid";
	public final static String data_scene_icon = "icon";
	public final static String data_scene_name = "name";
	public final static String data_scene_desc = "desc";
	public final static String data_scene_stype = "stype";
	/**
	 * Sort column for both scene list queries.
	 */
	public final static String data_scene_drawableIndex = "drawableIndex";

	// ---------------动态-----------------------
	public final static String data_dynamic_aid = "aid";
	public final static String data_dynamic_userid = "userid";
	public final static String data_dynamic_mid = "mid";

}
