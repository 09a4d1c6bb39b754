/*
 * Maps each image URL to a file in one cache directory. The directory is picked in the
 * constructor, external storage when available and the app cache otherwise, and is created if
 * missing. getFromFileCache derives the file path from the URL, and addToFileCache writes a stream
 * to that same path.
 */
package com.cytaren.app.model.load.image;

import android.content.Context;
import android.os.Environment;

import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片文件缓存：有存储卡时在Config.imagePath，否则在应用缓存目录；每个地址对应一个文件
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		if (FileUtil.checkSaveLocationExists()) {
			// Environment's directory plus Config.imagePath gives a path ending in
			// /cytaren/image/.
			cacheDir = new File(Environment.getExternalStorageDirectory() + Config.imagePath);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * 地址对应的缓存文件，文件不一定存在
	 */
	public File getFromFileCache(String url) {
		// The file name is the URL's hashCode in decimal, which can carry a minus sign; the same
		// URL always gives the same file.
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * 把流写入地址对应的缓存文件；写入失败时删除写了一半的文件
	 */
	public void addToFileCache(String url, InputStream inputStream) {
		File file = getFromFileCache(url);
		OutputStream out = null;
		try {
			// FileOutputStream truncates any existing file, so a new download replaces the old
			// image.
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {
			}
			// Deleting the partial file keeps later exists() checks from treating a truncated
			// image as cached.
			file.delete();
		}
	}
}
