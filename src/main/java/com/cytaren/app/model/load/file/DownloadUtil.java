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
import java.util.List;

/** 下载文件工具类，单实例，多线程 */
public class DownloadUtil {

	/** 文件存储主路径 */
	private final String mp3Path = Config.path + "music/";
	/**
	 * Each type has its own folder under Config.path; a file downloads as <mid>.temp and is copied
	 * to .mp3, .lrc or .jpg on success.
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

	private DownloadUtil() {

	}

	/** 获取唯一主动下载实例 */
	public static DownloadUtil getInstance() {
		// The second check inside the lock stops a thread that waited for it from creating another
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

	/** 当前下载器 */
	private Downloader downloader = null;
	/** 多下载源 */
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Index of the next source to try. urlList and urlIndex are shared by all downloads on this
	 * instance, and each start resets them.
	 */
	private int urlIndex = 0;

	/** 开始下载文件 */
	public synchronized void startDownload(final Handler mHandler, final String mid,
			final String type) {
		// The lock covers only starting the thread; the lookup and download run on the new thread,
		// and results reach mHandler with mid in obj.
		new Thread(new Runnable() {
			public void run() {
				try {
					urlIndex = 0;
					urlList = getDownloadUrls(mid, type);
					if (urlList == null || urlList.size() < 1) {
						Message message = Message.obtain();
         				message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
         				message.obj = mid;
         				mHandler.sendMessage(message);
					} else {
						download(mHandler, urlList.get(urlIndex), mid, type);
						// Advanced past the source just started, so downloadErr tries the next
						// one.
						urlIndex++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public synchronized void startDownloadImg(final Handler mHandler, final String mid,
			final String url) {
		new Thread(new Runnable() {
			public void run() {
				urlIndex = 0;
				urlList = new ArrayList<String>();
				urlList.add(url);
				if (urlList == null || urlList.size() < 1) {
					Message message = Message.obtain();
     				message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
     				message.obj = mid;
     				mHandler.sendMessage(message);
				} else {
					// There is only one source here, so a later downloadErr reports
					// LOAD_DOWNLOAD_FAILED.
					download(mHandler, urlList.get(urlIndex), mid, TYPE_IMG);
					urlIndex++;
				}
			}
		}).start();
	}

	/** 停止下载 */
	public void downloadStop(Context context, String type) {
      // Only the most recently started downloader is stopped, since each download replaces the
      // field.
      if (downloader != null) {
   		   downloader.stopDownload();
      }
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
			// If the copy throws, the temp file is kept and LOAD_DOWNLOAD_FAILED is sent.
			FileUtil.copyFile(fileTemp, file);
	      fileTemp.delete();
		} catch (Exception e) {
			Message message = Message.obtain();
			message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
			message.obj = mid;
			mHandler.sendMessage(message);
		}
	}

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

	/**
	 * Clears the partial file and tries the next source; once all are used, reports
	 * LOAD_DOWNLOAD_FAILED.
	 */
	public void downloadErr(Handler mHandler, String mid, String type) {
		if (urlIndex < urlList.size()) {
			downloadReset(mid, type);
			download(mHandler, urlList.get(urlIndex), mid, type);
			urlIndex++;
		} else {
			Message message = Message.obtain();
			message.what = DownloadUtil.LOAD_DOWNLOAD_FAILED;
			message.obj = mid;
			mHandler.sendMessage(message);
		}
	}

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
		// The temp file is removed first because Downloader writes from offset 0 without
		// truncating, so older bytes past the new end would remain.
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
		// An existing final file skips the network and reports LOAD_DOWNLOAD_EXIST.
		if (file.exists()) {
			Message message = Message.obtain();
			message.what= DownloadUtil.LOAD_DOWNLOAD_EXIST;
			message.obj = mid;
			mHandler.sendMessage(message);
		} else {
		   if (!pathFiile.exists()) {
		      pathFiile.mkdirs();
		   }
			downloader = new Downloader();
			downloader.startDownload(url, tempPath, mid, mHandler);
		}
	}

	private List<String> getDownloadUrls(String id, String type) {
		// The flag is true only for mp3.
		return WebObtain.getAddress(id, type.equals(TYPE_MP3));
	}

}
