/*
 * Stand-in for the app's backend: the in-memory state of www.service.example and the work of
 * each endpoint that RequestUrl builds (android.do answers returnCode, v2 answers status).
 * Users, follows, scenes, songs, activities, messages, notices and uploads all come from what
 * the app sends; only the song catalogue (stubs/server/songs.txt) is given.
 */
package com.cytaren.server;

import static com.cytaren.server.Json.obj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps users, follows, songs, scenes, activities, messages and notices in memory and answers each
 * request through serve. serve finds the viewer by token, and by userid when one is given, then
 * routes by path and the method parameter to android (replies carry returnCode), v2 (replies carry
 * status) or a file reply. Only the catalogue is read from songs.txt at construction; everything
 * else is built from requests. User, activity, message and notice ids are list position plus one,
 * so those lists are only appended to and erasing sets a flag. A replyToken set by loginAsWeibo
 * goes out with the next JSON reply and is then cleared, and an unmatched path or method gives
 * 404.
 */
class Backend {
	static final String HOST = "http://www.service.example";
	// 主题场景（首页的九个）和广场；用户场景从101编起
	static final String THEMES = "12:起床,24:睡觉,14:在路上,11:工作,29:阅读,13:运动,18:下午茶,26:聚会,30:XXOO";
	static final String PLAZA = "34:你听热榜,35:最新动态,36:朋友圈";
	// 动态的谓语：加歌、喜欢、不喜欢（拉黑）
	static final int ADD = 1, LIKE = 2, MUTE = 3;
	// 提醒类型，同Config.PUSH_TYPE_*
	static final int N_LIKE = 1, N_LETTER = 2, N_FANS = 3, N_RECOMMEND = 4;

	static class Reply {
		int status;
		String type, token;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static class User {
		int id, sex;
		String email, pwd, nick, city = "", mobile, image = "", cover = "usercover.jpg", des = "";
		String token = UUID.randomUUID().toString().replace("-", "");
		String weibo, snsbind = "0000", snssave = "0000", cid, badge;
		boolean viaWeibo;
	}

	static class Song {
		int mid, listens;
		String code, name, singer, from, nameCap, singerCap;
	}

	static class Scene {
		int id, uid;
		String title;
	}

	static class Act {
		int id, predicate, subject, whom, object, objectType, parent, root;
		String objectText, context, date;
		Song song;
		boolean erased;
	}

	static class Msg {
		int id, from, to;
		String content;
		Date date = new Date();
	}

	static class Notif {
		int id, owner, type, from, source;
		// erased: the row's new mark is gone (EraseNotif); seen: its push count is cleared (delpush)
		boolean erased, seen;
	}

	final Map<String, String> themes = names(THEMES + "," + PLAZA);
	final List<User> users = new ArrayList<User>();
	final List<int[]> follows = new ArrayList<int[]>();
	final List<Song> songs = new ArrayList<Song>();
	final List<Scene> scenes = new ArrayList<Scene>();
	final List<Act> acts = new ArrayList<Act>();
	final Map<Integer, Integer> listens = new HashMap<Integer, Integer>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final List<Notif> notifs = new ArrayList<Notif>();
	final Map<String, byte[]> avatars = new HashMap<String, byte[]>(), covers = new HashMap<String, byte[]>();
	final List<String> reports = new ArrayList<String>();
	int sceneIds = 100;
	// 微博登录时放在返回头中的验证码
	String replyToken;
	String updatePath;
	byte[] updateApk;

	Backend() {
		try {
			for (String line : Files.readAllLines(new File("stubs/server/songs.txt").toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\\|");
				if (f.length == 6 && !line.startsWith("#")) song(f[0], f[1], f[2], f[3], f[4], f[5]);
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubs/server/songs.txt", e);
		}
	}

	void newVersion(String path, byte[] apk) {
		updatePath = path;
		updateApk = apk;
	}

	Reply serve(String path, Map<String, String> q, String userid, String token, byte[] body) throws Exception {
		User viewer = null;
		for (User u : users)
			if (u.token.equals(token) && (userid == null || userid.equals("" + u.id))) viewer = u;
		String m = q.containsKey("method") ? q.get("method") : "";
		Object json = null;
		if (path.equals("/android.do")) json = android(m, q);
		else if (path.startsWith("/v2/")) json = v2(m, q, viewer, body);
		else if (path.equals("/system.do") && m.equals("updVersion"))
			json = updatePath == null ? code("0001") : obj("returnCode", "0000", "url", HOST + updatePath);
		else if (path.equals("/svc.do")) json = push(num(q.get("from")));
		else if (path.equals("/iphoneupload")) {
			if (viewer == null) json = code("0001");
			else {
				avatars.put(q.get("filename"), body);
				json = code("0000");
			}
		} else if (path.startsWith("/user/um180/")) return file(avatars.get(path.substring(12)), "image/jpeg");
		else if (path.startsWith("/user/cover/")) return file(covers.get(path.substring(12)), "image/jpeg");
		else if (path.startsWith("/music/")) return music(path.substring(7));
		else if (path.endsWith(".mp3")) return file(mp3(), "audio/mpeg");
		else if (path.equals(updatePath)) return file(updateApk, "application/vnd.android.package-archive");
		if (json == null) return file(null, null);
		Reply reply = new Reply(200, "application/json;charset=UTF-8", Json.write(json).getBytes("UTF-8"));
		reply.token = replyToken;
		replyToken = null;
		return reply;
	}

	// ---------------------------------------------------------------- android.do

	Object android(String m, Map<String, String> q) throws Exception {
		User me = me(q, m.endsWith("ttention") ? "myid" : "userid");
		switch (m) {
		case "regByTerminal": {
			String nick = dec(q, "nickname");
			for (User u : users) {
				if (q.get("email").equalsIgnoreCase(u.email)) return code("0007");
				if (nick.equals(u.nick)) return code("1001");
			}
			User u = new User();
			u.id = users.size() + 1;
			u.nick = nick;
			u.email = q.get("email");
			u.pwd = q.get("pwd");
			u.sex = num(q.get("sex"));
			u.city = dec(q, "city");
			u.mobile = q.get("mobile");
			if (q.get("headimg") != null) u.image = q.get("headimg");
			users.add(u);
			return obj("returnCode", "0000", "object", user(u, null, true));
		}
		case "login": {
			String name = q.get("username");
			for (User u : users)
				if (u.pwd != null && (name.equalsIgnoreCase(u.email) || name.equals(u.nick)))
					return u.pwd.equals(dec(q, "password")) ? obj("returnCode", "0000", "object", user(u, null, true)) : code("0003");
			return code("0002");
		}
		case "getUserAllInfo": {
			User u = byId(num(q.get("userid")));
			return u == null ? code("0001") : obj("returnCode", "0000", "object", user(u, byId(num(q.get("myid"))), false));
		}
		case "getUserAtten":
		case "getUserFans": {
			List<User> list = new ArrayList<User>();
			int uid = num(q.get("userid"));
			for (int k = follows.size() - 1; k >= 0; k--) {
				int[] f = follows.get(k);
				if (m.equals("getUserAtten") && f[0] == uid) list.add(byId(f[1]));
				if (m.equals("getUserFans") && f[1] == uid) list.add(byId(f[0]));
			}
			return users(list, num(q.get("myid")), num(q.get("currentPage")), num(q.get("perPageRows")));
		}
		case "findFriends": {
			List<User> list = new ArrayList<User>();
			String text = dec(q, "searchtext").toLowerCase(Locale.ROOT);
			for (User u : users)
				if (u.id != num(q.get("userid")) && u.nick.toLowerCase(Locale.ROOT).contains(text)) list.add(u);
			return users(list, num(q.get("userid")), 0, list.size());
		}
		case "searchSysMusic": {
			List<Object> list = new ArrayList<Object>();
			String text = dec(q, "text").toLowerCase(Locale.ROOT);
			for (Song s : songs)
				if (s.name.toLowerCase(Locale.ROOT).contains(text) || s.singer.toLowerCase(Locale.ROOT).contains(text))
					list.add(obj("dc_musiccode", s.code, "dc_musicname", s.name, "dc_singername", s.singer, "dc_musicfrom", s.from));
			int rows = num(q.get("perPageRows"));
			return obj("returnCode", "0000", "object", obj("count", list.size()), "list", page(list, num(q.get("currentPage")) * rows, rows));
		}
		case "addMusicToStore": {
			Song s = song(q.get("musiccode"), dec(q, "musicname"), dec(q, "singername"), q.get("from"), null, null);
			return obj("returnCode", "0000", "object", obj("dc_musicid", s.code, "mid", s.mid,
					"dc_musicname_capital", s.nameCap, "dc_singername_capital", s.singerCap));
		}
		case "getMusicUrlByCode": {
			Song s = byCode(q.get("musiccode"));
			if (s == null) return code("0001");
			return obj("returnCode", "0000", "object", obj("urls", list(HOST + "/music/" + s.code + ".mp3"), "lyr", HOST + "/music/" + s.code + ".lrc"));
		}
		}
		// 以下要求userid（关注时myid）和usercode相符
		if (me == null) return m.matches("updateUser|updateHead|isBindSNS|unbindSNS|saveSNS|attention|unAttention|getMessage|getReplyMessage|sendMessage|report|delpush|updateBadge|dellist") ? code("0001") : null;
		switch (m) {
		case "updateUser": {
			String nick = dec(q, "nickname");
			for (User u : users)
				if (u != me && nick.equals(u.nick)) return code("1001");
			me.nick = nick;
			me.city = dec(q, "usercity");
			me.sex = num(q.get("sex"));
			me.des = dec(q, "userdes");
			return code("0000");
		}
		case "updateHead":
			if (!avatars.containsKey(q.get("filename"))) return code("0001");
			me.image = q.get("filename");
			return code("0000");
		case "isBindSNS":
			return obj("returnCode", "0000", "object", obj("dc_snsbind", me.snsbind));
		case "unbindSNS":
			// 用微博注册的用户没有别的登录方式，不可解除
			if (me.viaWeibo) return code("0001");
			me.weibo = null;
			me.snsbind = "0" + me.snsbind.substring(1);
			return code("0000");
		case "saveSNS":
			me.snssave = q.get("snssavecode");
			return code("0000");
		case "attention": {
			User u = byId(num(q.get("userid")));
			if (u == null || u == me) return code("0001");
			if (!follows(me.id, u.id)) {
				follows.add(new int[] { me.id, u.id });
				notify(u.id, N_FANS, me.id, 0);
			}
			return code("0000");
		}
		case "unAttention":
			follows.removeIf(f -> f[0] == me.id && f[1] == num(q.get("userid")));
			return code("0000");
		case "getMessage":
			return letters(me, num(q.get("currentPage")), num(q.get("perPageRows")));
		case "getReplyMessage":
			return talk(me, num(q.get("msgid")), num(q.get("currentPage")), num(q.get("perPageRows")));
		case "sendMessage": {
			User to = byNick(dec(q, "othernick"));
			String content = dec(q, "content");
			if (to == null || to == me || content.trim().isEmpty()) return code("0001");
			Msg msg = new Msg();
			msg.id = msgs.size() + 1;
			msg.from = me.id;
			msg.to = to.id;
			msg.content = content;
			msgs.add(msg);
			notify(to.id, N_LETTER, me.id, 0);
			return obj("returnCode", "0000", "object", obj("msgid", msg.id));
		}
		case "report":
			reports.add("report " + me.id + " " + dec(q, "content") + " " + dec(q, "concat"));
			return code("0000");
		case "delpush":
			for (Notif n : notifs)
				if (n.owner == me.id && n.type == num(q.get("type"))) n.seen = true;
			return code("0000");
		case "updateBadge":
			me.badge = q.get("count");
			return code("0000");
		case "dellist": {
			Scene s = scene(num(q.get("listid")));
			if (s == null || s.uid != me.id) return code("0001");
			scenes.remove(s);
			for (Act a : acts)
				if (a.subject == me.id && a.object == s.id) a.erased = true;
			return code("0000");
		}
		}
		return null;
	}

	// ---------------------------------------------------------------- v2

	Object v2(String m, Map<String, String> q, User me, byte[] body) throws Exception {
		int cursor = num(q.get("cursor")), offset = num(q.get("offset"));
		switch (m) {
		case "loginAsWeibo": {
			String sns = q.get("usersnsid");
			if (sns == null || sns.isEmpty()) return status(400);
			User u = byWeibo(sns);
			if (u == null) {
				u = new User();
				u.id = users.size() + 1;
				u.nick = byNick("微博用户" + sns) == null ? "微博用户" + sns : "微博用户" + sns + "_" + u.id;
				u.viaWeibo = true;
				u.snssave = "0001";
				users.add(u);
				bindWeibo(u, sns);
			}
			replyToken = u.token;
			return obj("status", 200, "response", user(u, null, false));
		}
		case "getAnonymityPlaylist":
			return acts(theme(num(q.get("sid")), null), cursor, offset);
		case "getPublicPlaylist":
			return acts(plaza(num(q.get("sid")), me), cursor, offset);
		case "getPredefinePlaylist":
			return acts(theme(num(q.get("sid")), byId(num(q.get("uid")))), cursor, offset);
		case "getUserDefinedPlaylist":
			return acts(likes(num(q.get("uid")), num(q.get("sid")), true), cursor, offset);
		case "getUserWall":
			return acts(likes(num(q.get("uid")), 0, false), cursor, offset);
		case "fetchUserAct":
			return acts(likes(num(q.get("uid")), 0, true), cursor, offset);
		case "getUserMutePlaylist": {
			List<Act> list = new ArrayList<Act>();
			for (Act a : newest())
				if (a.subject == num(q.get("uid")) && a.predicate == MUTE) list.add(a);
			return acts(list, cursor, offset);
		}
		case "getRelatedActivities": {
			List<Act> list = new ArrayList<Act>();
			for (Act a : newest())
				if (a.predicate != MUTE && a.song.code.equals(q.get("mid"))) list.add(a);
			return acts(list, cursor, offset);
		}
		case "fetchScenes": {
			List<Object> list = new ArrayList<Object>();
			for (String id : names(THEMES).keySet())
				list.add(obj("id", num(id), "title", themes.get(id), "stype", 0));
			for (Scene s : scenes)
				if (s.uid == num(q.get("uid"))) list.add(obj("id", s.id, "title", s.title, "stype", 1));
			return obj("status", 200, "response", page(list, cursor, offset));
		}
		case "getRecommends": {
			List<Song> list = new ArrayList<Song>(songs);
			list.sort(Comparator.comparingInt((Song s) -> -count(s)).thenComparingInt(s -> -s.listens));
			List<Object> out = new ArrayList<Object>();
			for (Song s : list.subList(0, Math.min(10, list.size())))
				out.add(obj("dc_musicname", s.name, "dc_singername", s.singer, "mid", s.mid, "dc_musiccode", s.code,
						"dc_musicname_capital", s.nameCap, "dc_singername_capital", s.singerCap));
			return obj("status", 200, "response", out);
		}
		case "recommandUser": {
			List<User> list = new ArrayList<User>();
			for (User u : users)
				if (u != me) list.add(u);
			list.sort(Comparator.comparingInt((User u) -> -fans(u.id)));
			List<Object> out = new ArrayList<Object>();
			for (User u : list.subList(0, Math.min(20, list.size())))
				out.add(obj("dn_id", u.id, "dc_image", u.image, "dc_nickname", u.nick, "dc_userdes", u.des, "tag", relation(me, u)));
			return obj("status", 200, "response", out);
		}
		case "bindAndroidPushCID":
		case "unbindAndroidPushCID":
			if (me != null) me.cid = m.startsWith("bind") ? q.get("cid") : null;
			return status(200);
		case "m":
		case "share2sns":
		case "tryplay":
		case "logSearchKey":
		case "record":
			reports.add(m + " " + (me == null ? 0 : me.id) + " " + q);
			return status(200);
		}
		// 以下要求请求头中的用户
		if (me == null) return status(401);
		switch (m) {
		case "bindAsWeibo": {
			User u = byWeibo(q.get("usersnsid"));
			if (u != null && u != me) return status(409);
			bindWeibo(me, q.get("usersnsid"));
			me.snssave = me.snssave.substring(0, 3) + "1";
			return obj("status", 200, "response", obj("dc_snsbind", me.snsbind, "dc_usercover", me.cover));
		}
		case "findFriends": {
			// 绑定了微博的其他用户
			List<Object> list = new ArrayList<Object>();
			for (User u : users)
				if (u != me && u.weibo != null)
					list.add(obj("dn_id", u.id, "dc_nickname", u.nick, "dc_image", u.image, "dn_level", 0, "dc_city", u.city, "tag", relation(me, u)));
			return obj("status", 200, "response", obj("3", me.weibo == null ? 0 : 1, "friends", list));
		}
		case "getsubs": {
			List<Object> list = new ArrayList<Object>();
			for (Notif n : notifs)
				if (n.owner == me.id && !n.erased && n.type == num(q.get("type")))
					list.add(obj("uid", "" + n.id, "type", n.type, "from", n.from, "source", n.source, "target", n.from));
			return obj("status", 200, "response", obj("data", page(list, cursor, offset)));
		}
		case "EraseNotif":
			for (String id : q.get("nid").split("_"))
				for (Notif n : notifs)
					if (n.owner == me.id && ("" + n.id).equals(id)) n.erased = true;
			return status(200);
		case "feedUserActByCat": {
			List<Act> list = new ArrayList<Act>();
			for (Act a : newest())
				if (a.whom == me.id && a.subject != me.id && a.predicate == LIKE) list.add(a);
			return acts(list, cursor, offset);
		}
		case "newburnV2":
		case "unlike":
		case "addmusicV2":
			return single(act(me, m.equals("newburnV2") ? LIKE : m.equals("unlike") ? MUTE : ADD, map(dec(q, "p")), map(dec(q, "act"))));
		case "listenedV2": {
			Map<String, Object> p = map(dec(q, "p"));
			int root = root(p);
			if (root != 0) listens.merge(root, 1, Integer::sum);
			Song s = byCode(str(p, "relatedToUid"));
			if (s != null) s.listens++;
			return status(200);
		}
		case "markAsErasedInMutelist":
			for (Act a : acts)
				if (a.subject == me.id && a.predicate == MUTE && a.song.code.equals(q.get("mid"))) a.erased = Boolean.parseBoolean(q.get("erased"));
			return status(200);
		case "markAsErased": {
			// 只能删自己的动态和别人在自己动态上的喜欢
			List<Act> list = new ArrayList<Act>();
			for (String id : q.get("uid").split("-")) {
				Act a = byAct(num(id));
				if (a == null || a.subject != me.id && a.whom != me.id) return status(403);
				list.add(a);
			}
			for (Act a : list)
				a.erased = Boolean.parseBoolean(q.get("erased"));
			return status(200);
		}
		case "createScene": {
			Scene s = new Scene();
			s.id = ++sceneIds;
			s.uid = me.id;
			s.title = dec(q, "sname");
			scenes.add(s);
			return obj("status", 200, "response", list(obj("id", s.id, "title", s.title, "stype", 1)));
		}
		case "updateSceneTitle": {
			Scene s = scene(num(q.get("lid")));
			if (s == null || s.uid != me.id) return status(403);
			s.title = dec(q, "title");
			return status(200);
		}
		case "uploadUserCover":
			covers.put(q.get("filename"), body);
			me.cover = q.get("filename");
			return obj("status", 200, "response", obj("dc_usercover", me.cover));
		}
		return null;
	}

	// ---------------------------------------------------------------- users

	Map<String, Object> user(User u, User viewer, boolean own) {
		Map<String, Object> o = obj("dn_id", u.id, "dc_nickname", u.nick, "dc_city", u.city, "dc_sex", u.sex, "dn_level", 0,
				"dc_leveldes", "", "dc_userdes", u.des, "dc_image", u.image, "dc_usercover", u.cover, "dc_snssave", u.snssave,
				"dc_snsbind", u.snsbind, "dn_fanscount", fans(u.id), "dn_attcount", attentions(u.id));
		if (own) o.put("dc_usercode", u.token);
		else o.put("relation", relation(viewer, u));
		return o;
	}

	Object users(List<User> list, int viewer, int page, int rows) {
		List<Object> out = new ArrayList<Object>();
		for (User u : list)
			out.add(obj("dn_id", u.id, "dc_nickname", u.nick, "dc_image", u.image, "dc_sex", u.sex, "dc_city", u.city,
					"dn_level", 0, "tag", relation(byId(viewer), u)));
		return obj("returnCode", "0000", "object", obj("count", out.size()), "list", page(out, page * rows, rows));
	}

	/** 从viewer看u：0010互不关注，0011已关注，0012是粉丝，0013互相关注 */
	String relation(User viewer, User u) {
		if (viewer == null) return "0010";
		return "001" + ((follows(viewer.id, u.id) ? 1 : 0) + (follows(u.id, viewer.id) ? 2 : 0));
	}

	boolean follows(int a, int b) {
		for (int[] f : follows)
			if (f[0] == a && f[1] == b) return true;
		return false;
	}

	int fans(int id) {
		int n = 0;
		for (int[] f : follows)
			if (f[1] == id) n++;
		return n;
	}

	int attentions(int id) {
		int n = 0;
		for (int[] f : follows)
			if (f[0] == id) n++;
		return n;
	}

	void bindWeibo(User u, String sns) {
		u.weibo = sns;
		u.snsbind = "1" + u.snsbind.substring(1);
		// 微博好友来了：提醒其他绑定微博的用户
		for (User o : users)
			if (o != u && o.weibo != null) notify(o.id, N_RECOMMEND, u.id, 3);
	}

	void notify(int owner, int type, int from, int source) {
		Notif n = new Notif();
		n.id = notifs.size() + 1;
		n.owner = owner;
		n.type = type;
		n.from = from;
		n.source = source;
		notifs.add(n);
	}

	Object push(int uid) {
		List<Object> list = new ArrayList<Object>();
		for (int type = N_LIKE; type <= N_RECOMMEND; type++) {
			int n = 0;
			for (Notif o : notifs)
				if (o.owner == uid && o.type == type && !o.erased && !o.seen) n++;
			// only the types that have something pending
			if (n > 0) list.add(obj("type", type, "subcount", "" + n));
		}
		return obj("data", list);
	}

	// ---------------------------------------------------------------- letters

	Object letters(User me, int page, int rows) {
		Map<Integer, List<Msg>> threads = new LinkedHashMap<Integer, List<Msg>>();
		for (int k = msgs.size() - 1; k >= 0; k--) {
			Msg msg = msgs.get(k);
			if (msg.from == me.id || msg.to == me.id)
				threads.computeIfAbsent(msg.from == me.id ? msg.to : msg.from, o -> new ArrayList<Msg>()).add(msg);
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, List<Msg>> t : threads.entrySet()) {
			Msg last = t.getValue().get(0);
			User other = byId(t.getKey());
			list.add(obj("msgid", last.id, "dc_content", last.content, "msgcount", "" + t.getValue().size(), "dn_user_id", other.id,
					"dc_nickname", other.nick, "dc_image", other.image, "dd_inserttime", time(last.date, "yyyy-MM-dd HH:mm:ss")));
		}
		return obj("returnCode", "0000", "list", page(list, page * rows, rows));
	}

	Object talk(User me, int msgid, int page, int rows) {
		List<Object> list = new ArrayList<Object>();
		Msg of = msgid > 0 && msgid <= msgs.size() ? msgs.get(msgid - 1) : null;
		if (of != null && (of.from == me.id || of.to == me.id)) {
			int other = of.from == me.id ? of.to : of.from;
			for (int k = msgs.size() - 1; k >= 0; k--) {
				Msg msg = msgs.get(k);
				if (msg.from == me.id && msg.to == other || msg.from == other && msg.to == me.id) {
					User a = byId(msg.from), b = byId(msg.to);
					list.add(obj("dn_message_id", msg.id, "dd_inserttime", time(msg.date, "yyyy-MM-dd HH:mm"), "dc_content", msg.content,
							"dn_user_id", a.id, "user_nickname", a.nick, "user_image", a.image,
							"dn_userother_id", b.id, "other_nickname", b.nick, "other_image", b.image));
				}
			}
		}
		return obj("returnCode", "0000", "list", page(list, page * rows, rows));
	}

	// ---------------------------------------------------------------- songs and activities

	Song song(String code, String name, String singer, String from, String nameCap, String singerCap) {
		Song s = byCode(code);
		if (s != null) return s;
		s = new Song();
		s.mid = songs.size() + 1;
		s.code = code;
		s.name = name;
		s.singer = singer == null ? "" : singer;
		s.from = from == null ? "" : from;
		s.nameCap = nameCap != null ? nameCap : capital(s.name);
		s.singerCap = singerCap != null ? singerCap : capital(s.singer);
		songs.add(s);
		return s;
	}

	/** 首字母；不是拉丁字母的记作# */
	static String capital(String text) {
		char c = text.isEmpty() ? '#' : Character.toUpperCase(text.charAt(0));
		return c >= 'A' && c <= 'Z' ? "" + c : "#";
	}

	/** 建动态：p是所针对的动态（加歌时是模板），act是客户端上下文（media、env、loc） */
	Object act(User me, int predicate, Map<String, Object> p, Map<String, Object> ctx) {
		Map<String, Object> media = map(map(ctx.get("client")).get("media"));
		String code = str(p, "relatedToUid").isEmpty() ? str(media, "mid") : str(p, "relatedToUid");
		if (code.isEmpty()) return status(400);
		Song s = song(code, str(p, "relatedToText").isEmpty() ? str(media, "title") : str(p, "relatedToText"), str(media, "artist"), null, null, null);
		int object = num(str(p, "object"));
		for (Act a : newest())
			if (a.subject == me.id && a.predicate == predicate && a.song == s && (predicate != ADD || a.object == object)) return a;
		Act a = new Act();
		a.id = acts.size() + 1;
		a.predicate = predicate;
		a.subject = me.id;
		a.whom = me.id;
		a.song = s;
		a.object = object;
		a.objectText = str(p, "objectText");
		a.objectType = num(str(p, "objectType"));
		a.date = time(new Date(), "yyyy-MM-dd HH:mm:ss");
		if (predicate == LIKE && num(id(p)) != 0 && byAct(num(id(p))) != null) {
			// 喜欢别人的动态：记下父动态和源头动态，提醒其发布人
			a.parent = num(id(p));
			a.root = root(p);
			a.whom = byAct(a.parent).subject;
			ctx.put("map", obj("parent", obj("id", "" + a.parent), "root", obj("id", "" + a.root)));
			if (a.whom != me.id) notify(a.whom, N_LIKE, me.id, 0);
		}
		a.context = Json.write(ctx);
		acts.add(a);
		return a;
	}

	/** 收听计数所记的动态：源头动态，没有时是它自己 */
	int root(Map<String, Object> p) {
		Object ctx = p.get("context");
		Map<String, Object> root = map(map(map(ctx instanceof String ? Json.parse((String) ctx) : ctx).get("map")).get("root"));
		int id = num(id(root));
		return id != 0 ? id : num(id(p));
	}

	static String id(Map<String, Object> o) {
		return o.containsKey("id") ? str(o, "id") : str(o, "uid");
	}

	List<Act> newest() {
		List<Act> list = new ArrayList<Act>();
		for (int k = acts.size() - 1; k >= 0; k--)
			if (!acts.get(k).erased) list.add(acts.get(k));
		return list;
	}

	/** 用户的加歌和喜欢（scene不为0时只取这个场景的），新的在前；oneEach时每首歌只留最新一条 */
	List<Act> likes(int uid, int scene, boolean oneEach) {
		List<Act> list = new ArrayList<Act>();
		for (Act a : newest())
			if (a.subject == uid && a.predicate != MUTE && (scene == 0 || a.object == scene) && (!oneEach || !has(list, a.song))) list.add(a);
		return list;
	}

	static boolean has(List<Act> list, Song s) {
		for (Act a : list)
			if (a.song == s) return true;
		return false;
	}

	/** 主题场景：所有人加进这个场景的歌，每首一条；viewer拉黑的歌不在其中 */
	List<Act> theme(int sid, User viewer) {
		List<Act> list = new ArrayList<Act>();
		for (Act a : newest())
			if (a.predicate != MUTE && a.object == sid && !has(list, a.song) && (viewer == null || !muted(viewer, a.song))) list.add(a);
		return list;
	}

	boolean muted(User u, Song s) {
		for (Act a : newest())
			if (a.subject == u.id && a.predicate == MUTE && a.song == s) return true;
		return false;
	}

	/** 广场：34热榜（按加歌喜欢数、收听数），35最新动态，36关注的人的动态 */
	List<Act> plaza(int sid, User viewer) {
		List<Act> list = new ArrayList<Act>();
		for (Act a : newest())
			if (a.predicate != MUTE && (sid == 35 || sid == 34 && !has(list, a.song) || sid == 36 && viewer != null && follows(viewer.id, a.subject)))
				list.add(a);
		if (sid == 34) list.sort(Comparator.comparingInt((Act a) -> -count(a.song)).thenComparingInt(a -> -a.song.listens));
		return list;
	}

	int count(Song s) {
		int n = 0;
		for (Act a : newest())
			if (a.song == s && a.predicate != MUTE) n++;
		return n;
	}

	Object single(Object act) {
		if (!(act instanceof Act)) return act;
		Map<String, Object> out = activities(list(act));
		out.put("data", ((List<?>) out.get("data")).get(0));
		return obj("status", 200, "response", out);
	}

	Object acts(List<Act> list, int cursor, int offset) {
		return obj("status", 200, "response", activities(page(list, cursor, offset)));
	}

	/** 动态列表：data和extra（userlist、playlist、musiclist、actcount） */
	Map<String, Object> activities(List<?> list) {
		List<Object> data = new ArrayList<Object>(), users = new ArrayList<Object>(), playlist = new ArrayList<Object>();
		List<Object> music = new ArrayList<Object>(), counts = new ArrayList<Object>();
		List<Integer> seenUsers = new ArrayList<Integer>(), seenScenes = new ArrayList<Integer>();
		List<Song> seenSongs = new ArrayList<Song>();
		for (Object o : list) {
			Act a = (Act) o;
			Map<String, Object> j = obj("id", "" + a.id, "version", 2, "predicate", a.predicate, "subject", a.subject,
					"subjectText", byId(a.subject).nick, "object", a.object, "objectText", a.objectText, "objectType", a.objectType,
					"objectUid", "0", "whom", a.whom, "whomText", byId(a.whom).nick, "relatedTo", a.song.mid, "relatedToType", 97,
					"relatedToUid", a.song.code, "relatedToText", a.song.name, "dateCreated", a.date, "context", a.context);
			List<Integer> people = new ArrayList<Integer>(Arrays.asList(a.subject, a.whom));
			List<Object> subs = new ArrayList<Object>();
			for (Act b : newest())
				if (b.parent == a.id && b.predicate == LIKE) {
					subs.add(obj("id", "" + b.id, "subject", b.subject, "subjectText", byId(b.subject).nick));
					people.add(b.subject);
				}
			if (!subs.isEmpty()) j.put("subs", subs);
			data.add(j);
			for (int id : people)
				if (!seenUsers.contains(id)) {
					seenUsers.add(id);
					User u = byId(id);
					users.add(obj("id", u.id, "uimg", u.image, "level", 0, "name", u.nick));
				}
			String title = themes.get("" + a.object);
			if (title == null && scene(a.object) != null) title = scene(a.object).title;
			if (title != null && !seenScenes.contains(a.object)) {
				seenScenes.add(a.object);
				playlist.add(obj("id", a.object, "title", title, "cover", ""));
			}
			if (!seenSongs.contains(a.song)) {
				seenSongs.add(a.song);
				music.add(obj("musiccode", a.song.code, "musicname", a.song.name, "singername", a.song.singer, "mid", a.song.mid,
						"musicname_capital", a.song.nameCap, "singername_capital", a.song.singerCap, "albumpicurl", HOST + "/music/" + a.song.code + ".jpg",
						"artistpicurl", HOST + "/music/" + a.song.code + ".jpg"));
			}
			int key = a.root != 0 ? a.root : a.id;
			counts.add(obj("auuid", "" + key, "lis_count", listens.getOrDefault(key, 0)));
		}
		return obj("data", data, "extra", obj("userlist", users, "playlist", playlist, "musiclist", music, "actcount", counts));
	}

	// ---------------------------------------------------------------- files

	Reply music(String name) throws Exception {
		Song s = byCode(name.replaceAll("\\.(mp3|lrc|jpg)$", ""));
		if (s == null) return file(null, null);
		if (name.endsWith(".mp3")) return file(mp3(), "audio/mpeg");
		if (name.endsWith(".jpg")) return file(art(s), "image/jpeg");
		StringBuilder lrc = new StringBuilder();
		String[] lines = { s.name + " - " + s.singer, s.name, s.singer, s.name, s.name + " " + s.name, s.name };
		for (int k = 0; k < lines.length; k++)
			lrc.append(String.format("[00:%02d.00]%s\n", k * 5, lines[k]));
		return file(lrc.toString().getBytes("UTF-8"), "text/plain;charset=UTF-8");
	}

	/** 专辑图：100x100的纯色JPEG，颜色随歌的编号而不同 */
	static byte[] art(Song s) throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 100; y++)
				image.setRGB(x, y, s.code.hashCode() & 0xffffff);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** 约31秒的静音MP3：MPEG-1 Layer III，128kbps，44.1kHz，每帧417字节 */
	static byte[] mp3() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x44;
		for (int k = 0; k < 1200; k++)
			out.write(frame, 0, frame.length);
		return out.toByteArray();
	}

	static Reply file(byte[] data, String type) {
		return data == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, type, data);
	}

	// ---------------------------------------------------------------- helpers

	User me(Map<String, String> q, String idKey) {
		User u = byId(num(q.get(idKey)));
		return u != null && u.token.equals(q.get("usercode")) ? u : null;
	}

	User byId(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	User byNick(String nick) {
		for (User u : users)
			if (u.nick.equals(nick)) return u;
		return null;
	}

	User byWeibo(String sns) {
		for (User u : users)
			if (sns != null && sns.equals(u.weibo)) return u;
		return null;
	}

	Song byCode(String code) {
		for (Song s : songs)
			if (s.code.equals(code)) return s;
		return null;
	}

	Act byAct(int id) {
		return id > 0 && id <= acts.size() ? acts.get(id - 1) : null;
	}

	Scene scene(int id) {
		for (Scene s : scenes)
			if (s.id == id) return s;
		return null;
	}

	static Map<String, String> names(String list) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : list.split(","))
			map.put(pair.split(":")[0], pair.split(":")[1]);
		return map;
	}

	static Map<String, Object> code(String code) {
		return obj("returnCode", code);
	}

	static Map<String, Object> status(int status) {
		return obj("status", status);
	}

	static <T> List<T> page(List<T> list, int from, int rows) {
		if (from < 0 || rows <= 0 || from >= list.size()) return new ArrayList<T>();
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + rows)));
	}

	static List<Object> list(Object o) {
		List<Object> list = new ArrayList<Object>();
		list.add(o);
		return list;
	}

	/** RequestUrl编码了两次的参数：query()解过一次，这里再解一次 */
	static String dec(Map<String, String> q, String key) throws Exception {
		return q.get(key) == null ? "" : URLDecoder.decode(q.get(key), "UTF-8");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		if (o instanceof String) o = Json.parse((String) o);
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	static String str(Map<String, Object> o, String key) {
		Object v = o.get(key);
		return v == null ? "" : v.toString();
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static String time(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}
}
