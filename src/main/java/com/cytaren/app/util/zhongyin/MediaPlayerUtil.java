package com.cytaren.app.util.zhongyin;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtil {

	/**
	 * Set during class initialisation through getIntence, so the player exists before any method
	 * below runs.
	 */
	public static MediaPlayer instance = getIntence();

	/**
	 * 获取音乐播放器的单例
	 */
	public synchronized static MediaPlayer getIntence() {
		if (instance == null) {
			instance = new MediaPlayer();
		}
		return instance;
	}

	/**
	 * 建立一个线程让音乐播放器播放音乐，在主线程中不能联网
	 */
	public static void musicPlay(final String url) {
		// reset returns the player to idle on the caller's thread, which setDataSource needs.
		// Preparing a URL blocks, so each call starts a new thread; errors are only printed.
		instance.reset();
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					instance.setDataSource(url);
					instance.prepare();
					instance.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * 释放掉 音乐播放器
	 */
	public static void release() {
		if (instance != null) {
			instance.release();
		}
	}

	/**
	 * 判断音乐播放器是否正在播放
	 */
	public static boolean isPlaying() {
		if (instance != null) {
			return instance.isPlaying();
		}
		return false;
	}
}
