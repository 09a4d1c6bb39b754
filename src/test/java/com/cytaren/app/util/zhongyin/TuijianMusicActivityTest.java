/*
 * Drives the recommended-songs activity under Robolectric. It waits for the list to load, expands
 * a row, opens the ring-back dialog from that row and presses its neutral button. It then checks
 * that MediaPlayerUtil plays the URL built from the song title. ShadowMediaPlayer needs MediaInfo
 * registered for a data source before it can play it, so each test registers the expected URL
 * before pressing play.
 */
package com.cytaren.app.util.zhongyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.TestRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TuijianMusicActivityTest {
	@Test
	public void listsSongsExpandsARowAndPreviewsIt() throws Exception {
		// The expected URL is the media host plus the URL-encoded title plus .mp3.
		String url = "http://media.example/" + Uri.encode("就这样吧") + ".mp3";
		// MediaInfo(31000, 0) gives the shadow player a 31-second duration and no preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(31000, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuijianMusicActivity.class);
		// Fails here, with a clear cause, if the activity is not declared in the manifest.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		TuijianMusicActivity activity = Robolectric.buildActivity(TuijianMusicActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Rows appear only after loading, so the test polls until the list has children.
		TestRun.waitFor(() -> list.getChildCount() > 0);
		assertEquals(25, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("就这样吧", ((TextView) row.findViewById(R.id.music_tv)).getText());
		assertEquals("熊胡杰", ((TextView) row.findViewById(R.id.name_tv)).getText());
		// The row's lower panel starts hidden, and the arrow image makes it visible.
		assertEquals(View.GONE, row.findViewById(R.id.layout_xia).getVisibility());
		row.findViewById(R.id.xiala_img).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_xia).getVisibility());

		list.performItemClick(row, 0, 0);
		row.findViewById(R.id.cailing_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("试听/订购彩铃", shadowOf(dialog).getTitle().toString());
		// Playback starts after this call returns, hence the wait on isPlaying.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestRun.waitFor(() -> MediaPlayerUtil.isPlaying());
		assertEquals(DataSource.toDataSource(url), shadowOf(MediaPlayerUtil.instance).getDataSource());
	}

	@Test
	public void aRowScrolledOntoAnotherSongPreviewsThatSong() throws Exception {
		TuijianMusicActivity activity = Robolectric.buildActivity(TuijianMusicActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		TestRun.waitFor(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		// 滚到后面，这一行的视图拿去显示别的歌
		for (int position : new int[] { 10, 20 }) {
			// Each jump gets 100 ms of main-looper time, so the list lays out and hands recycled
			// row views to later positions.
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The same row object now shows position 20 or later, so the title read next belongs to a
		// later song.
		assertTrue(list.getPositionForView(row) >= 20);
		String song = ((TextView) row.findViewById(R.id.music_tv)).getText().toString();
		String url = "http://media.example/" + Uri.encode(song) + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(31000, 0));
		row.findViewById(R.id.cailing_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Both conditions must hold together, so a preview of the row's first song keeps the wait
		// going instead of passing.
		TestRun.waitFor(() -> MediaPlayerUtil.isPlaying() && DataSource.toDataSource(url).equals(shadowOf(MediaPlayerUtil.instance).getDataSource()));
	}
}
