/*
 * Loads avatar and cover bitmaps through the file cache. URLs come from RequestUrl, download
 * writes the response to FileCache only on HTTP 200, and getBitmap decodes whatever file is
 * cached. Avatars are then passed through ImageUtil.getIconBitmap. The download methods always
 * read from the cache afterwards, so they fall back to an older cached file when the fetch fails.
 */
package com.cytaren.app.model.load.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.util.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用户头像和背景的下载：get*读本地缓存，download*先下载到缓存再读。每次返回新的图片（调用者会回收），
 * 头像裁成圆形；没有图片时为null。
 */
public class ImageDownloader {

	private FileCache fileCache;

	public ImageDownloader(Context context) {
		fileCache = new FileCache(context);
	}

	/** 缓存中的头像 */
	public Bitmap getIcon(String headimg) {
		return toIcon(getBitmap(RequestUrl.getIconUrl(headimg)));
	}

	/** 缓存中的背景 */
	public Bitmap getCover(String covimg) {
		return getBitmap(RequestUrl.getCoverUrl(covimg));
	}

	/** 下载头像到缓存再读；取不到时读缓存中原有的 */
	public Bitmap downloadIcon(String headimg) {
		String url = RequestUrl.getIconUrl(headimg);
		download(url);
		// The cache is read whether or not download succeeded, so a failed fetch returns the
		// previously cached image.
		return toIcon(getBitmap(url));
	}

	/** 下载背景到缓存再读；取不到时读缓存中原有的 */
	public Bitmap downloadCover(String covimg) {
		String url = RequestUrl.getCoverUrl(covimg);
		download(url);
		return getBitmap(url);
	}

	private Bitmap getBitmap(String url) {
		File file = fileCache.getFromFileCache(url);
		if (!file.exists()) {
			return null;
		}
		try {
			// decodeFile gives null for unreadable data; running out of memory while decoding also
			// yields null instead of crashing.
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError error) {
			return null;
		}
	}

	private Bitmap toIcon(Bitmap bitmap) {
		Bitmap icon = ImageUtil.getIconBitmap(bitmap);
		if (bitmap != null) {
			// The full-size decode is recycled once the icon has been made from it; only the
			// result of getIconBitmap is returned.
			bitmap.recycle();
		}
		return icon;
	}

	/** 服务器返回200时写入缓存 */
	private void download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = WebPlan.setConnectionProxy(new URL(url));
			if (conn == null) {
				return;
			}
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Other status codes leave any cached file untouched.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				fileCache.addToFileCache(url, inputStream);
				// addToFileCache does not close the stream it reads, so it is closed here.
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
