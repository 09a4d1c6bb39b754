package com.cytaren.app.model.constants;

import android.view.inputmethod.InputMethodManager;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.db.DatabaseUtil;

/**
 * Holds the ids, intent keys and carrier names shared across the app. The OBTAIN_TYPE_* values run
 * from -1 to 16 and the PLAYER_TYPE_* values from -1 to 8. Each is unique within its group, so a
 * new entry needs a number not yet used there. The int and String constants are copied into
 * callers by the compiler. userInfo and inputMethodManager are different: they are set when this
 * class is first initialised. That step reads the user from the database and needs
 * CytarenApplication.getContext() to return a usable context. userInfo is a mutable cache:
 * DatabaseUtil replaces it in addUser and editUser and sets it to null in delteUser.
 */
public class Constants {
	/** 返回操作类型：默认 */
	public static final int OBTAIN_TYPE_INIT = -1;
	/** 返回操作类型：重置 */
	public static final int OBTAIN_TYPE_RESET = 0;
	/** 返回操作类型：下发更多 */
	public static final int OBTAIN_TYPE_MORE = 1;
	/** 返回操作类型：获取相应用户的相关属性 */
	public static final int OBTAIN_TYPE_USER_RELATION = 2;
	/** 返回操作类型：发送 */
	public static final int OBTAIN_TYPE_SEND = 3;
	/** 返回操作类型：用户头像 */
	public static final int OBTAIN_TYPE_USER_ICON = 4;
	/** 返回操作类型：封面 */
	public static final int OBTAIN_TYPE_USER_COVER = 5;
	/** 返回操作类型：修改 */
	public static final int OBTAIN_TYPE_EDIT = 6;
	/** 返回操作类型：添加 */
	public static final int OBTAIN_TYPE_ADD = 7;
	/** 返回操作类型：删除 */
	public static final int OBTAIN_TYPE_DELETE = 8;
	/** 返回操作类型：注销 */
	public static final int OBTAIN_TYPE_LOGOUT = 9;
	/** 返回操作类型：解除绑定 */
	public static final int OBTAIN_TYPE_SINAUNBIND = 10;
	/** 返回操作类型：新浪同步 */
	public static final int OBTAIN_TYPE_SINASYNC = 11;
	/** 返回操作类型：搜索 */
	public static final int OBTAIN_TYPE_SEARCH = 12;
	/** 返回操作类型：推送喜欢 */
	public static final int OBTAIN_TYPE_PUSH_LIKE = 13;
	/** 返回操作类型：推送动态 */
	public static final int OBTAIN_TYPE_PUSH_MESSAGE = 14;
	/** 返回操作类型：推送关注 */
	public static final int OBTAIN_TYPE_PUSH_FANS = 15;
	/** 返回操作类型：推送推荐 */
	public static final int OBTAIN_TYPE_PUSH_RECOMMEND = 16;
	/** 推送跳转操作类型 */
	public static final String PUSH_JUMP_TYPE = "type";
	/** 推送跳转操作类型：播放 */
	public static final String PUSH_JUMP_TYPE_PLAY = "play";
	/** 推送跳转操作类型：关注 */
	public static final String PUSH_JUMP_TYPE_FANS = "fans";
	/** 推送跳转操作类型：新浪同步 */
	public static final String PUSH_JUMP_TYPE_SINA = "friend.weibo";
	/** 播放器先前界面类型：场景公开 */
	public static final int PLAYER_TYPE_SCENEPUBLIC = 0;
	/** 播放器先前界面类型：动态 */
	public static final int PLAYER_TYPE_DYNAMIC = 1;
	/** 播放器先前界面类型：喜欢 */
	public static final int PLAYER_TYPE_LIKE = 2;
	/** 播放器先前界面类型：本地 */
	public static final int PLAYER_TYPE_LOCAL = 3;
	/** 播放器先前界面类型：场景私有 */
	public static final int PLAYER_TYPE_SCENEPRIVATE = 4;
	/** 播放器先前界面类型：搜索 */
	public static final int PLAYER_TYPE_SEARCH = 5;
	/** 播放器先前界面类型：彩铃 */
	public static final int PLAYER_TYPE_CAILING = 6;
	/** 播放器先前界面类型：炫铃 */
	public static final int PLAYER_TYPE_XUANLING = 7;
	/** 播放器先前界面类型：气彩和主题 */
	public static final int PLAYER_TYPE_QICAI = 8;
	/** 播放器先前界面类型：首页入口类型 */
	public static final int PLAYER_TYPE_HOME = -1;
	/** 当前用户信息 */
	public static UserInfo userInfo = DatabaseUtil
			.getUser(CytarenApplication.getContext());
	/** 输入法控制器 */
	@SuppressWarnings("static-access")
	public static InputMethodManager inputMethodManager = (InputMethodManager) CytarenApplication
			.getContext().getSystemService(
					CytarenApplication.getContext().INPUT_METHOD_SERVICE);
	/** 用户跳转：用户昵称 */
	public final static String JUMP_USER_NAME = "name";
	/** 用户跳转：用户头像 */
	public final static String JUMP_USER_AVATAR = "avatar";
	/** 用户跳转：用户背景 */
	public final static String JUMP_USER_COVER = "cover";
	/** 用户跳转：用户性别 */
	public final static String JUMP_USER_GENDER = "gender";
	/** 用户跳转：用户路径 */
	public final static String JUMP_USER_PROF = "prof";
	/** 用户跳转：用户id */
	public final static String JUMP_USER_ID = "uid";
	/** 用户跳转：用户类型 */
	public final static String JUMP_USER_TYPE = "usertype";
	/** 活动跳转：活动信息 */
	public final static String JUMP_ACTIVITY_JSON = "activity";
	/** 整点消息跳转：id */
	public final static String JUMP_MESSAGE_ID = "messageid";
	/** 整点消息跳转：名字 */
	public final static String JUMP_MESSAGE_NAME = "messagename";
	/** 场景跳转：id */
	public final static String JUMP_SCENE_ID = "sceneid";
	/** 场景跳转：名字 */
	public final static String JUMP_SCENE_NAME = "scenename";
	/** 场景跳转：类型 */
	public final static String JUMP_SCENE_TYPE = "scenetype";
	/** 中国移动 */
	public final static String CHINA_MOBILE = "mobile";
	/** 中国联通 */
	public final static String CHINA_UNICOM = "unicom";
	/** 中国电信 */
	public final static String CHINA_TELECOM = "telecom";
}
