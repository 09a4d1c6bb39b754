package com.cytaren.app.util.zhongyin;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaPlayerUtil {

	/**
	 * Set during class initialisation through getIntence, so the player exists before any method
	 * below runs. release clears it, and the next musicPlay builds a new one.
	 */
	public static MediaPlayer instance = getIntence();

	private static volatile Thread playThread;//最近一次要播放的线程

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
		// Preparing a URL blocks, so each call starts a new thread; errors are only printed. The
		// threads take the player one at a time, and one that a later call has replaced plays
		// nothing. reset returns the player to idle, which setDataSource needs.
		Thread t = new Thread(new Runnable() {
			public void run() {
				synchronized (MediaPlayerUtil.class) {
					if (playThread != Thread.currentThread()) return;
					MediaPlayer player = getIntence();
					try {
						player.reset();
						player.setDataSource(url);
						player.prepare();
						player.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		playThread = t;
		t.start();
	}

	/**
	 * 释放掉 音乐播放器
	 */
	public static void release() {
		if (instance != null) {
			instance.release();
			// 下次播放时重新建一个
			instance = null;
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
