/*
 * Helpers for external storage and files: checking that the card is mounted and how much space it
 * has, choosing a save directory, summing and emptying directory trees, and copying, writing and
 * reading files. getFreeDiskSpace and getSavePath depend on checkSaveLocationExists, and
 * isEnoughMem builds on getFreeDiskSpace. The remaining methods are independent and no method
 * keeps state.
 */
package com.cytaren.app.model.util;

import android.os.Environment;
import android.os.StatFs;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.model.constants.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStream;

/**
 * 文件工具：存储卡、目录大小、复制和删除
 */
public class FileUtil {
	/** 图片保存至少要的空闲空间 */
	private static final long MIN_FREE = 1024 * 1024;

	/** 存储卡是否可用 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 存储卡的空闲字节数，无卡时为0 */
	public static long getFreeDiskSpace() {
		if (!checkSaveLocationExists())
			return 0;
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
		// 4,096,000.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 存储卡空间是否够保存图片 */
	public static boolean isEnoughMem() {
		// The comparison is strict, so exactly 1,048,576 free bytes counts as not enough.
		return getFreeDiskSpace() > MIN_FREE;
	}

	/**
	 * 保存目录，以"/"结尾：internal为true时是应用自己的目录，否则是存储卡上的Config.path，无卡时为null
	 */
	public static String getSavePath(boolean internal) {
		if (internal)
			return CytarenApplication.getContext().getFilesDir().getAbsolutePath() + "/";
		if (!checkSaveLocationExists())
			return null;
		// Creates the directory tree if it is missing; the mkdirs result is not checked, so the
		// path is returned even if creation fails.
		new File(Config.path).mkdirs();
		return Config.path;
	}

	/** 文件或目录（含子目录）的总字节数 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		// listFiles gives null when the directory can't be listed, which counts as zero bytes.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				size += getFileSize(child);
		return size;
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void delAllFile(String path) {
		File[] children = new File(path).listFiles();
		if (children == null)
			return;
		for (File child : children) {
			// A directory is emptied first because it can only be deleted once empty; failed
			// deletes are not reported.
			if (child.isDirectory())
				delAllFile(child.getAbsolutePath());
			child.delete();
		}
	}

	/**
	 * Copies source to target through an 8 KiB buffer, creating target's parent directories and
	 * overwriting any existing target. The nested try/finally blocks close the output and then the
	 * input even when opening, reading or writing throws; the IOException still reaches the
	 * caller.
	 */
	public static void copyFile(File source, File target) throws IOException {
		if (target.getParentFile() != null)
			target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1)
					out.write(buffer, 0, len);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 把字节写入应用缓存目录下名为name的文件，失败时为null */
	public static File byteToFile(byte[] bytes, String name) {
		// An existing cache file with the same name is overwritten.
		File file = new File(CytarenApplication.getContext().getCacheDir(), name);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}

	/** 读取UTF-8文本文件，读不到时为空串 */
	public static String readTxtFile(String path) {
		StringBuilder text = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
			try {
				char[] buffer = new char[4096];
				int len;
				while ((len = reader.read(buffer)) != -1)
					text.append(buffer, 0, len);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// Any read error, including a missing file, discards the partial text and yields the
			// empty string.
			return "";
		}
		return text.toString();
	}
}
