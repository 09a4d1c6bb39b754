/*
 * Checks the play shortcut on DetailActivity. The hot-users screen is opened through
 * ActivityUtil.jumpDetail. After a MEDIA_CHANGED broadcast, its play icon animation must run when
 * MediaManage.playstate is 1 and stop when it is 3. Clicking the shortcut must start the player
 * fragment type.
 */
package com.cytaren.app.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.service.MediaManage;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/** 播放服务改变播放状态后发出的广播 */
	private static void playState(DetailActivity activity, int state) throws Exception {
		MediaManage.playstate = state;
		activity.sendBroadcast(new Intent(MediaPlayerService.MEDIA_CHANGED));
		// An already-true condition makes waitFor idle the main looper once, so the broadcast is
		// delivered before the test checks the icon.
		TestRun.waitFor(() -> true);
	}

	@Test
	public void playIconMovesWhileASongPlaysAndOpensThePlayer() throws Exception {
		StubServer.reset();
		// playstate is static, so setting 0 here starts the icon stopped no matter what an earlier
		// test left.
		MediaManage.playstate = 0;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActivityUtil.jumpDetail(main, ActivityUtil.FRAGMENT_TYPE_HOT, null);
		// The intent that jumpDetail started is used to build the DetailActivity, just as the
		// app's navigation would.
		DetailActivity hot = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("热门用户", hot.textTitle.getText().toString());
		View play = hot.findViewById(R.id.detail_linear_play);
		assertEquals(View.VISIBLE, play.getVisibility());
		AnimationDrawable icon = (AnimationDrawable) ((ImageView) hot.findViewById(R.id.detail_image_play)).getDrawable();
		assertFalse(icon.isRunning());
		playState(hot, 1);
		assertTrue(icon.isRunning());
		playState(hot, 3);
		assertFalse(icon.isRunning());
		play.performClick();
		Intent next = shadowOf(hot).getNextStartedActivity();
		assertEquals(ActivityUtil.FRAGMENT_TYPE_PLAYER, next.getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
	}
}
