/*
 * Covers the image loading stack: FileCache on disk, the in-memory ImageCache with its purge
 * timer, ListImageLoader fetching album art from StubServer, and ImageDownloader reading covers
 * and icons. The disk cache is keyed by URL, and a write that fails partway leaves no file behind.
 * Memory entries survive until requests pause long enough for the purge to run. One test counts
 * the process's open file descriptors to check that loading image lists closes what it opens.
 */
package com.cytaren.app.model.load.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.cytaren.app.TestRun;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.server.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static byte[] readAll(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		byte[] bytes = new byte[(int) file.length()];
		in.read(bytes);
		in.close();
		return bytes;
	}

	@Test
	public void fileCacheKeepsAndGivesBack() throws Exception {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
		String url = "http://www.service.example/user/um180/a.jpg";
		// The cache hands back a File for any URL even before anything is stored, so whether it is
		// present is tested with exists().
		File file = cache.getFromFileCache(url);
		assertFalse(file.exists());

		cache.addToFileCache(url, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));

		// After storing, the same path is handed back, while a different URL maps to a different
		// file.
		assertEquals(file, cache.getFromFileCache(url));
		assertArrayEquals(new byte[] { 1, 2, 3 }, readAll(file));
		assertNotEquals(file, cache.getFromFileCache("http://www.service.example/user/um180/b.jpg"));
	}

	@Test
	public void fileCacheDropsHalfWrittenFile() {
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication());
		String url = "http://www.service.example/user/cover/c.jpg";
		// This stream gives ten bytes and then throws, as a dropped connection would.
		cache.addToFileCache(url, new InputStream() {
			private int n;

			@Override
			public int read() throws IOException {
				if (n++ < 10) {
					return 7;
				}
				throw new IOException("connection reset");
			}
		});
		// The partial file is gone, so a later lookup is a miss rather than a corrupt hit.
		assertFalse(cache.getFromFileCache(url).exists());
	}

	@Test
	public void imageCacheKeepsAndGivesBack() {
		ImageCache cache = new ImageCache();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cache.addBitmapToCache("http://a", bitmap);
		// A cancelled task passes a null bitmap; it must not hide the cached one.
		cache.addBitmapToCache("http://a", null);

		// A lookup returns the very Bitmap that was stored, and an unknown URL gives null.
		assertSame(bitmap, cache.getBitmapFromCache("http://a"));
		assertNull(cache.getBitmapFromCache("http://b"));
	}

	@Test
	public void imageCacheIsPurgedOnlyAfterRequestsStop() {
		ImageCache cache = new ImageCache();
		cache.addBitmapToCache("http://a", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Each reset restarts the countdown. Two 8-second waits with a reset between never reach
		// the delay, but 3 more seconds, 11 after the last reset, do, so the delay lies between 8
		// and 11 seconds.
		cache.resetPurgeTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		cache.resetPurgeTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertNotNull(cache.getBitmapFromCache("http://a"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(cache.getBitmapFromCache("http://a"));
	}

	private static int openFiles() {
		// Counts this process's open descriptors through /proc/self/fd, which needs a Linux-style
		// /proc.
		return new File("/proc/self/fd").list().length;
	}

	/** Loads the album art of songs C1000+from to C1000+to-1 into new views through a new loader and waits for all */
	private static void loadList(int from, int to) throws Exception {
		ListImageLoader loader = new ListImageLoader(RuntimeEnvironment.getApplication());
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = from; i < to; i++) {
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());
			// The URL is built from the song number, so i = 2 requests C1002.jpg.
			loader.downloadImage(String.format("http://www.service.example/music/C%d.jpg", 1000 + i), view);
			views.add(view);
		}
		// Downloads run in the background, so this waits until every view has a drawable.
		TestRun.waitFor(() -> views.stream().allMatch(v -> v.getDrawable() != null));
	}

	// Loading a list's images, from the server and then from the file cache, leaves no file or connection open
	@Test
	public void listImagesLeaveNothingOpen() throws Exception {
		StubServer.reset();
		// A warm-up pair runs before counting, so descriptors opened once by the first loads are
		// not taken for leaks.
		loadList(1, 2);
		loadList(1, 2);
		// The pause gives background threads time to close their streams before the count.
		Thread.sleep(200);
		int before = openFiles();
		loadList(2, 12);
		loadList(2, 12);
		Thread.sleep(200);
		// Four lists of ten images may leave fewer than 5 extra descriptors; one leak per image
		// would be far more.
		assertTrue(openFiles() - before < 5);
	}

	// Callers recycle what they get, so each call must give its own bitmap.
	@Test
	public void imageDownloaderReadsCacheAsFreshBitmaps() {
		Bitmap cover = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cover.compress(Bitmap.CompressFormat.PNG, 100, png);
		// A PNG of known size is stored directly under the cover URL, so getCover can find it in
		// the file cache.
		new FileCache(RuntimeEnvironment.getApplication()).addToFileCache(RequestUrl.getCoverUrl("me.jpg"),
				new ByteArrayInputStream(png.toByteArray()));
		ImageDownloader downloader = new ImageDownloader(RuntimeEnvironment.getApplication());

		Bitmap first = downloader.getCover("me.jpg");
		Bitmap second = downloader.getCover("me.jpg");

		assertNotNull(first);
		assertEquals(20, first.getWidth());
		// Two calls give two distinct Bitmap objects with the same 20×10 size.
		assertNotSame(first, second);
		// An icon name that nothing was stored for gives null.
		assertNull(downloader.getIcon("nobody.jpg"));
		assertEquals(10, second.getHeight());
	}
}
