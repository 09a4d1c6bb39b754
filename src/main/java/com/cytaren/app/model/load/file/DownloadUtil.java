/*
 * Downloads an mp3, a lyrics file or an image for an id ("mid") into per-type folders under
 * Config.path. Results go to a Handler as LOAD_DOWNLOAD_* codes in message.what, with the id in
 * message.obj. startDownload fetches candidate source URLs on a new thread and hands the first one
 * to a Downloader, which writes "<mid>.temp". downloadSuccess then turns the temp file into the
 * final file, and downloadErr moves on to the next stored URL. One shared instance keeps the URL
 * list, next index and current downloader per type in synchronized maps.
 */
package com.cytaren.app.model.load.file;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.db.DatabaseUtil;
import com.cytaren.app.model.data.web.WebObtain;
import com.cytaren.app.model.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 下载文件工具类，单实例，多线程 */
public class DownloadUtil {

	/** 文件存储主路径 */
	private final String mp3Path = Config.path + Config.musicDir;
	/**
	 * Final files are <mid>.mp3, <mid>.lrc or <mid>.jpg; in-progress files are <mid>.temp in the
	 * same folder.
	 */
	private final String lrcPath = Config.path + "lrc/";
	private final String imgPath = Config.path + "img/";

	/** 下载成功 */
	public static final int LOAD_DOWNLOAD_SUCCESS = 101;
	/** 下载地址出错 */
	public static final int LOAD_DOWNLOAD_ERROR = 102;
	/** 文件已存在 */
	public static final int LOAD_DOWNLOAD_EXIST = 100;
	/** 下载失败 */
	public static final int LOAD_DOWNLOAD_FAILED = 103;
	/** mp3类型 */
	public static final String TYPE_MP3 = "mp3";
	/** lrc类型 */
	public static final String TYPE_LRC = "lrc";
	/** img类型 */
	public static final String TYPE_IMG = "img";

	/** 单实例 */
	private static DownloadUtil downloadUtil = null;

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private DownloadUtil() {

	}

	/** 获取唯一主动下载实例 */
	public static DownloadUtil getInstance() {
		// Checked again inside the lock, so two threads arriving together still create only one
		// instance.
		if (downloadUtil == null) {
			synchronized (DownloadUtil.class) {
				if (downloadUtil == null) {
					downloadUtil = new DownloadUtil();
				}
			}
		}
		return downloadUtil;
	}

	/** 当前下载器，每种类型一个 */
	private Map<String, Downloader> downloaders = Collections.synchronizedMap(new HashMap<String, Downloader>());
	/** 多下载源，每种类型一份 */
	private Map<String, List<String>> urlLists = Collections.synchronizedMap(new HashMap<String, List<String>>());
	/**
	 * Index of the next source to try. urlLists and urlIndexes are kept per type, so a song and its
	 * lyrics can download at once; each start of a type resets that type's entries.
	 */
	private Map<String, Integer> urlIndexes = Collections.synchronizedMap(new HashMap<String, Integer>());

	/** 开始下载文件 */
	public synchronized void startDownload(final Handler mHandler, final String mid,
			final String type) {
		// The work runs on a new thread because fetching the URLs is a network call. The method's
		// lock only covers starting that thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					urlIndexes.put(type, 0);
					urlLists.put(type, getDownloadUrls(mid, type));
					// A null or empty source list is reported as FAILED at once, with nothing
					// downloaded.
					if (urlLists.get(type) == null || urlLists.get(type).size() < 1) {
						Message message = Message.obtain();
         				message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
         				message.obj = mid;
         				mHandler.sendMessage(message);
					} else {
						download(mHandler, urlLists.get(type).get(0), mid, type);
						// The index is set to 1 so the next downloadErr tries the second source.
						// With three URLs, downloadErr tries index 1, then 2, then sends FAILED.
						urlIndexes.put(type, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
					message.obj = mid;
					mHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Downloads an image from the one given URL; with a one-entry list, a later downloadErr has no
	 * further source and sends FAILED.
	 */
	public synchronized void startDownloadImg(final Handler mHandler, final String mid,
			final String url) {
		new Thread(new Runnable() {
			public void run() {
				urlIndexes.put(TYPE_IMG, 0);
				List<String> urlList = new ArrayList<String>();
				urlList.add(url);
				urlLists.put(TYPE_IMG, urlList);
				if (urlList == null || urlList.size() < 1) {
					Message message = Message.obtain();
     				message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
     				message.obj = mid;
     				mHandler.sendMessage(message);
				} else {
					download(mHandler, urlList.get(0), mid, TYPE_IMG);
					urlIndexes.put(TYPE_IMG, 1);
				}
			}
		}).start();
	}

	/** 停止下载 */
	public void downloadStop(Context context, String type) {
      // Only the most recently started downloader of this type is stopped.
      Downloader downloader = downloaders.get(type);
      if (downloader != null) {
   		   downloader.stopDownload();
      }
      // For mp3 the database call runs even when no downloader of that type was found.
      if (type.equals(TYPE_MP3)) {
         DatabaseUtil.editLikeStatusToUndownload(context, false);
      }
	}

	/** 下载成功后，把临时文件名字改为正常名字 */
	public void downloadSuccess(Context context, Handler mHandler, String mid,
			String type) {
		File fileTemp = null;
      File file = null;
		if (type.equals(TYPE_MP3)) {
         fileTemp = new File(mp3Path + mid + ".temp");
         file = new File(mp3Path + mid + ".mp3");
      } else if (type.equals(TYPE_LRC)) {
         fileTemp = new File(lrcPath + mid + ".temp");
         file = new File(lrcPath + mid + ".lrc");
      } else if (type.equals(TYPE_IMG)) {
         fileTemp = new File(imgPath + mid + ".temp");
         file = new File(imgPath + mid + ".jpg");
      }
		try {
			// The temp file is deleted only after the copy succeeds. If any exception is thrown,
			// FAILED is sent and the temp file stays on disk.
			FileUtil.copyFile(fileTemp, file);
	      fileTemp.delete();
		} catch (Exception e) {
			Message message = Message.obtain();
			message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
			message.obj = mid;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Deletes only the in-progress temp file for this id and type; a finished file is left alone.
	 */
	public void downloadReset(String mid, String type) {
		File fileTemp = null;
		if (type.equals(TYPE_MP3)) {
		 fileTemp = new File(mp3Path + mid + ".temp");
		} else if (type.equals(TYPE_LRC)) {
         fileTemp = new File(lrcPath + mid + ".temp");
      } else if (type.equals(TYPE_IMG)) {
         fileTemp = new File(imgPath + mid + ".temp");
      }
	   if (fileTemp.exists()) {
   		fileTemp.delete();
	   }
	}

	public void downloadErr(Handler mHandler, String mid, String type) {
		List<String> urlList = urlLists.get(type);
		// With no stored index the first URL (index 0) is tried.
		int urlIndex = urlIndexes.containsKey(type) ? urlIndexes.get(type) : 0;
		if (urlList != null && urlIndex < urlList.size()) {
			// Each retry starts from an empty temp file, then the stored index moves past the URL
			// just used.
			downloadReset(mid, type);
			download(mHandler, urlList.get(urlIndex), mid, type);
			urlIndexes.put(type, urlIndex + 1);
		} else {
			Message message = Message.obtain();
			message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
			message.obj = mid;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Gives the final file path for the type, or an empty string for a type that is not one of the
	 * three.
	 */
	public String getPath(String mid, String type) {
      if (type.equals(TYPE_MP3)) {
    	  return mp3Path + mid + ".mp3";
      } else if (type.equals(TYPE_LRC)) {
         return lrcPath + mid + ".lrc";
      } else if (type.equals(TYPE_IMG)) {
    	  return imgPath + mid + ".jpg";
      }
      return "";
   }

	private void download(final Handler mHandler, final String url, final String mid,
			String type) {
		// The temp file is removed first, so nothing of an earlier try is left.
		downloadReset(mid, type);
		File pathFiile = null;
		String tempPath = null;
		File file = null;
		if (type.equals(TYPE_MP3)) {
         pathFiile = new File(mp3Path);
         tempPath = mp3Path + mid + ".temp";
         file = new File(mp3Path + mid + ".mp3");
      } else if (type.equals(TYPE_LRC)) {
         pathFiile = new File(lrcPath);
         tempPath = lrcPath + mid + ".temp";
         file = new File(lrcPath + mid + ".lrc");
      } else if (type.equals(TYPE_IMG)) {
         pathFiile = new File(imgPath);
         tempPath = imgPath + mid + ".temp";
         file = new File(imgPath + mid + ".jpg");
      }
		// An already finished file is reported as EXIST and no connection is opened.
		if (file.exists()) {
			Message message = Message.obtain();
			message.what= DownloadUtil.LOAD_DOWNLOAD_EXIST;
			message.obj = mid;
			mHandler.sendMessage(message);
		} else {
		   if (!pathFiile.exists()) {
		      // mkdirs also creates any missing parent folders.
		      pathFiile.mkdirs();
		   }
			Downloader downloader = new Downloader();
			// Replaces the stored downloader of this type, so downloadStop reaches only the newest
			// one.
			downloaders.put(type, downloader);
			downloader.startDownload(url, tempPath, mid, mHandler);
		}
	}

	private List<String> getDownloadUrls(String id, String type) {
		return WebObtain.getAddress(id, type.equals(TYPE_MP3));
	}

}
