/*
 * Streams one URL to a file on a worker thread while the player polls size and progress. Every
 * download thread compares itself with the volatile current field, and setData or cancel replaces
 * that field. An older thread then sees it is no longer current: it stops copying, and if it fails
 * it does not post a failure to the handler.
 */
package com.cytaren.app.control.service;

import android.os.Handler;

import com.cytaren.app.control.fragment.custom.plan.WebPlan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在线播放的下载：构造时和setData时在新线程中把url下载到file，getSize为文件总大小，getNowSize为已下载大小。
 * 下载失败时向handler发送what为9的消息；cancel停止当前下载，不算失败。
 */
public class DownLoadMusic {
	/** 下载失败 */
	static final int DOWNLOAD_FAILED = 9;

	private Handler handler;
	/** 当前下载线程，cancel后为null */
	private volatile DownloadThread current;
	/**
	 * Taken from getContentLength, so it is -1 when the server sends no length and 0 until the
	 * connection opens.
	 */
	private volatile int size;
	private volatile int nowSize;

	public DownLoadMusic(Handler handler, URL url, File file) {
		this.handler = handler;
		setData(url, file);
	}

	/** 换成新的地址和文件，停止原来的下载并开始新的 */
	public void setData(URL url, File file) {
		size = 0;
		nowSize = 0;
		// Replacing current is what stops the previous thread: its current==this checks fail at
		// its next read.
		current = new DownloadThread(url, file);
		current.start();
	}

	public int getSize() {
		return size;
	}

	public int getNowSize() {
		return nowSize;
	}

	/**
	 * Lets the caller overwrite the progress count; the running thread keeps adding to whatever
	 * value is set.
	 */
	public void setDownloaded(int downloaded) {
		nowSize = downloaded;
	}

	public void cancel() {
		current = null;
	}

	private class DownloadThread extends Thread {
		private URL url;
		private File file;

		DownloadThread(URL url, File file) {
			this.url = url;
			this.file = file;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				conn = WebPlan.setConnectionProxy(url);
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(10 * 1000);
				is = conn.getInputStream();
				// Checked after connecting, because getInputStream can block. If the download was
				// cancelled or replaced meanwhile, it returns before creating or truncating the
				// file.
				if (current != this) {
					return;
				}
				size = conn.getContentLength();
				os = new FileOutputStream(file);
				byte[] buffer = new byte[4 * 1024];
				int length;
				// 被取消或换了新的下载时停止
				while (current == this && (length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
					nowSize += length;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only the current download reports failure; errors of cancelled or replaced
				// threads are silent.
				if (current == this) {
					handler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
