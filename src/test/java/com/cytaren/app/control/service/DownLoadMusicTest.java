/*
 * Tests the song downloaders against a local `HttpServer` that serves the same bytes with a
 * length, the same bytes chunked without a length, a 404, or a 404 delayed by 300 ms. A
 * `DownLoadMusic` starts fetching as soon as it is constructed, with no separate start call.
 * Progress is read through `getSize`/`getNowSize`, and failures arrive as `Handler` messages on
 * the main looper, whose `what` codes are collected. `waitFor` idles that looper and polls,
 * because posted messages are delivered only when the test idles it.
 */
package com.cytaren.app.control.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytaren.app.TestRun;
import com.cytaren.app.model.load.file.DownloadUtil;
import com.cytaren.app.model.load.file.Downloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownLoadMusicTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	private final byte[] song = new byte[300000];
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < song.length; i++) {
			// A varying byte pattern, so a shifted, truncated or padded copy fails the array
			// comparison.
			song[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; `base` reads it back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					if (exchange.getRequestURI().getPath().equals("/song.mp3")) {
						// The declared length lets the client know the full size (300000).
						exchange.sendResponseHeaders(200, song.length);
						exchange.getResponseBody().write(song);
					} else if (exchange.getRequestURI().getPath().equals("/chunked.mp3")) {
						// no length: sent in chunks
						exchange.sendResponseHeaders(200, 0);
						exchange.getResponseBody().write(song);
					} else {
						// the cancel test's download fails only after it was cancelled
						if (exchange.getRequestURI().getPath().equals("/slow.mp3"))
							Thread.sleep(300);
						// -1 sends the 404 with no body.
						exchange.sendResponseHeaders(404, -1);
					}
				} catch (Exception e) {
				}
				// Closed on every path, including after an exception, so the client is never left
				// waiting.
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void waitFor(DownLoadMusic download, boolean failure) throws Exception {
		// At most 200 × 25 ms = 5 s. On timeout it returns silently, and the test's own assertions
		// report the failure.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// In failure mode any message ends the wait. Otherwise the wait ends once the size is
			// known and the downloaded count has reached it.
			if (failure ? !messages.isEmpty() : download.getSize() > 0 && download.getNowSize() == download.getSize()) {
				return;
			}
			Thread.sleep(25);
		}
	}

	@Test
	public void downloadsSongAndReportsSizes() throws Exception {
		File file = new File(folder.getRoot(), "temp.mp3");
		DownLoadMusic download = new DownLoadMusic(handler, new URL(base + "/song.mp3"), file);
		waitFor(download, false);

		assertEquals(song.length, download.getSize());
		assertEquals(song.length, download.getNowSize());
		// The counters can reach the full size before the file is completely written, so the file
		// is read a little later.
		Thread.sleep(100);
		byte[] saved = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(saved);
		in.close();
		assertArrayEquals(song, saved);
		assertTrue(messages.isEmpty());
	}

	@Test
	public void failureSendsNine() throws Exception {
		// The server answers 404 for this path, which the downloader reports as message 9.
		DownLoadMusic download = new DownLoadMusic(handler, new URL(base + "/missing.mp3"), new File(folder.getRoot(), "a.mp3"));
		waitFor(download, true);
		assertEquals(9, (int) messages.get(0));

		// setData starts again with the new address
		messages.clear();
		// The same object is reused with a new address and target file, and it downloads again.
		download.setData(new URL(base + "/song.mp3"), new File(folder.getRoot(), "b.mp3"));
		waitFor(download, false);
		assertEquals(song.length, download.getNowSize());
		assertTrue(messages.isEmpty());
	}

	// Downloader: without a length the whole answer is read before success, and an older longer file leaves no tail
	@Test
	public void downloaderWithoutLengthWritesWholeFile() throws Exception {
		File file = new File(folder.getRoot(), "C1001.temp");
		// The target already holds 1000 bytes more than the song; exact equality afterwards shows
		// that the old tail was removed.
		Files.write(file.toPath(), new byte[song.length + 1000]);
		new Downloader().startDownload(base + "/chunked.mp3", file.getPath(), "C1001", handler);
		TestRun.waitFor(() -> !messages.isEmpty());
		assertEquals(DownloadUtil.LOAD_DOWNLOAD_SUCCESS, (int) messages.get(0));
		assertArrayEquals(song, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cancelIsNoFailure() throws Exception {
		DownLoadMusic download = new DownLoadMusic(handler, new URL(base + "/slow.mp3"), new File(folder.getRoot(), "a.mp3"));
		// Cancelled while the server is still sleeping. The 500 ms sleep lets the delayed 404
		// arrive, and no message may result from it.
		download.cancel();
		download.setDownloaded(0);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(messages.isEmpty());
		assertEquals(0, download.getNowSize());
	}
}
