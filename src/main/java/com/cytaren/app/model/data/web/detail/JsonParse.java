/*
 * Turns JSON reply strings from the app's web services into bean objects and lists: users, message
 * threads, activity feed entries, scenes, music search results, push counters and media URLs.
 * Every method is static and keeps no state between calls. Each one builds its result up front,
 * parses inside a try block and, on a parse failure or a missing required key, returns whatever it
 * had built so far instead of throwing. Replies come in two shapes: one with a string "returnCode"
 * where "0000" means success, and one with an integer "status" where 200 means success. The
 * activity feed path is the most involved: parseActivityList gathers the shared lookup arrays from
 * "extra", and parseActivity resolves each entry against them.
 */
package com.cytaren.app.model.data.web.detail;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.bean.MessageTalkInfo;
import com.cytaren.app.bean.PushInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.StringUtils;
import com.cytaren.app.model.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Methods marked synchronized are static, so they all share the one class lock and never run at
 * the same time as each other; the other methods take no lock.
 */
public class JsonParse {

	/**
	 * Never returns null. The caller tells success from failure by returncode: the server's code,
	 * "-1" after an exception, or left as UserInfo's default when the input is empty; msg carries
	 * the user-facing text for every non-success case.
	 */
	public static UserInfo parseUserByReg(String json){
		UserInfo user=new UserInfo();
		try{
			if(StringUtils.isEmpty(json)){
				user.msg="对不起! 网络异常!";
				return user;
			}
			// Unparsable input, or a reply with no "returnCode", jumps to the catch, which sets
			// returncode to "-1".
			JSONObject jo=new JSONObject(json);
			user.returncode=jo.getString("returnCode");
			// On success, every key read with a plain get call is required; a missing one throws,
			// and the catch then sets returncode to "-1" while keeping the fields already filled.
			if(user.returncode.equals("0000")){
				JSONObject jsonObj=jo.getJSONObject("object");
				user.sid=jsonObj.getInt("dn_id");
				user.name=jsonObj.getString("dc_nickname");
				user.username=jsonObj.getString("dc_nickname");
				user.city=jsonObj.getString("dc_city");
				user.gender=jsonObj.getInt("dc_sex");
				user.type=jsonObj.getInt("dn_level");
				// The level description and cover are optional and get defaults ("" and
				// "usercover.jpg"), so callers see non-null values for these fields after a
				// successful parse.
				if(jsonObj.has("dc_leveldes"))
					user.verified_prof=jsonObj.getString("dc_leveldes");
				else
					user.verified_prof="";
				user.avatar=jsonObj.getString("dc_image");
				if(jsonObj.has("dc_usercover"))
					user.usercover=jsonObj.getString("dc_usercover");
				else
					user.usercover="usercover.jpg";
				// The session token comes from the reply's dc_usercode here, while parseUserBySina
				// takes it from its argument instead.
				user.auth_token=jsonObj.getString("dc_usercode");
				user.snssave=jsonObj.getString("dc_snssave");
				user.snsbind=jsonObj.getString("dc_snsbind");
				// Copies whatever value Config.bpush_cid holds at parse time; later changes to
				// Config are not reflected in this user.
				user.bpush_cid=Config.bpush_cid;
			}else if(user.returncode.equals("0001")||user.returncode=="0001"){
				user.msg="对不起! 对不起! 服务异常!";
			}else if(user.returncode.equals("0002")||user.returncode=="0002"){
				user.msg="对不起! 您的用户名或密码错误!";
			}else if(user.returncode.equals("0003")||user.returncode=="0003"){
				user.msg="对不起! 您的用户名或密码错误!";
			}else if(user.returncode.equals("0007")||user.returncode=="0007"){
				user.msg="对不起! 这个邮箱已经被使用了!";
			}else if(user.returncode.equals("0015")||user.returncode=="0015"){
				user.msg="对不起! 您的邮箱未激活!";
			}else if(user.returncode.equals("1001")||user.returncode=="1001"){
				user.msg="对不起! 这个昵称已经被注册了!";
			}else
				user.msg="对不起! 未知错误!";
		}catch(Exception e){
			// Overwrites any returncode already read from the reply, so a success code followed by
			// a missing field still reports "-1".
			user.returncode="-1";
			user.msg="对不起! 未知错误!";
		}
		return user;
	}
	/**
	 * Same field mapping as parseUserByReg, but this reply signals success with an integer status
	 * of 200 and keeps the user under "response" rather than "object".
	 */
	public static UserInfo parseUserBySina(String json,String token){
		UserInfo user=new UserInfo();
		try{
			if(StringUtils.isEmpty(json)){
				user.msg="对不起! 授权失败!";
				return user;
			}
			JSONObject jo=new JSONObject(json);
			int status=jo.getInt("status");
			if(status==200){
				// Sets returncode to "0000" by hand, so callers can test success the same way as
				// for the returnCode-based parsers.
				user.returncode="0000";
				JSONObject jsonObj=jo.getJSONObject("response");
				user.sid=jsonObj.getInt("dn_id");
				user.name=jsonObj.getString("dc_nickname");
				user.username=jsonObj.getString("dc_nickname");
				user.city=jsonObj.getString("dc_city");
				user.gender=jsonObj.getInt("dc_sex");
				user.type=jsonObj.getInt("dn_level");
				if(jsonObj.has("dc_leveldes"))
					user.verified_prof=jsonObj.getString("dc_leveldes");
				else
					user.verified_prof="";
				user.avatar=jsonObj.getString("dc_image");
				if(jsonObj.has("dc_usercover"))
					user.usercover=jsonObj.getString("dc_usercover");
				else
					user.usercover="usercover.jpg";
				// The token comes from the caller, not from the reply.
				user.auth_token=token;
				user.snssave=jsonObj.getString("dc_snssave");
				user.snsbind=jsonObj.getString("dc_snsbind");
				user.bpush_cid=Config.bpush_cid;
			}else
				user.msg="对不起! 未知错误!";
		}catch(Exception e){
			user.returncode="-1";
			user.msg="对不起! 未知错误!";
		}
		return user;
	}
	/**
	 * Parses another user's profile. It has no empty-input check, so an empty or unparsable string
	 * goes straight to the catch and yields returncode "-1".
	 */
	public static UserInfo parseUserByOther(String json){
		UserInfo user=new UserInfo();
		try{
			JSONObject root_obj=new JSONObject(json);
			user.returncode=root_obj.getString("returnCode");
			if(user.returncode.equals("0000")||user.returncode=="0000"){
				JSONObject object=root_obj.getJSONObject("object");
				if(object!=null){
					// Unlike the registration parsers, optional keys are left untouched when
					// absent (no "" or cover defaults), and username, auth_token and bpush_cid are
					// never set; relation and the fan and follow counts are read only here.
					user.sid=object.getInt("dn_id");
					user.name=object.getString("dc_nickname");
					if(object.has("dc_leveldes"))
						user.verified_prof=object.getString("dc_leveldes");
					user.city=object.getString("dc_city");
					if(object.has("dc_sex"))
						user.gender=object.getInt("dc_sex");
					user.type=object.getInt("dn_level");
					user.avatar=object.getString("dc_image");
					if(object.has("dc_snsbind"))
						user.snsbind=object.getString("dc_snsbind");
					if(object.has("relation"))
						user.releation=object.getString("relation");
					if(object.has("dc_usercover"))
						user.usercover=object.getString("dc_usercover");
					if(object.has("dc_snssave"))
						user.snssave=object.getString("dc_snssave");
					if(object.has("dn_fanscount"))
						user.fanscount=object.getInt("dn_fanscount");
					if(object.has("dn_attcount"))
						user.attcount=object.getInt("dn_attcount");
				}
			}else if(user.returncode.equals("0001")||user.returncode=="0001"){
				user.msg="对不起! 服务异常!";
			}else if(user.returncode.equals("0002")||user.returncode=="0002"){
				user.msg="您的用户名或密码错误!";
			}else if(user.returncode.equals("0003")||user.returncode=="0003"){
				user.msg="您的用户名或密码错误!";
			}else if(user.returncode.equals("0007")||user.returncode=="0007"){
				user.msg="这个邮箱已经被使用了!";
			}else if(user.returncode.equals("0015")||user.returncode=="0015"){
				user.msg="您的邮箱未激活!";
			}else if(user.returncode.equals("1001")||user.returncode=="1001"){
				user.msg="对不起! 这个昵称已经被注册了!";
			}else
				user.msg="对不起! 未知错误!";
		}catch(Exception e){
			user.returncode="-1";
			user.msg="对不起! 未知错误!";
		}
		return user;
	}
	/**
	 * 获取用户列表
	 */
	public static List<UserInfo> parseUserList(String json){
		// Returns an empty list for null input, a non-"0000" code or a parse failure; otherwise
		// one UserInfo per element of "list", each with only the keys it actually contains.
		List<UserInfo> list=new ArrayList<UserInfo>();
		if(json==null) return list;
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			if(obj!=null&&obj.getString("returnCode").equals("0000")){
				JSONObject object=null;
				// "object" is optional; when present its "count" is the total that gets stamped
				// onto each user.
				Boolean hasObject=false;
				if(obj.has("object")){
					object=obj.getJSONObject("object");
					hasObject=true;
				}
				// A missing "list" key throws and the method returns the empty list.
				JSONArray ulist=obj.getJSONArray("list");
				if(ulist!=null)
					for(int i=0;i<ulist.length();i++){
						UserInfo user=new UserInfo();
						if(ulist.getJSONObject(i).has("dc_image"))
							user.avatar=ulist.getJSONObject(i).getString("dc_image");
						if(ulist.getJSONObject(i).has("dc_nickname"))
							user.name=ulist.getJSONObject(i).getString("dc_nickname");
						if(ulist.getJSONObject(i).has("dc_sex"))
							user.gender=ulist.getJSONObject(i).getInt("dc_sex");
						if(ulist.getJSONObject(i).has("dc_city"))
							user.city=ulist.getJSONObject(i).getString("dc_city");
						if(ulist.getJSONObject(i).has("dn_level"))
							user.type=ulist.getJSONObject(i).getInt("dn_level");
						// "userid" takes priority over "dn_id" when an element has both.
						if(ulist.getJSONObject(i).has("userid"))
							user.sid=ulist.getJSONObject(i).getInt("userid");
						else if(ulist.getJSONObject(i).has("dn_id"))
							user.sid=ulist.getJSONObject(i).getInt("dn_id");
						// The same total is copied into every element, so callers can read it from
						// any item, for example list.get(0).total.
						if(hasObject&&object.has("count"))
							user.total=object.getInt("count");
						if(ulist.getJSONObject(i).has("tag"))
							user.releation=ulist.getJSONObject(i).getString("tag");
						list.add(user);
					}
			}
		} catch (Exception e) {
			// An exception mid-loop keeps the users already added, so the caller may receive a
			// partial list.
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Reads a bare array under "response" and does not check any status or return code first.
	 */
	public static List<UserInfo> parseUserHotList(String json){
		List<UserInfo> list=new ArrayList<UserInfo>();
		try {
			JSONObject obj= new JSONObject(json);
			if(obj!=null){
				JSONArray ulist=obj.getJSONArray("response");
				if(ulist!=null)
					for(int i=0;i<ulist.length();i++){
						UserInfo info=new UserInfo();
						if(ulist.getJSONObject(i).has("dn_id"))
							info.sid=ulist.getJSONObject(i).getInt("dn_id");
						if(ulist.getJSONObject(i).has("dc_image"))
							info.avatar=ulist.getJSONObject(i).getString("dc_image");
						if(ulist.getJSONObject(i).has("dc_nickname"))
							info.name=ulist.getJSONObject(i).getString("dc_nickname");
						// In this reply the user description sits under dc_userdes, yet it goes
						// into the same verified_prof field that the other parsers fill from
						// dc_leveldes.
						if(ulist.getJSONObject(i).has("dc_userdes"))
							info.verified_prof=ulist.getJSONObject(i).getString("dc_userdes");
						if(ulist.getJSONObject(i).has("tag"))
							info.releation=ulist.getJSONObject(i).getString("tag");
						list.add(info);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Accepts only a status of 200 and reads the users from response.friends; every field is
	 * optional for each element.
	 */
	public static List<UserInfo> parseUserRecommendList(String json){
		List<UserInfo> list=new ArrayList<UserInfo>();
		try {
			JSONObject obj= new JSONObject(json);
			if(obj!=null&&obj.getInt("status")==200){
				obj=obj.getJSONObject("response");
				JSONArray ulist=obj.getJSONArray("friends");
				if(ulist!=null)
					for(int i=0;i<ulist.length();i++){
						UserInfo user=new UserInfo();
						if(ulist.getJSONObject(i).has("dc_image"))
							user.avatar=ulist.getJSONObject(i).getString("dc_image");
						if(ulist.getJSONObject(i).has("dc_nickname"))
							user.name=ulist.getJSONObject(i).getString("dc_nickname");
						if(ulist.getJSONObject(i).has("dn_level"))
							user.type=ulist.getJSONObject(i).getInt("dn_level");
						if(ulist.getJSONObject(i).has("dn_id"))
							user.sid=ulist.getJSONObject(i).getInt("dn_id");
						if(ulist.getJSONObject(i).has("tag"))
							user.releation=ulist.getJSONObject(i).getString("tag");
						if(ulist.getJSONObject(i).has("dc_city"))
							user.city=ulist.getJSONObject(i).getString("dc_city");
						list.add(user);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Groups uids by target for the entries whose source equals 3, giving pairs of {target, uids
	 * joined with "_"}.
	 */
	public static List<String[]> parseUserRecommendTagList(String json){
		List<String[]> list=new ArrayList<String[]>();
		try {
			JSONObject obj=new JSONObject(json);
			if(obj!=null&&obj.getInt("status")==200){
				obj=obj.getJSONObject("response");
				JSONArray ulist=obj.getJSONArray("data");
				if(ulist!=null)
					for(int i=0;i<ulist.length();i++){
						if(ulist.getJSONObject(i).has("source")&&ulist.getJSONObject(i).has("target")
								&&ulist.getJSONObject(i).has("uid")&&ulist.getJSONObject(i).getInt("source")==3){
							String[] strs={ulist.getJSONObject(i).getString("target"),ulist.getJSONObject(i).getString("uid")};
							// Merges with an earlier pair for the same target. Example: entries
							// (a,1), (b,2), (a,5) give [a,1], then [a,1],[b,2], then the third
							// removes [a,1] and appends [a,1_5], leaving [b,2],[a,1_5]. A merged
							// group therefore moves to the end of the list.
							for(int t=0;t<list.size();t++){
								if(list.get(t)[0].equals(strs[0])){
									strs[1]=list.get(t)[1]+"_"+strs[1];
									list.remove(t);
									break;
								}
							}
							list.add(strs);
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same grouping as parseUserRecommendTagList, keyed by "from" instead of "target" and without
	 * the source filter.
	 */
	public static List<String[]> parseLetterTagList(String json){
		List<String[]> list=new ArrayList<String[]>();
		try {
			JSONObject obj=new JSONObject(json);
			if(obj!=null&&obj.getInt("status")==200){
				obj=obj.getJSONObject("response");
				JSONArray ulist=obj.getJSONArray("data");
				if(ulist!=null)
					for(int i=0;i<ulist.length();i++){
						if(ulist.getJSONObject(i).has("from")&&ulist.getJSONObject(i).has("uid")){
							String[] strs={ulist.getJSONObject(i).getString("from"),ulist.getJSONObject(i).getString("uid")};
							for(int t=0;t<list.size();t++){
								if(list.get(t)[0].equals(strs[0])){
									strs[1]=list.get(t)[1]+"_"+strs[1];
									list.remove(t);
									break;
								}
							}
							list.add(strs);
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns the new message id as text, or "0" when the code isn't "0000" or the reply can't be
	 * read.
	 */
	public static String parseMessageId(String json){
		String id="0";
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null&&(root_obj.getString("returnCode").equals("0000"))){
				JSONObject object=root_obj.getJSONObject("object");
				id=String.valueOf((object.getInt("msgid")));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}
	/**
	 * Every field is required. The first element that lacks one ends the loop, and the messages
	 * before it are still returned.
	 */
	public static synchronized List<MessageInfo> parseMessageList(String json){
		List<MessageInfo> list=new ArrayList<MessageInfo>();
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null){
				JSONArray plists=root_obj.getJSONArray("list");
				if(plists!=null)
					for(int i=0;i<plists.length();i++){
						MessageInfo message=new MessageInfo();
						message.id=plists.getJSONObject(i).getInt("msgid");
						message.content=plists.getJSONObject(i).getString("dc_content");
						message.msgcount=plists.getJSONObject(i).getString("msgcount");
						message.nickid=plists.getJSONObject(i).getInt("dn_user_id");
						message.nickname=plists.getJSONObject(i).getString("dc_nickname");
						message.image=plists.getJSONObject(i).getString("dc_image");
						message.dateCreated=plists.getJSONObject(i).getString("dd_inserttime");
						list.add(message);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Each entry holds the sender (user_*) and the other party (other_*) of one message in a
	 * conversation; all fields are required, with the same partial-list behaviour as
	 * parseMessageList.
	 */
	public static List<MessageTalkInfo> parseMessageTalkList(String json){
		List<MessageTalkInfo> list=new ArrayList<MessageTalkInfo>();
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null){
				JSONArray plists=root_obj.getJSONArray("list");
				if(plists!=null)
					for(int i=0;i<plists.length();i++){
						MessageTalkInfo messageTalk=new MessageTalkInfo();
						messageTalk.msgid=plists.getJSONObject(i).getInt("dn_message_id");
						messageTalk.dateCreated=plists.getJSONObject(i).getString("dd_inserttime");
						messageTalk.content=plists.getJSONObject(i).getString("dc_content");
						messageTalk.userid=plists.getJSONObject(i).getInt("dn_user_id");
						messageTalk.username=plists.getJSONObject(i).getString("user_nickname");
						messageTalk.userimage=plists.getJSONObject(i).getString("user_image");
						messageTalk.toid=plists.getJSONObject(i).getInt("dn_userother_id");
						messageTalk.toname=plists.getJSONObject(i).getString("other_nickname");
						messageTalk.toimage=plists.getJSONObject(i).getString("other_image");
						list.add(messageTalk);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Reads the int stored under the key "3" inside "response"; it returns 0 for null input, a
	 * missing key or any parse error.
	 */
	public static int parseSnsbind(String json){
		int snsbind=0;
		if(json!=null)
			try{
				JSONObject root_obj=new JSONObject(json);
				JSONObject object=root_obj.getJSONObject("response");
				snsbind=object.getInt("3");
			}catch(Exception e){}
		return snsbind;
	}
	/**
	 * Checks parseCode first, which gives "-1" for unreadable input, so a failed or non-success
	 * reply returns null without a second parse attempt.
	 */
	public static String parseSnsbindByIsbind(String json){
		String snsbind=null;
		if(parseCode(json).equals("0000"))
			try{
				JSONObject root_obj=new JSONObject(json);
				JSONObject object=root_obj.getJSONObject("object");
				snsbind=object.getString("dc_snsbind");
			}catch(Exception e){}
		return snsbind;
	}
	/**
	 * Returns null when the reply has no response.dc_snsbind or cannot be parsed.
	 */
	public static String parseSnsbindByBind(String json){
		String snsbind=null;
		try{
			JSONObject root_obj=new JSONObject(json);
			JSONObject object=root_obj.getJSONObject("response");
			snsbind=object.getString("dc_snsbind");
		}catch(Exception e){}
		return snsbind;
	}
	/**
	 * Returns null when the reply has no response.dc_usercover or cannot be parsed.
	 */
	public static String parseCoverByBind(String json){
		String cover=null;
		try{
			JSONObject root_obj=new JSONObject(json);
			JSONObject object=root_obj.getJSONObject("response");
			cover=object.getString("dc_usercover");
		}catch(Exception e){}
		return cover;
	}
	/**
	 * When isSingle is true, "data" is one activity object; otherwise it is an array of them. The
	 * optional lookup arrays under "extra" are gathered once and passed to parseActivity for each
	 * activity.
	 */
	public static synchronized List<ActivityInfo> parseActivityList(String json,int type,boolean isSingle){
		List<ActivityInfo> list=new ArrayList<ActivityInfo>();
		if(json==null) return list;
		try{
			JSONObject root_obj=new JSONObject(json);
			// A missing "response" throws here and the method returns the empty list.
			JSONObject response=root_obj.getJSONObject("response");
			if(root_obj!=null){
				JSONArray user_items=null,act_items=null,list_items=null,song_items=null,actcount_items=null;
				JSONObject act_item=null;
				if(isSingle)
					act_item=response.getJSONObject("data");
				else
					act_items=response.getJSONArray("data");
				if(response.has("extra")){
					if(response.getJSONObject("extra").has("userlist"))
						user_items=response.getJSONObject("extra").getJSONArray("userlist");
					if(response.getJSONObject("extra").has("playlist"))
						list_items=response.getJSONObject("extra").getJSONArray("playlist");
					if(response.getJSONObject("extra").has("musiclist"))
						song_items=response.getJSONObject("extra").getJSONArray("musiclist");
					if(response.getJSONObject("extra").has("actcount"))
						actcount_items=response.getJSONObject("extra").getJSONArray("actcount");
				}
				if(isSingle){
					ActivityInfo actItem=parseActivity(act_item,type,user_items,list_items,song_items,actcount_items);
					// parseActivity returns null for an entry it can't read, and that entry is
					// skipped rather than ending the whole list.
					if(actItem!=null)
						list.add(actItem);
				}else
					for(int i=0;i<act_items.length();i++){
						ActivityInfo actItem=parseActivity(act_items.getJSONObject(i),type,user_items,list_items,song_items,actcount_items);
						if(actItem!=null)
							list.add(actItem);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Builds one feed entry from an activity object and the shared lookup arrays, or returns null
	 * when any required key is missing. Lookups fill in avatars, levels, playlist titles, listen
	 * counts and song details, all keyed by the ids read from the activity itself.
	 */
	private static ActivityInfo parseActivity(JSONObject act_item,int type,JSONArray user_items,JSONArray list_items,JSONArray song_items,JSONArray actcount_items){
		try{
			ActivityInfo actItem = new ActivityInfo();
			actItem.type=type;
			JSONObject context=null;
			// "context" arrives as a string holding JSON; it is parsed and stored back as an
			// object, so the json snapshot below embeds it as a nested object.
			if(act_item.has("context")){
				context=new JSONObject(act_item.getString("context"));
				act_item.put("context", context);
			}
			// The snapshot is taken after the context swap and before "subs" is blanked further
			// down.
			actItem.json=act_item.toString();
			// The id falls back from "id" to "uid", and is "0" when neither key is present.
			actItem.actid="0";
			if(act_item.has("id"))
				actItem.actid=act_item.getString("id");
			else if(act_item.has("uid"))
				actItem.actid=act_item.getString("uid");
			// Problems in the optional map and sx sections are only printed; the entry is still
			// built.
			if(context!=null)try{
				if(context.has("map")){
					JSONObject map=context.getJSONObject("map");
					String uid="";
					if(map.has("parent")){
						JSONObject parent=map.getJSONObject("parent");
						uid="";
						if(parent.has("id"))
							uid=parent.getString("id");
						else if(parent.has("uid"))
							uid=parent.getString("uid");
						// Parent and root ids that are empty or "0" are ignored, so the fields
						// keep their initial values.
						if(!uid.equals("")&&!uid.equals("0")){
							actItem.parentid=uid;
						}
					}
					if(map.has("root")){
						JSONObject root=map.getJSONObject("root");
						uid="";
						if(root.has("id"))
							uid=root.getString("id");
						else if(root.has("uid"))
							uid=root.getString("uid");
						if(!uid.equals("")&&!uid.equals("0")){
							actItem.rootid=uid;
						}
					}
				}
				if(context.has("sx")&&context.getJSONObject("sx").has("operator")
						&&context.getJSONObject("sx").getJSONObject("operator").has("omid"))
					actItem.cailingId=context.getJSONObject("sx").getJSONObject("operator").getString("omid");
			}catch(Exception e){
				e.printStackTrace();
			}
			// From here on every get call without a has check is required; a missing key makes the
			// method return null, and an activity with no "context" key also ends up there.
			int version=act_item.getInt("version");
			actItem.predicate=act_item.getInt("predicate");
			actItem.subject=act_item.getInt("subject");
			actItem.subjectText=act_item.getString("subjectText");
			actItem.object=act_item.getInt("object");
			// sceneid and scenename mirror object and objectText; the playlist lookup below may
			// replace the scene name.
			actItem.sceneid = actItem.object;
			if(act_item.has("objectUid"))
				actItem.objectUid=act_item.getString("objectUid");
			actItem.objectText=act_item.getString("objectText");
			actItem.scenename = actItem.objectText;
			actItem.objectType=act_item.getInt("objectType");
			actItem.whom=act_item.getInt("whom");
			actItem.whomText=act_item.getString("whomText");
			actItem.relatedTo=act_item.getInt("relatedTo");
			actItem.relatedToType=act_item.getInt("relatedToType");
			actItem.relatedToUid=act_item.getString("relatedToUid");
			actItem.relatedToText=act_item.getString("relatedToText");
			if(act_item.has("dateCreated")){
				actItem.dateCreated=act_item.getString("dateCreated");
				actItem.insertTime=actItem.dateCreated;
			}
			else{
				// Without a dateCreated, the current time from StringUtils.getTime is used for
				// both timestamps.
				actItem.dateCreated=StringUtils.getTime();
				actItem.insertTime=actItem.dateCreated;
			}
			actItem.context=act_item.getString("context");
			// version chooses where the music id comes from: 0 and 1 use relatedTo; 2 uses
			// relatedTo when relatedToType is 97, and context.media when it is 98. Other versions
			// or types leave the music fields unset, and type 98 without a context throws and
			// drops the entry.
			switch(version){
				case 0:case 1:
					actItem.musicid=actItem.relatedTo;
					actItem.musiccode=actItem.relatedToUid;
					break;
				case 2:
					if(actItem.relatedToType==97){
						actItem.musicid=actItem.relatedTo;
						actItem.musiccode=actItem.relatedToUid;
					}else if(actItem.relatedToType==98){
						actItem.musicid=context.getJSONObject("media").getInt("id");
						actItem.musiccode=context.getJSONObject("media").getString("mid");
					}
					break;
			}
			// No break: each user entry is tested against both subject and whom, and a later match
			// overwrites an earlier one.
			if(user_items!=null){
				for(int i=0;i<user_items.length();i++){
					if(user_items.getJSONObject(i).getInt("id")==actItem.subject){
						actItem.subjectImg=user_items.getJSONObject(i).getString("uimg");
						actItem.subjectLevel=user_items.getJSONObject(i).getInt("level");
					}
					if(user_items.getJSONObject(i).getInt("id")==actItem.whom){
						actItem.whomImg=user_items.getJSONObject(i).getString("uimg");
						actItem.whomlevel=user_items.getJSONObject(i).getInt("level");
					}
				}
			}
			// The first playlist whose id equals object wins; a missing cover becomes "".
			if(list_items!=null)
				for(int i=0;i<list_items.length();i++){
					if(list_items.getJSONObject(i).getInt("id")==actItem.object){
						actItem.objectText=list_items.getJSONObject(i).getString("title");
						actItem.scenename = actItem.objectText;
						if(list_items.getJSONObject(i).has("cover"))
							actItem.objectImg=list_items.getJSONObject(i).getString("cover");
						else
							actItem.objectImg="";
						break;
					}
		    }
			if(actcount_items!=null){
		    	for(int i = 0; i < actcount_items.length(); i ++){
		    		JSONObject obj = actcount_items.getJSONObject(i);
		    		// Listen counts are keyed by the root activity when a root id was set,
		    		// otherwise by this activity's own id; if several entries match, the last one
		    		// wins.
		    		if(!actItem.rootid.equals("0")){
		    			if(obj.getString("auuid").equals(actItem.rootid))
		    					actItem.liscount=obj.getInt("lis_count");
		    		}else{
		    			if(obj.getString("auuid").equals(actItem.actid))
	    					actItem.liscount=obj.getInt("lis_count");
		    		}
		    	}
		    }
		    // The first song whose musiccode matches supplies the name, singer and images, and
		    // replaces musicid, relatedTo and relatedToText.
		    for(int i=0;song_items!=null&&i<song_items.length();i++){
				if(!song_items.getJSONObject(i).getString("musiccode").equals(actItem.musiccode))
					continue;
				actItem.musicname=song_items.getJSONObject(i).getString("musicname");
				actItem.relatedToText=actItem.musicname;
				actItem.singername=song_items.getJSONObject(i).getString("singername");
				actItem.musicid=song_items.getJSONObject(i).getInt("mid");
				actItem.relatedTo=actItem.musicid;
				actItem.musicCapital=song_items.getJSONObject(i).getString("musicname_capital");
				actItem.singerCapital=song_items.getJSONObject(i).getString("singername_capital");
				actItem.albumimage=song_items.getJSONObject(i).getString("albumpicurl");
				actItem.artistimage=song_items.getJSONObject(i).getString("artistpicurl");
				actItem.image=actItem.artistimage;
				actItem.insertTime=actItem.dateCreated;
		    	break;
			}
			actItem.items=new ArrayList<ActivityInfo>();
			if(act_item.has("subs")){
				// Re-serialises the snapshot with "subs" set to "", so the stored json does not
				// carry the nested sub-activities.
				JSONObject returnObject = new JSONObject(actItem.json);
				returnObject.put("subs", "");
				actItem.json = returnObject.toString();
				JSONArray subs_items=act_item.getJSONArray("subs");
				for(int j=0;j<subs_items.length();j++){
					JSONObject sub=subs_items.getJSONObject(j);
					ActivityInfo subItem = new ActivityInfo();
					subItem.actid=sub.getString("id");
					subItem.subject=sub.getInt("subject");
					subItem.subjectText=sub.getString("subjectText");
					// A sub-activity is kept only if its subject appears in user_items; the others
					// are dropped without notice.
					for(int i=0;user_items!=null&&i<user_items.length();i++)
						if(user_items.getJSONObject(i).getInt("id")==subItem.subject){
							subItem.subjectImg=user_items.getJSONObject(i).getString("uimg");
							subItem.subjectLevel=user_items.getJSONObject(i).getInt("level");
							actItem.items.add(subItem);
							break;
						}
				}
			}
			// && binds tighter than ||, so the entry is returned as it is when it has sub-items or
			// when subject equals whom. Otherwise a single sub-item copying the subject is added;
			// for example, with no subs, subject 5 and whom 7, items ends up holding one entry for
			// user 5.
			if(actItem.items!=null&&actItem.items.size()!=0||actItem.subject==actItem.whom)
				return actItem;
			else{
				if(actItem.items==null) actItem.items=new ArrayList<ActivityInfo>();
				ActivityInfo subItem = new ActivityInfo();
				subItem.subject=actItem.subject;
				subItem.subjectText=actItem.subjectText;
				subItem.subjectImg=actItem.subjectImg;
				subItem.subjectLevel=actItem.subjectLevel;
				actItem.items.add(subItem);
				return actItem;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads scenes from the "response" array and remaps stype: 0 becomes 98, 1 becomes 96, and any
	 * other value is kept as is.
	 */
	public static synchronized List<SceneInfo> parseSceneList(String json){
		List<SceneInfo> list=new ArrayList<SceneInfo>();
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null){
				JSONArray plists=root_obj.getJSONArray("response");
				if(plists!=null)
					for(int i=0;i<plists.length();i++){
						SceneInfo scene=new SceneInfo();
						scene.id=plists.getJSONObject(i).getInt("id");
						scene.name=plists.getJSONObject(i).getString("title");
						scene.stype=plists.getJSONObject(i).getInt("stype");
						if(scene.stype==0)
							scene.stype=98;
						else if(scene.stype==1)
							scene.stype=96;
						// The drawable index is worked out locally from the scene id, not read
						// from the reply.
						scene.drawableIndex = Utils.getSceneDrawableIndex(scene.id);
						list.add(scene);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Search hits carry only a third-party music code. musicid is set to 0, image and lrc to "",
	 * and type to 5.
	 */
	public static List<ActivityInfo> parseSearchMusicList(String json){
		List<ActivityInfo> list=new ArrayList<ActivityInfo>();
		try{
			JSONObject obj=new JSONObject(json);
			if(obj!=null){
				JSONArray mlist=obj.getJSONArray("list");
				if(mlist!=null)
					for(int i=0;i<mlist.length();i++){
						ActivityInfo listItem = new ActivityInfo();
						listItem.mid3rd=mlist.getJSONObject(i).getString("dc_musiccode");
						listItem.musicname=mlist.getJSONObject(i).getString("dc_musicname");
						listItem.singername=mlist.getJSONObject(i).getString("dc_singername");
						listItem.from=mlist.getJSONObject(i).getString("dc_musicfrom");
						listItem.musicid=0;
						listItem.image="";
						listItem.lrc="";
						listItem.type=5;
						list.add(listItem);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Unlike parseSearchMusicList, these items carry the real id ("mid"), a musiccode and the
	 * capitalised names, and leave mid3rd and from unset.
	 */
	public static List<ActivityInfo> parseSearchMusicRecommendList(String json){
		List<ActivityInfo> list=new ArrayList<ActivityInfo>();
		try{
			JSONObject obj=new JSONObject(json);
			if(obj!=null){
				JSONArray mlist=obj.getJSONArray("response");
				if(mlist!=null)
					for(int i=0;i<mlist.length();i++){
						ActivityInfo listItem = new ActivityInfo();
						listItem.musicname=mlist.getJSONObject(i).getString("dc_musicname");
						listItem.singername=mlist.getJSONObject(i).getString("dc_singername");
						listItem.musicid=mlist.getJSONObject(i).getInt("mid");
						listItem.musiccode=mlist.getJSONObject(i).getString("dc_musiccode");
						listItem.musicCapital=mlist.getJSONObject(i).getString("dc_musicname_capital");
						listItem.singerCapital=mlist.getJSONObject(i).getString("dc_singername_capital");
						listItem.image="";
						listItem.lrc="";
						listItem.type=5;
						list.add(listItem);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * One PushInfo per element of "data"; subcount stays a string while type is read as an int.
	 */
	public static List<PushInfo> parsePushList(String json){
		List<PushInfo> list=new ArrayList<PushInfo>();
		try{
			JSONObject push_obj=new JSONObject(json);
			if(push_obj!=null){
				JSONArray plists=push_obj.getJSONArray("data");
				if(plists!=null)
					for(int i=0;i<plists.length();i++){
						PushInfo info=new PushInfo();
						info.subcount=plists.getJSONObject(i).getString("subcount");
						info.type=plists.getJSONObject(i).getInt("type");
						list.add(info);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Each URL is read in its own try block, so a bad element is skipped and the loop goes on to
	 * the rest.
	 */
	public static List<String> getUrlMusicList(String json){
		List<String> list=new ArrayList<String>();
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null){
				 JSONObject object = root_obj.getJSONObject("object");
				 if(object!=null){
					 JSONArray urls=object.getJSONArray("urls");
					 if(urls!=null)
						 for(int i=0;i<urls.length();i++)
							 try{
								 list.add(urls.getString(i));
							 }catch(Exception e){
								 e.printStackTrace(); 
							 }
				 }
			}
		}catch(Exception x){
			x.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns a list with at most one element: the lyric value under object.lyr.
	 */
	public static List<String> getUrlLrcList(String json){
		List<String> list=new ArrayList<String>();
		try{
			JSONObject root_obj=new JSONObject(json);
			if(root_obj!=null){
				 JSONObject object = root_obj.getJSONObject("object");
				 if(object!=null){
					 list.add(object.getString("lyr"));
				 }
			}
		}catch(Exception x){
			x.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns the reply's returnCode, or "-1" when the input can't be parsed or has no such key.
	 */
	public static String parseCode(String json){
		String returnCode="-1";
		try {
			JSONObject root_obj = new JSONObject(json);
			if(root_obj!=null)
				returnCode = root_obj.getString("returnCode");
		} catch (Exception e) {
		}
		return returnCode;
	}
	/**
	 * Returns the reply's status, or -1 for null input, unparsable text or a missing key.
	 */
	public static int parseStatus(String json){
		int status=-1;
		if(json!=null)
			try{
				JSONObject root_obj = new JSONObject(json);
				if(root_obj!=null)
					status = root_obj.getInt("status");
			}catch(Exception e){}
		return status;
	}
}
