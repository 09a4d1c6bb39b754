/*
 * Streams one URL into a local file on its own thread and reports SUCCESS or ERROR to the Handler,
 * with the id in message.obj. stopDownload sets a volatile flag that the read loop checks after
 * each written chunk. A stop from another thread therefore ends the loop and deletes the partial
 * file.
 */
package com.cytaren.app.model.load.file;

import android.os.Handler;
import android.os.Message;

import com.cytaren.app.control.fragment.custom.plan.WebPlan;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载器，在新线程中下载文件 */
public class Downloader {

	/** 下载状态 */
	private static final int INIT = 1;
	private static final int STOP = 2;
	/**
	 * Volatile, so a stop written by another thread is seen by the download thread.
	 */
	private volatile int state = INIT;

	public void stopDownload() {
		state = STOP;
	}

	/** 开始下载文件 */
	public void startDownload(final String urlstr, final String localfile,
			final String mid, final Handler mHandler) {
		// Reset to INIT so an earlier stop on this instance does not end the new download at once.
		state = INIT;
		new Thread(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				RandomAccessFile downloadFile = null;
				try {
					URL url = new URL(urlstr);
					// A null connection is reported as ERROR before any file is touched.
					conn = WebPlan.setConnectionProxy(url);
					if (conn == null) {
						Message message = Message.obtain();
						message.what = DownloadUtil.LOAD_DOWNLOAD_ERROR;
						message.obj = mid;
						mHandler.sendMessage(message);
						return;
					}
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// This is -1 when the server gives no length, which switches completion to
					// end-of-stream below.
					int fileSize = conn.getContentLength();
					File file = new File(localfile);
					if (!file.exists()) {
						file.createNewFile();
					}
					// "rwd" makes each write of file content reach storage before returning. An older,
					// longer file is cut so that none of its bytes remain past the new end.
					downloadFile = new RandomAccessFile(localfile, "rwd");
					downloadFile.setLength(0);
					is = conn.getInputStream();
					byte buffer[] = new byte[1024 * 4];
					int compeleteSize = 0;
					boolean isDownload = true;
					int length = -1;
					while (isDownload) {
						if ((length = is.read(buffer)) == -1) {
							// 长度未知（如分块传输）时读完才算下载完成
							if (fileSize < 0) {
								Message message = Message.obtain();
								message.what = DownloadUtil.LOAD_DOWNLOAD_SUCCESS;
								message.obj = mid;
								mHandler.sendMessage(message);
							}
							break;
						}
						downloadFile.write(buffer, 0, length);
						compeleteSize += length;
						// 下载完成
						if (fileSize >= 0 && fileSize <= compeleteSize) {
							Message message = Message.obtain();
							message.what = DownloadUtil.LOAD_DOWNLOAD_SUCCESS;
							message.obj = mid;
							mHandler.sendMessage(message);
							isDownload = false;
						}
						// A stop is seen only after a chunk is written. It deletes the partial
						// file and sends no message.
						if (state == STOP) {
							isDownload = false;
							if (file.exists()) {
								file.delete();
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including a connect timeout, is reported as ERROR.
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = DownloadUtil.LOAD_DOWNLOAD_ERROR;
					message.obj = mid;
					mHandler.sendMessage(message);
				} finally {
					// Streams and the connection are closed on every path, including after a stop
					// or an error.
					try {
						if (is != null) {
							is.close();
						}
						if (downloadFile != null) {
							downloadFile.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

}
