package com.cytaren.app.control.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.data.web.WebUser;
import com.cytaren.app.model.util.GlobalReqUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for the player: Robolectric only records startService, so each recorded start is
 * handed to one MediaPlayerService, as Android would. The player opens only files that are on disk,
 * and each lasts 31 s (the stand-in's MP3 is about that long).
 */
public class PlayHost {
	public static final int SONG_MS = 31000;
	private static ServiceController<MediaPlayerService> service;

	/** A fresh install's settings, queue and player state, on a device with its card in. */
	public static void reset() {
		stop();
		ShareProperty.getInstance().clearProperty();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new File((String) ReflectionHelpers.getField(source, "dataSource")).isFile()
				? new ShadowMediaPlayer.MediaInfo(SONG_MS, 0) : null);
		MediaManage.playList.clear();
		MediaManage.playIndex = -1;
		MediaManage.playItem = null;
		MediaManage.playstate = 0;
		MediaManage.playorder = 2;
		MediaManage.PLAY_TYPE = -1;
		MediaManage.urlIndex = -1;
		MediaManage.lastFailCount = 0;
	}

	/** A user registered through the app's own call. */
	public static UserInfo user(String nick, String email) {
		return WebUser.getReg(nick, email, "pw", 0, "", "", "");
	}

	/** Songs ("code name singer") added to a scene by user, as the app adds them. */
	public static void seed(UserInfo user, int scene, String sceneName, String... songs) {
		UserInfo was = Constants.userInfo;
		Constants.userInfo = user;
		for (String song : songs) {
			String[] f = song.split(" ");
			ActivityInfo act = new ActivityInfo();
			act.object = scene;
			act.objectText = sceneName;
			act.objectType = 98;
			act.musiccode = f[0];
			act.musicname = f[1];
			act.singername = f[2];
			GlobalReqUtil.addMusic(act);
		}
		Constants.userInfo = was;
	}

	/** Home, a tap on a tile of its first row, the loading dialog, then the player it opens. */
	public static DetailActivity playFromHome(int tile) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_list_home);
		TestRun.waitFor(() -> list.getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(tile).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		SceneDialogActivity dialog = Robolectric.buildActivity(SceneDialogActivity.class, next).setup().get();
		TestRun.waitFor(() -> dialog.isFinishing());
		return Robolectric.buildActivity(DetailActivity.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
	}

	public static MediaPlayerService service() {
		return service == null ? null : service.get();
	}

	/** Hands on the recorded starts, runs the main looper, until done holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		TestRun.waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (service == null)
					service = Robolectric.buildService(MediaPlayerService.class, intent).create();
				service.withIntent(intent).startCommand(0, 0);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return done.call();
		});
	}

	/** Ends the service (its timer and player), as stopping the app does. */
	public static void stop() {
		if (service != null)
			service.destroy();
		service = null;
	}
}
