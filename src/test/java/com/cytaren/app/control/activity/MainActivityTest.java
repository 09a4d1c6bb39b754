/*
 * Tests MainActivity under Robolectric. Starting from AppStart must lead to MainActivity with
 * twelve filled scene slots on the home list. Each bottom tab must show its fragment and switch
 * only its own icon to the "on" drawable. Back must ask before finishing, and a "type" extra of
 * "play" must start the player screen. start builds MainActivity from an intent and waits until
 * the home list has rows, so every test begins after the home data has arrived.
 */
package com.cytaren.app.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.AppStart;
import com.cytaren.app.R;
import com.cytaren.app.TestRun;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.fragment.main.FragmentHome;
import com.cytaren.app.control.fragment.main.FragmentMessage;
import com.cytaren.app.control.fragment.main.FragmentMine;
import com.cytaren.app.control.fragment.main.FragmentMore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start(Intent intent) throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Rows appear only after the main looper runs posted results. waitFor idles it until then,
		// or fails on timeout.
		TestRun.waitFor(() -> ((ListView) activity.findViewById(R.id.home_list_home)).getCount() > 0);
		return activity;
	}

	@Test
	public void startLandsOnHomeWithTwelveScenes() throws Exception {
		final AppStart appStart = Robolectric.buildActivity(AppStart.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The test waits until AppStart is finishing, then checks the activity it started and
		// builds MainActivity from that same intent.
		TestRun.waitFor(() -> appStart.isFinishing());
		Intent next = shadowOf(appStart).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = start(next);
		ListView list = (ListView) main.findViewById(R.id.home_list_home);
		int scenes = 0;
		// Each list row holds up to three scenes in left, center and right slots, and only slots
		// with text are counted. Four full rows would give the expected 12.
		for (int row = 0; row < list.getCount(); row++) {
			View item = list.getAdapter().getView(row, null, list);
			for (int id : new int[] { R.id.homeitem_text_left, R.id.homeitem_text_center, R.id.homeitem_text_right })
				if (((TextView) item.findViewById(id)).getText().length() > 0)
					scenes++;
		}
		assertEquals(12, scenes);
		assertEquals("首页", ((TextView) main.findViewById(R.id.main_text_title)).getText().toString());
	}

	@Test
	public void eachTabOpensItsFragmentAndLightsItsIcon() throws Exception {
		MainActivity main = start(new Intent());
		int[] tabs = { R.id.main_relative_home, R.id.main_relative_mine, R.id.main_relative_message, R.id.main_relative_more };
		int[] icons = { R.id.main_image_home, R.id.main_image_mine, R.id.main_image_message, R.id.main_image_more };
		int[] on = { R.drawable.main_home_on, R.drawable.main_mine_on, R.drawable.main_message_on, R.drawable.main_more_on };
		Class<?>[] fragments = { FragmentHome.class, FragmentMine.class, FragmentMessage.class, FragmentMore.class };
		// Tabs are visited from last to first, so each click lands on a tab that is not already
		// selected, and home is clicked last.
		for (int i = tabs.length - 1; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			// An always-true condition idles the main looper once, so the fragment switch is
			// applied before the checks.
			TestRun.waitFor(() -> true);
			assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_main)));
			// Compares each icon's source resource with its "on" drawable: only the clicked tab's
			// icon may match.
			for (int j = 0; j < icons.length; j++)
				assertEquals(i == j, shadowOf(((android.widget.ImageView) main.findViewById(icons[j])).getDrawable())
						.getCreatedFromResId() == on[j]);
		}
	}

	@Test
	public void backAsksToExitAndOkEndsTheApp() throws Exception {
		MainActivity main = start(new Intent());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key alone must not finish the activity. It only shows a dialog, and finishing
		// waits for the positive button.
		assertTrue(!main.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestRun.waitFor(() -> main.isFinishing());
	}

	@Test
	public void typePlayOpensThePlayer() throws Exception {
		MainActivity main = start(new Intent().putExtra("type", "play"));
		// The player intent is read right after start returns, which has already waited for the
		// home list.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ActivityUtil.FRAGMENT_TYPE_PLAYER, next.getIntExtra(ActivityUtil.FRAGMENT_TYPE, 0));
	}
}
