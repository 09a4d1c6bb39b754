/*
 * Drives the app's WebUser, WebOperate, WebObtain, WebSlide and WebUtil calls end to end against
 * StubServer, covering registration and login, profile and image upload, following, scenes, likes,
 * letters, and song search and download. Each test starts from a reset server and no signed-in
 * user. Calls that take no user argument act as the static Constants.userInfo, so tests set it
 * before such calls. The helpers register users and add songs so a test can build its state in a
 * few lines. Replies come back as beans, or as raw JSON that JsonParse turns into activity lists.
 */
package com.cytaren.app.model.data.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.MessageInfo;
import com.cytaren.app.bean.MessageTalkInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;
import com.cytaren.server.StubServer;

import entagged.audioformats.AudioFileIO;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's Web* calls against the stand-in server (stubs/server), reached through stubs/hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
	/**
	 * Holds the downloaded MP3 in searchAndAddSong so AudioFileIO can read it from disk; JUnit
	 * removes the folder after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() {
		// Tests reuse the same emails and nicknames, which a server still holding earlier accounts
		// would refuse with 0007 or 1001 instead of 0000.
		StubServer.reset();
		// Constants.userInfo is static, so a user left over from the previous test would otherwise
		// act in this test's requests.
		Constants.userInfo = null;
	}

	@After
	public void tearDown() {
		// Cleared again so later test classes in the same JVM do not start with this class's user
		// signed in.
		Constants.userInfo = null;
	}

	/**
	 * Fails the test at once unless registration answers 0000, so callers can rely on sid,
	 * auth_token and name being set.
	 */
	private static UserInfo join(String name, String email) {
		UserInfo user = WebUser.getReg(name, email, "secret", 1, "上海", "", null);
		assertEquals("0000", user.returncode);
		return user;
	}

	/**
	 * Reads the whole body through a plain URL stream rather than Connection, so served files can
	 * be compared byte for byte; the finally closes the stream even when reading throws.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/** What GlobalReqUtil sends as act: the song and the client */
	private static JSONObject context(String code, String name) throws Exception {
		JSONObject media = new JSONObject().put("id", 0).put("mid", code).put("title", name).put("artist", "");
		JSONObject client = new JSONObject().put("media", media).put("env", new JSONObject().put("platform", "Android"));
		// This version-3 shape, with media and env nested under client, is what getMusicAdd and
		// getLikeAdd receive as their last argument.
		return new JSONObject().put("version", 3).put("client", client);
	}

	/** Adds a song to a scene the way GlobalReqUtil.addMusic does */
	private static List<ActivityInfo> add(UserInfo user, int scene, String code, String name) throws Exception {
		// The song code and name ride in relatedToUid and relatedToText, the scene id in object,
		// and the user's sid is both subject and whom.
		JSONObject dic = new JSONObject().put("id", "0").put("object", scene).put("objectText", "起床").put("objectType", 98)
				.put("predicate", 1).put("relatedToUid", code).put("relatedToText", name).put("relatedToType", 97)
				.put("subject", user.sid).put("whom", user.sid);
		// getMusicAdd is given only the user's name, so the acting user is put in
		// Constants.userInfo first.
		Constants.userInfo = user;
		// The reply is parsed the same way as the like replies below, so the new activity is
		// element 0.
		return JsonParse.parseActivityList(WebOperate.getMusicAdd(dic.toString(), user.name, context(code, name)), 2, true);
	}

	@Test
	public void registerThenLogIn() {
		// A password with a space and a phone number check that these form fields survive the
		// request encoding.
		UserInfo reg = WebUser.getReg("小明", "ming@example.com", "p@ss 1", 1, "北京", "13800000000", null);
		assertEquals("0000", reg.returncode);

		UserInfo login = WebUser.getLoginByReg("ming@example.com", "p@ss 1");
		assertEquals("0000", login.returncode);
		// Login must hand back the sid and auth_token issued at registration, not new ones.
		assertEquals(reg.sid, login.sid);
		assertEquals(reg.auth_token, login.auth_token);
		assertEquals("小明", login.name);
		assertEquals("北京", login.city);
		// A wrong password and an unknown email get the same message.
		assertEquals("对不起! 您的用户名或密码错误!", WebUser.getLoginByReg("ming@example.com", "wrong").msg);
		assertEquals("对不起! 您的用户名或密码错误!", WebUser.getLoginByReg("nobody@example.com", "p@ss 1").msg);

		// 邮箱、密码里有&、+、#
		UserInfo tagged = WebUser.getReg("小红", "hong+music@example.com", "a&b+c#d", 0, "北京", "+8613900000000", null);
		// Sent raw, &, + and # would split or cut a query string, so logging in with them proves
		// they reached the server intact.
		assertEquals("0000", tagged.returncode);
		assertEquals(tagged.sid, WebUser.getLoginByReg("hong+music@example.com", "a&b+c#d").sid);
	}

	@Test
	public void registerRefusesTakenEmailAndNickname() {
		join("小明", "ming@example.com");

		// A taken email gives 0007 and a taken nickname gives 1001; each case keeps the other
		// field fresh so only one field clashes.
		assertEquals("0007", WebUser.getReg("小红", "ming@example.com", "x", 0, "上海", "", null).returncode);
		assertEquals("1001", WebUser.getReg("小明", "hong@example.com", "x", 0, "上海", "", null).returncode);
	}

	@Test
	public void updateProfileAndUploadAvatar() throws Exception {
		UserInfo me = join("小明", "ming@example.com");
		Constants.userInfo = me;
		// Only byte equality is checked below, so these same bytes must come back from both the
		// icon URL and the cover URL.
		byte[] jpeg = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

		// Returns the stored file name, which the profile read below must carry as avatar.
		String name = WebUser.getUploadIcon(me, jpeg);
		me.city = "广州";
		// Sends the city changed on the line above along with the text argument, and returns the
		// server's code.
		assertEquals("0000", WebUser.getUpdatePerson(me, "爱听歌"));

		assertNotNull(name);
		// Passing the user's own sid on both sides reads back the saved profile.
		UserInfo seen = WebUser.getUserOther(0, 20, me.sid, me.sid);
		assertEquals(name, seen.avatar);
		assertEquals("广州", seen.city);
		assertArrayEquals(jpeg, read(RequestUrl.getIconUrl(name)));
		String cover = WebUser.getUploadCover(me, jpeg);
		assertEquals(cover, WebUser.getUserOther(0, 20, me.sid, me.sid).usercover);
		assertArrayEquals(jpeg, read(RequestUrl.getCoverUrl(cover)));
	}

	@Test
	public void followAndSeeRelationBothWays() {
		UserInfo a = join("阿甲", "a@example.com");
		UserInfo b = join("阿乙", "b@example.com");

		// getConcern succeeds only with the follower's own token, as
		// followNeedsTheFollowersOwnCode shows.
		assertTrue(WebOperate.getConcern(a.sid, b.sid, a.auth_token));
		// The relation code depends on which side asks: the same single follow reads 0011 one way
		// and 0012 the other.
		assertEquals("0011", WebUser.getUserOther(0, 20, b.sid, a.sid).releation);
		assertEquals("0012", WebUser.getUserOther(0, 20, a.sid, b.sid).releation);
		// Once b follows back the pair is mutual, and b's fan list then shows a with 0013.
		assertTrue(WebOperate.getConcern(b.sid, a.sid, b.auth_token));

		List<UserInfo> fans = WebSlide.getUserFans(0, 20, b.sid, b.sid);
		assertEquals(1, fans.size());
		assertEquals(a.sid, fans.get(0).sid);
		assertEquals("0013", fans.get(0).releation);
		assertEquals(1, WebUser.getUserOther(0, 20, b.sid, a.sid).fanscount);
		// a stops following b while b still follows a, so b's follow list keeps a at 0011 and a's
		// list is empty.
		assertTrue(WebOperate.getConcernCancel(a.sid, b.sid, a.auth_token));
		assertEquals("0011", WebSlide.getUserConcern(0, 20, b.sid, b.sid).get(0).releation);
		assertEquals(0, WebSlide.getUserConcern(0, 20, a.sid, a.sid).size());
	}

	@Test
	public void followNeedsTheFollowersOwnCode() {
		UserInfo a = join("阿甲", "a@example.com");
		UserInfo b = join("阿乙", "b@example.com");

		// Using b's token with a's sid is refused, and no follow is recorded, so the relation
		// stays at 0010.
		assertFalse(WebOperate.getConcern(a.sid, b.sid, b.auth_token));
		assertEquals("0010", WebUser.getUserOther(0, 20, b.sid, a.sid).releation);
	}

	@Test
	public void createRenameAndDeleteScene() {
		UserInfo me = join("小明", "ming@example.com");
		Constants.userInfo = me;

		// getSceneAdd takes only a name and creates the scene for the signed-in user, returning
		// just the new scene.
		List<SceneInfo> added = WebOperate.getSceneAdd("通勤");
		assertEquals(1, added.size());
		SceneInfo scene = added.get(0);
		// Scenes a user creates carry stype 96, while the theme scenes listed below carry 98.
		assertEquals(96, scene.stype);
		assertTrue(WebOperate.getSceneEdit(scene.id, "上班路上"));

		// The nine theme scenes come first, then the user's own
		List<SceneInfo> mine = WebObtain.getUserScene(0, 50, me.sid);
		// Nine theme scenes plus the one created gives 10, and the user's scene sits last at index
		// 9 with its new name.
		assertEquals(10, mine.size());
		assertEquals(98, mine.get(0).stype);
		assertEquals("上班路上", mine.get(9).name);
		assertTrue(WebOperate.getSceneDelete(me.sid, me.auth_token, scene.id));
		assertEquals(9, WebObtain.getUserScene(0, 50, me.sid).size());
		// Deleting an id that is already gone returns false.
		assertFalse(WebOperate.getSceneDelete(me.sid, me.auth_token, scene.id));
	}

	@Test
	public void sceneOfAnotherUserCannotBeRenamed() {
		UserInfo owner = join("小明", "ming@example.com");
		Constants.userInfo = owner;
		SceneInfo scene = WebOperate.getSceneAdd("通勤").get(0);

		Constants.userInfo = join("小红", "hong@example.com");
		// Edit acts as the signed-in user, here a different account, so it is refused and the
		// owner's scene keeps its name.
		assertFalse(WebOperate.getSceneEdit(scene.id, "我的"));
		assertEquals("通勤", WebObtain.getUserScene(0, 50, owner.sid).get(9).name);
	}

	@Test
	public void likeSongsAndSyncLikesBack() throws Exception {
		UserInfo a = join("阿甲", "a@example.com");
		UserInfo b = join("阿乙", "b@example.com");
		// a adds three songs to scene 12, which b then reads through the public feed.
		add(a, 12, "C1001", "晨光");
		add(a, 12, "C1002", "在路上");
		add(a, 12, "C1003", "午后红茶");

		Constants.userInfo = b;
		List<ActivityInfo> theme = WebObtain.getPublicDynamicLogin(0, 20, 12, b.sid);
		assertEquals(3, theme.size());
		for (ActivityInfo act : theme) {
			// Each like is made as b, and its reply is the new activity, whose parentid is the
			// liked activity's id.
			List<ActivityInfo> like = JsonParse.parseActivityList(WebOperate.getLikeAdd(act, b.name, context(act.musiccode, act.musicname)), 2, true);
			assertEquals(act.actid, like.get(0).parentid);
			assertEquals(b.sid, like.get(0).subject);
		}

		// The like sync: pages until a short one
		List<String> synced = new ArrayList<String>();
		int page = 0;
		List<ActivityInfo> list;
		// Follows the app's sync loop: ask for pages of 2 and stop at the first short page. With 3
		// likes, page 0 gives 2 and page 1 gives 1, which ends the loop with page at 2.
		do {
			list = WebObtain.getUserLike(page++, 2, b.sid);
			for (ActivityInfo act : list)
				synced.add(act.musiccode);
		} while (list.size() == 2);
		assertEquals(2, page);
		assertEquals(3, synced.size());
		assertTrue(synced.containsAll(java.util.Arrays.asList("C1001", "C1002", "C1003")));
		// With one page of 50, index 1 is the middle of the three likes whichever way they are
		// ordered, which is C1002.
		assertEquals("在路上", WebObtain.getUserLike(0, 50, b.sid).get(1).musicname);
		// The likers of a song: a's add and b's like
		assertEquals(2, WebUtil.getLikeUser(0, 20, "C1001").size());

		// Without the user and song lists in extra, a's adds (with b's likes as subs) still parse
		JSONObject raw = new JSONObject(Connection.readFromByHeader(RequestUrl.getUserDynamicUrl(0, 20, a.sid)));
		raw.getJSONObject("response").getJSONObject("extra").remove("userlist");
		raw.getJSONObject("response").getJSONObject("extra").remove("musiclist");
		// Confirms that b's likes are nested under subs, so the parse below goes through that
		// path.
		assertTrue(raw.toString().contains("\"subs\""));
		// All three top-level adds still come back with no userlist or musiclist to look names up
		// in.
		assertEquals(3, JsonParse.parseActivityList(raw.toString(), 1, false).size());
	}

	@Test
	public void operatorRecordArrivesWhole() throws Exception {
		// Artist, song and token values with &, quotes, + and = go into the record URL's raw JSON;
		// the server's report must keep them unchanged.
		Connection.readFromByHeader(RequestUrl.getRecordOperatorUrl("cu", "dg", "mianliulang", "0000000920", "800",
				"13800000000", "A & \"B\"", "Say \"Hi\" + Bye", "tok+en="));
		String report = StubServer.reports().get(0);
		// indexOf finds the c of c=, and +2 skips to the opening brace; JSONTokener reads a single
		// value, so any parameters after the JSON are ignored.
		JSONObject c = (JSONObject) new JSONTokener(report.substring(report.indexOf("c={") + 2)).nextValue();
		assertEquals("A & \"B\"", c.getString("artist"));
		assertEquals("Say \"Hi\" + Bye", c.getString("song"));
		assertEquals("tok+en=", c.getString("token"));
	}

	@Test
	public void sendLetterAndReadThread() {
		UserInfo a = join("阿甲", "a@example.com");
		UserInfo b = join("阿乙", "b@example.com");

		// Letters are addressed by nickname, and the call returns the thread id used later to read
		// the talk; the & in the content checks encoding.
		String id = WebOperate.getMessageSend(a.sid, a.auth_token, "你好 & 再见", b.name);
		assertNotNull(id);
		List<MessageInfo> threads = WebSlide.getLetter(0, 20, b.sid, b.auth_token);
		assertEquals(1, threads.size());
		assertEquals(a.sid, threads.get(0).nickid);
		assertEquals("你好 & 再见", threads.get(0).content);
		Constants.userInfo = b;
		// getLetterTag reads Constants.userInfo, hence the switch to b; the first tag's first
		// field is a's sid as text.
		List<String[]> tags = WebSlide.getLetterTag(Config.PUSH_TYPE_LETTER);
		assertEquals(String.valueOf(a.sid), tags.get(0)[0]);
		assertNotNull(WebOperate.getMessageSend(b.sid, b.auth_token, "你也好", a.name));

		// Read as a, the newest message comes first, so b's reply is at index 0 with b as sender
		// and a as receiver.
		List<MessageTalkInfo> talk = WebSlide.getMessageTalk(0, 20, a.sid, a.auth_token, id);
		assertEquals(2, talk.size());
		assertEquals("你也好", talk.get(0).content);
		assertEquals(b.sid, talk.get(0).userid);
		assertEquals(a.sid, talk.get(0).toid);
		// msgcount arrives as text and counts both letters in the thread.
		assertEquals("2", WebSlide.getLetter(0, 20, a.sid, a.auth_token).get(0).msgcount);
	}

	@Test
	public void letterToUnknownNicknameFails() {
		UserInfo a = join("阿甲", "a@example.com");

		// An unknown nickname gives null instead of a thread id.
		assertNull(WebOperate.getMessageSend(a.sid, a.auth_token, "你好", "没有这人"));
	}

	@Test
	public void searchAndAddSong() throws Exception {
		UserInfo me = join("小明", "ming@example.com");
		Constants.userInfo = me;
		SceneInfo scene = WebOperate.getSceneAdd("通勤").get(0);

		List<ActivityInfo> found = WebObtain.getSearchMusic("晨光", 0, 20);
		assertEquals(1, found.size());
		// getMusicToStore builds the JSON the app stores for a song; its object holds the code as
		// dc_musicid and the numeric mid.
		JSONObject stored = new JSONObject(WebOperate.getMusicToStore(found.get(0))).getJSONObject("object");
		String code = stored.getString("dc_musicid");
		List<ActivityInfo> added = add(me, scene.id, code, found.get(0).musicname);

		assertEquals("晨光", added.get(0).musicname);
		assertEquals(stored.getInt("mid"), added.get(0).musicid);
		// The private feed of the user's own scene, type 96, lists the added song by its code.
		assertEquals(code, WebObtain.getPrivateDynamic(0, 20, scene.id, 96, me.sid).get(0).musiccode);
		// getAddress with true gives the audio URL and with false the lyrics URL; only the first
		// of each is fetched.
		byte[] mp3 = read(WebObtain.getAddress(code, true).get(0));
		assertTrue(mp3.length > 200000);
		File file = folder.newFile("song.mp3");
		Files.write(file.toPath(), mp3);
		// AudioFileIO reads from files, which is why the bytes were written out first.
		assertEquals(128, AudioFileIO.read(file).getBitrate());
		String lrc = new String(read(WebObtain.getAddress(code, false).get(0)), "UTF-8");
		assertTrue(lrc.startsWith("[00:00.00]晨光 - 林小雨"));
	}
}
