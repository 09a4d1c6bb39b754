/*
 * Sends a user's music actions (add, delete, like or unlike, block) and usage logs to the server,
 * using the shared static login in Constants.userInfo. Where a server response parses to at least
 * one activity, that activity is saved to the local database and a refresh broadcast goes out.
 * Except addMusic and recordListen, every call runs its network work on a new thread and returns
 * at once. Calls that build a context payload share infoToJson, and most skip silently when no
 * user is logged in.
 */
package com.cytaren.app.model.util;

import com.cytaren.app.ApplicationConfig;
import com.cytaren.app.CytarenApplication;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebRecord;
import com.cytaren.app.model.data.web.detail.JsonParse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalReqUtil {
	
	/**
	 * Builds {version:3, client:{media, env, loc, dateCreated}}. The media fields come from the
	 * activity, env from the app config, and loc from the static coordinates in Config. Altitude
	 * and speed are always 0.
	 */
	private static JSONObject infoToJson(ActivityInfo act) throws JSONException{
		JSONObject context = new JSONObject();
		JSONObject client = new JSONObject();
		context.put("version", 3);
		JSONObject media = new JSONObject();
		media.put("id", act.musicid);
		media.put("mid", act.musiccode);
		media.put("title", act.musicname);
		media.put("artist", act.singername);
		client.put("media", media);
		JSONObject env = new JSONObject();
		env.put("platform", "Android");
		env.put("version", ApplicationConfig.version);
		env.put("source", ApplicationConfig.channel);
		client.put("env", env);
		
		double altitude = 0;
		double speed = 0;
		JSONObject loc = new JSONObject();
		loc.put("lat", Config.latitude);
		loc.put("lng", Config.longitude);
		loc.put("alt", altitude);
		loc.put("spd", speed);
		client.put("loc", loc);
		
		client.put("dateCreated",StringUtils.getTimeZone());
		context.put("client", client);
		return context;
	}
	
	/**
	 * 操作：增加歌曲
	 */
	public static void addMusic(ActivityInfo act){
		// Runs its network request on the caller's thread, and does nothing when no user is logged
		// in.
		if(Constants.userInfo != null){
			try {
				// Fixed zero or false strings fill the fields the server sets itself. The subject
				// and whom fields both name the current user.
				JSONObject dic = new JSONObject();
				dic.put("characterization", "0");
				dic.put("dateCreated", "0");
				dic.put("dateCreatedEpoch", 0);
				dic.put("dateErasedEpoch", 0);
				dic.put("erased", "false");
				dic.put("id", "0");
				dic.put("object", act.object);
				dic.put("objectText", act.objectText);
				dic.put("objectType", act.objectType);
				dic.put("objectUid", "0");
				dic.put("predicate", 1);
				dic.put("private", "false");
				dic.put("relatedTo", act.musicid);
				dic.put("relatedToUid", act.musiccode);
				dic.put("relatedToText", act.musicname);
				dic.put("relatedToType", 97);
				dic.put("subcount", 0);
				dic.put("subject", Constants.userInfo.sid);
				dic.put("subjectText", Constants.userInfo.username);
				dic.put("subjectimg", Constants.userInfo.avatar);
				dic.put("whom", Constants.userInfo.sid);
				dic.put("whomText", Constants.userInfo.username);
				dic.put("whomimg", Constants.userInfo.avatar);
				dic.put("lis_count", "0");
				
				JSONObject jsonObject = infoToJson(act);
				
				String json = WebOperate.getMusicAdd(dic.toString(), Constants.userInfo.name, jsonObject);				
				// Only the first parsed activity is saved; the raw response also goes into the
				// broadcast under the key "activity".
				List<ActivityInfo> list = JsonParse.parseActivityList(json, 2, true);
				if(list != null && list.size() > 0){					
					//保存到本地数据库,并发送刷新广播
					DatabaseUtil.addActLike(CytarenApplication.getContext(), Constants.userInfo.sid, list.get(0));
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("activity", json);
					ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICADD, map);
				}
			}  catch (JSONException e) {
				e.printStackTrace();
			}		
		}		
	}
	
	/**
	 * 操作：删除
	 */
	public static void musicDelete(final ActivityInfo act, final int uid){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				// The server receives a dash-joined id list. Types 1 and 4 append each child
				// item's id, so actid "10" with items "11" and "12" becomes "10-11-12". Type 2
				// takes the ids from the local database by user and music code. Any other type
				// sends only its own id.
				String ids = act.actid;
				if(act.type == 1 || act.type == 4){
					if(act.items != null){
						for(int j = 0; j < act.items.size(); j++){
							ids = ids + '-' + act.items.get(j).actid;
						}
					}							
				}else if(act.type == 2){
					ids = DatabaseUtil.getDeleteDynamicAids(CytarenApplication.getContext(), uid, act.musiccode);													
				}
				
				boolean isSuccess = WebOperate.getLikeDelete(ids);
		    	if(isSuccess){
		    		// Local like rows are removed only for type 2 and only after the server
		    		// reports success.
		    		if(act.type == 2){
		    			DatabaseUtil.deleteLikeByMid(CytarenApplication.getContext(), 
		    					uid, act.musiccode);
		    		}
		    		ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICDELETE, null);
		    	}				
			}
		}).start();
	}
	
	/**
	 * 操作：点赞/取消点赞
	 */
	public static void musicLike(final ActivityInfo act, final boolean isLike){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				if(Constants.userInfo != null){
					// Songs with id 0 or an empty name are ignored.
					if(act.musicid != 0 && !act.musicname.equals("")){
						try {
							if(isLike){											
								JSONObject jsonObject = infoToJson(act);										
								String json = WebOperate.getLikeAdd(act, Constants.userInfo.name, jsonObject);
								List<ActivityInfo> list = JsonParse.parseActivityList(json, 2, true);
								if(list != null && list.size() > 0){									
									DatabaseUtil.addActLike(CytarenApplication.getContext(), Constants.userInfo.sid, list.get(0));
									
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("activity", json);
									ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICLIKE, map);
								}										
							}else{
								// Unlike takes the ids from the local database, ignores the
								// server's answer, and then always deletes the local rows and
								// broadcasts with no payload.
								String aids = DatabaseUtil.getDeleteDynamicAids(CytarenApplication.getContext(), Constants.userInfo.sid, act.musiccode);
								WebOperate.getLikeDelete(aids);
								DatabaseUtil.deleteLikeByMid(CytarenApplication.getContext(), Constants.userInfo.sid, act.musiccode);
								ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICLIKE, null);
							}
						}  catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				}
			}
		}).start();
	}
	
	/**
	 * 操作：拉黑
	 */
	public static void musicBlack(final ActivityInfo act){
		new Thread(new Runnable() {					
			@Override
			public void run() {
				if(Constants.userInfo != null){
					if(act.musicid != 0 && !act.musicname.equals("")){
						try {											
							JSONObject jsonObject = infoToJson(act);										
							String json = WebOperate.getBlackAdd(act, Constants.userInfo.name, jsonObject);
							// The refresh is sent only when the response parses to at least one
							// activity; the list itself is not stored.
							List<ActivityInfo> list = JsonParse.parseActivityList(json, -1, true);
							if(list != null && list.size() > 0){
								ActivityUtil.sendRefreshReceiver(ActivityUtil.REFRESH_TYPE_MUSICBLACK, null);
							}
						}  catch (JSONException e) {
							e.printStackTrace();
						}						
					}
				}
			}
		}).start();
	}
	
	/**
	 * 记录操作日志
	 */
	public static void record(final int type, final JSONObject context){
		new Thread(){
			public void run() {		
				// The JSON is turned into text on the new thread, so changes the caller makes to
				// it after this call may be included.
				WebRecord.getRecord(type, context.toString());
			}
		}.start();
	}
	
	/**
	 * 记录操作日志:
	 * 收听上报
	 */
	public static void recordListen(final ActivityInfo act){
		// Unlike the other record methods, this one calls the server on the caller's thread.
		if(Constants.userInfo != null){
			try {								
				JSONObject context = infoToJson(act);
				
				WebRecord.getRecordListen(act, Constants.userInfo.name, context);
			}  catch (JSONException e) {
				e.printStackTrace();
			}					
		}					
			
	}
	
	/**
	 * 记录操作日志:
	 * 分享日志计数
	 */
	public static void recordShare(final ActivityInfo act, final int type){
		new Thread(){
			public void run() {		
				WebRecord.getRecordShare(act, type);
			}
		}.start();
	}
	
	/**
	 * 记录操作日志:
	 * 搜索关键词记录
	 */
	public static void recordSearchKey(final String sid, final int stype, final int scount, final String key){
		new Thread(){
			public void run() {		
				WebRecord.getRecordSearch(sid, stype, scount, key);
			}
		}.start();
	}
	
	/**
	 * 记录操作日志:
	 * 试听动作统计
	 */
	public static void recordTryPlay(final String musicCode, final String sceneId, final int sceneType){
		new Thread(){
			public void run() {		
				WebRecord.getRecordPlay(musicCode, sceneId, sceneType);
			}
		}.start();
	}	
}
