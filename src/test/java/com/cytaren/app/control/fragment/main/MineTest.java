/*
 * Robolectric tests of the "mine" tab of MainActivity, fed by the Social helpers that register
 * users, sign in and add songs and scenes. The `mine()` helper builds the activity, taps the tab
 * and waits for its list to exist. The `count` helper reads the number shown on a list row, and
 * `width` reads the pixel width of a loaded bitmap. The first test clears saved settings so that
 * opening the tab runs the first-run sync, then checks the counts on rows 2 to 4, the header's
 * profile and the follow numbers. The second test uploads an avatar and opens the relation page
 * and a scene page, then waits for pictures of known width.
 */
package com.cytaren.app.control.fragment.main;

import static com.cytaren.app.control.Social.row;
import static com.cytaren.app.control.Social.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.Social;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.detail.FragmentScenePublic;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebOperate;
import com.cytaren.app.model.data.web.WebUser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private static MainActivity mine() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_relative_mine).performClick();
		// The tab's list is filled in after the click, so `findViewById` returns null until then;
		// callers can rely on `common_path_main` being present once this returns.
		TestRun.waitFor(() -> main.findViewById(R.id.common_path_main) != null);
		return main;
	}

	private static String count(ListView list, int position) {
		// Rows 2, 3 and 4 are the ones the first test reads, each through the
		// `mineitem_text_count` view of the row.
		return text(row(list, position), R.id.mineitem_text_count);
	}

	private static int width(ImageView image) {
		Drawable drawable = image.getDrawable();
		// A placeholder or an empty view gives -1, which never equals a real width, so a wait on
		// `width` keeps polling until an actual bitmap is set.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
	}

	@Test
	public void firstRunSyncsScenesLikesAndLocalThenShowsCountsAndRelation() throws Exception {
		// Social keeps users and songs between tests, so it is reset before anything is
		// registered.
		Social.reset();
		UserInfo me = Social.register("甲", 0, "上海"), other = Social.register("乙", 1, "北京");
		UserInfo third = Social.register("丙", 0, "广州");
		// Three follows: the second user follows the first, and the first user follows two others.
		// This gives the header 2 for concern and 1 for fans.
		WebOperate.getConcern(other.sid, me.sid, other.auth_token);
		WebOperate.getConcern(me.sid, other.sid, me.auth_token);
		WebOperate.getConcern(me.sid, third.sid, me.auth_token);
		Social.signIn(me);
		Social.addSong("C1001", "晨光", 12, "起床");
		Social.addSong("C1002", "在路上", 14, "在路上");
		// The signed-in user's own scene, counted on row 2 together with the theme scenes.
		WebOperate.getSceneAdd("甲的歌");
		// 下载过的喜欢也算本地歌：去掉别的测试下载的
		for (String code : new String[] { "C1001", "C1002" })
			new File(Config.path + "music/" + code + ".mp3").delete();
		// 手机媒体库里有一首本地歌，文件也在
		ContentValues song = new ContentValues();
		song.put("title", "本地歌");
		song.put("_display_name", "local.mp3");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The resolver fills in the `_data` path itself, so the test inserts the row, queries it
		// back and reads that path rather than choosing one.
		Cursor media = resolver.query(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song), null, null, null, null);
		media.moveToFirst();
		File file = new File(media.getString(media.getColumnIndex("_data")));
		// `createNewFile` fails when the parent folder is missing, so the folders are made first.
		file.getParentFile().mkdirs();
		file.createNewFile();
		// 首次进入
		ShareProperty.getInstance().clearProperty();

		MainActivity main = mine();
		// The toast marks the end of the first-run sync; only after it is the `inituser` setting
		// expected to be set.
		TestRun.waitFor(() -> "同步完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(ShareProperty.getInstance().getProperty("inituser"));
		final ListView list = (ListView) main.findViewById(R.id.common_path_main);
		// 九个主题场景和自建的一个、两首歌、一首本地歌
		TestRun.waitFor(() -> count(list, 2).equals("10") && count(list, 3).equals("2") && count(list, 4).equals("1"));
		View header = row(list, 0);
		assertEquals("甲", text(header, R.id.mineheaderitem_text_name));
		assertEquals("上海", text(header, R.id.mineheaderitem_text_city));
		// The follow numbers arrive separately from the profile text, so concern is polled; fans
		// is checked once that wait has passed.
		TestRun.waitFor(() -> text(header, R.id.mineheaderitem_text_concern).equals("2"));
		assertEquals("1", text(header, R.id.mineheaderitem_text_fans));
		header.findViewById(R.id.mineheaderitem_linear_relation).performClick();
		// 13 is the same page number the second test gives `Social.next` to open the relation
		// page.
		Social.jumped(main, 13);
	}

	@Test
	public void avatarsAndAlbumArtLoadThroughTheStandIn() throws Exception {
		Social.reset();
		UserInfo me = Social.register("甲", 0, "上海"), other = Social.register("乙", 1, "北京");
		Social.signIn(other);
		// The 30×20 image is encoded as PNG bytes, so the avatar can later be recognised by its
		// width of 30.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// The upload and the song belong to the second user, who is signed in at this point. The
		// first user follows them and signs in only afterwards, so the tab shows the first user's
		// relations.
		assertNotNull(WebUser.getUploadIcon(other, png.toByteArray()));
		Social.addSong("C1003", "午后红茶", 12, "起床");
		WebOperate.getConcern(me.sid, other.sid, me.auth_token);
		Social.signIn(me);

		// 我的关系里关注的人的头像
		MainActivity main = mine();
		row((ListView) main.findViewById(R.id.common_path_main), 0).findViewById(R.id.mineheaderitem_linear_relation).performClick();
		DetailActivity relation = Social.next(main, 13);
		final ListView concern = Social.list(relation.getWindow().getDecorView(), R.id.relationitem_load_main);
		// Waiting for three adapter rows makes sure row 1 exists before its image view is read.
		TestRun.waitFor(() -> concern.getAdapter().getCount() == 3);
		final ImageView avatar = (ImageView) row(concern, 1).findViewById(R.id.useritem_image_icon);
		TestRun.waitFor(() -> width(avatar) == 30);

		// 场景里歌的专辑图
		FragmentScenePublic.jumpFragmentScenePublic(main, me.sid, 12, "起床");
		DetailActivity scene = Social.next(main, 2);
		final ListView songs = Social.list(scene.getWindow().getDecorView(), R.id.scenepublic_load_main);
		TestRun.waitFor(() -> songs.getAdapter().getCount() == 3);
		final ImageView album = (ImageView) row(songs, 1).findViewById(R.id.scenepublicitem_image_album);
		// The album art is a different picture from the 30-pixel avatar, so it is told apart by
		// its width of 100.
		TestRun.waitFor(() -> width(album) == 100);
	}
}
