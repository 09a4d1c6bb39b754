/*
 * Static helpers shared across the app. They convert between Bitmaps, byte arrays and strings, map
 * scene ids to drawable indexes, read the Wi-Fi MAC address, mark friend and message lists where
 * users have new activity, offer a home-screen shortcut and check a mobile number against a fixed
 * pattern. The two tagging methods edit the lists they are given and return those same lists, and
 * the friend version also adds to a counter kept in Config. addShortcut only builds the dialog;
 * its confirm button calls createShortcut.
 */
package com.cytaren.app.model.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.cytaren.app.R;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Config;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Bitmap转换成Byte
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect and decoding gives back
		// the same pixels. A null bitmap throws here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 字节转换成位图
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		// Null or empty input returns null without decoding. Bytes that are not a decodable image
		// also give null, from BitmapFactory.
		if (b == null || b.length == 0) {
			return null;
		} else {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
	}

	/**
	 * 字符串转byte
	 */
	public static byte[] String2Bytes(String s) {
		byte[] res = null;
		try {
			// ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so
			// String2Bytes and Bytes2String round-trip any byte array unchanged. Chars above 255
			// become '?'. Every Java platform must support this charset, so the catch does not run
			// in practice.
			res = s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 字节转换成字符串
	 */
	public static String Bytes2String(byte[] b) {
		String res = null;
		try {
			res = new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 获取场景图片在Drawable中的下标
	 */
	public static int getSceneDrawableIndex(int sceneId) {
		int index;
		// Nine listed ids map to 0 to 8 in the order of the cases, not by numeric size. For
		// example, 29 gives 4 and 24 gives 8. Any other id, such as 15, gives 9.
		switch (sceneId) {
		case 12:
			index = 0;
			break;
		case 14:
			index = 1;
			break;
		case 11:
			index = 2;
			break;
		case 18:
			index = 3;
			break;
		case 29:
			index = 4;
			break;
		case 13:
			index = 5;
			break;
		case 26:
			index = 6;
			break;
		case 30:
			index = 7;
			break;
		case 24:
			index = 8;
			break;
		default:
			index = 9;
		}
		return index;
	}

	// 获取本地mac地址
	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 标记推新拉好友列表中有最新活动的用户
	 *
	 * @param friendList
	 *            好友列表
	 * @param activitiesList
	 *            活动列表
	 * @return 标记了有最新动态的推新拉列表
	 */
	
	 public static List<UserInfo> tagUserRecommendList(List<UserInfo> friendList, List<String[]> activitiesList) {
	 
	 try{
	 // Null or empty inputs return friendList untouched. In every case the same list object comes
	 // back.
	 if (friendList == null || friendList.size() == 0 || activitiesList ==
	 null || activitiesList.size() == 0)
	 return friendList;
	 
	 int friendLen = friendList.size();
	 int activityLen = activitiesList.size();
	 
	 for (int i = 0; i < activityLen; i++) {
	 
	 // Each activity entry is read as [id, eraseUid]. A non-numeric id throws and the outer catch
	 // prints the error, so entries after it are skipped while earlier marks stay.
	 int id = Integer.parseInt(activitiesList.get(i)[0]);
	 	for (int j = 0; j < friendLen; j++) {
	 		// The break tags only the first friend whose sid matches. Example: activities
	 		// [["7","a"],["9","b"]] with friends of sid 9 and 7 tags both friends, sets their
	 		// eraseUid to "b" and "a", and adds 2 to the counter. A repeated id tags the same
	 		// friend again and counts again, and the last eraseUid wins.
	 		if (friendList.get(j).sid == id) {
	 			friendList.get(j).isNew = true;
	 			friendList.get(j).eraseUid = activitiesList.get(i)[1];
	 			Config.PUSH_SUBCOUNT_RECOMMEND++;
	 			break;
	 		}
			}
	 	}
	 
	 }catch (Exception e) {
	 	e.printStackTrace();
	 }
	 return friendList;
	 
	 }
	 
	/**
	 * 标记消息列表中有最新活动的用户的会话节点
	 *
	 * @param msgLettersList
	 *            消息列表
	 * @param activitiesList
	 *            消息列表中有最新活动的用户
	 * @return 标记了有最新会话的消息列表
	 */
	public static List<MessageInfo> tagLetterList(
			List<MessageInfo> msgLettersList, List<String[]> activitiesList) {
		try{
		// Uses the same matching as tagUserRecommendList but keys on nickid and leaves the Config
		// counter alone.
		if (msgLettersList == null || msgLettersList.size() == 0
				|| activitiesList == null || activitiesList.size() == 0)
			return msgLettersList;
		int messageLen = msgLettersList.size();
		int activityLen = activitiesList.size();
		for (int i = 0; i < activityLen; i++) {
			int id = Integer.parseInt(activitiesList.get(i)[0]);
			for (int j = 0; j < messageLen; j++) {
				if (msgLettersList.get(j).nickid == id) {
					msgLettersList.get(j).isNew = true;
					msgLettersList.get(j).eraseUid = activitiesList.get(i)[1];
					break;
				}
			}
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return msgLettersList;
	}

	/**
	 * 在桌面添加一个尼听的快捷键
	 */
	public static void addShortcut(final Activity activity) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle("提示");
		alertDialog.setCancelable(true);
		alertDialog.setMessage("是否创建快捷桌面?");
		// Only the confirm button creates the shortcut; cancel has no listener and just closes the
		// dialog.
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createShortcut(activity);
					}
				});
		alertDialog.setNegativeButton("取消", null);
		alertDialog.create();
		alertDialog.show();
	}
	
	private static void createShortcut(Context context) {
		// Builds the launcher's INSTALL_SHORTCUT broadcast, which carries the app name, a launch
		// intent and an icon in its extras.
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 应该获取应用程序的名
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// 创建快捷图标所对应的intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The launch target is given as hard-coded package and class strings, so moving or
		// renaming WelcomeActivity needs this changed too.
		intent.setClassName("com.cytaren.app",
				"com.cytaren.app.control.activity.WelcomeActivity");
		// 设置快捷方式启动的intent
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// 设置快捷图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(context,
				R.drawable.app_icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 发送广播,创建快捷方式
		context.sendBroadcast(shortcutintent);
	}


    public static boolean isLtMobileNO(String mobiles){
        // Matches exactly 11 digits: a 1, then 30, 31, 32, 76, 70, 45, 55, 56, 85 or 86, then
        // eight digits. For example, 13012345678 matches and 13312345678 does not. Surrounding
        // spaces fail the anchors.
        Pattern pattern=Pattern.compile("^[1]([3][0-2]{1}|76|70|45|55|56|85|86)[0-9]{8}$");
        Matcher matcher=pattern.matcher(mobiles);
        return matcher.matches();
    }

	
}
