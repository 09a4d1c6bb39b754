/*
 * Checks for and installs a newer APK in several steps. checkUpdate queries the server on a worker
 * thread and posts a result code to a main-looper handler, which shows the prompt or a toast.
 * Confirming opens a progress dialog and starts DownloadApkThread, which streams the APK to
 * apkFile, posts progress, and finally posts finish or failure. On finish, the handler opens the
 * installer.
 */
package com.cytaren.app.model.load.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytaren.app.R;
import com.cytaren.app.control.fragment.custom.plan.WebPlan;
import com.cytaren.app.model.constants.Config;
import com.cytaren.app.model.data.web.detail.JsonParse;
import com.cytaren.app.model.data.web.detail.RequestUrl;
import com.cytaren.app.model.data.web.main.Connection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 软件更新：向服务器查询，返回码"0000"表示有新版本，url为安装包地址，其他返回码表示已是最新版本。
 * 有新版本时提示，确认后下载安装包并打开安装。
 */
public class UpdateManager {
	/** 有新版本 */
	private static final int CHECK_NEW = 1;
	/** 已是最新版本 */
	private static final int CHECK_NONE = 2;
	/** 查询失败 */
	private static final int CHECK_FAILED = 3;
	/** 下载中 */
	private static final int DOWNLOAD = 4;
	/** 下载完成 */
	private static final int DOWNLOAD_FINISH = 5;
	/** 下载失败 */
	private static final int DOWNLOAD_FAILED = 6;

	private Context context;
	/** 手动检查时，没有新版本或查询失败也提示 */
	private boolean isShowNone;
	/** 安装包地址 */
	private String apkUrl;
	/** 安装包保存位置 */
	private File apkFile = new File(Config.path, "cytaren.apk");
	/**
	 * Written by the download thread and read when the handler processes a DOWNLOAD message.
	 */
	private int progress;
	/**
	 * Set by the cancel button on the main thread and read by the download loop, hence volatile.
	 */
	private volatile boolean cancelUpdate;
	private ProgressBar progressBar;
	private Dialog downloadDialog;

	/**
	 * Runs on the main looper, so dialogs, toasts and progress updates posted from worker threads
	 * execute on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NEW:
				showNoticeDialog();
				break;
			case CHECK_NONE:
				// Automatic checks pass isShowNone false and stay silent when no update exists or
				// the query fails.
				if (isShowNone) {
					Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
				}
				break;
			case CHECK_FAILED:
				if (isShowNone) {
					Toast.makeText(context, "对不起! 网络异常!", Toast.LENGTH_SHORT).show();
				}
				break;
			case DOWNLOAD:
				// Reads the field as it is now, which may be ahead of the value when the message
				// was sent.
				progressBar.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				downloadDialog.dismiss();
				Toast.makeText(context, "下载失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 在新线程中向服务器查询新版本
	 * 
	 * @param isShowNone 为true时（手动检查）没有新版本也提示
	 */
	public void checkUpdate(boolean isShowNone) {
		this.isShowNone = isShowNone;
		new Thread() {
			@Override
			public void run() {
				// readFromByNormal returns null on any failure, which leaves what as CHECK_FAILED.
				String json = Connection.readFromByNormal(RequestUrl.getCheckUpdateUrl());
				int what = CHECK_FAILED;
				if (json != null) {
					what = CHECK_NONE;
					try {
						// If the code is not "0000", or parsing or reading "url" throws, what
						// stays CHECK_NONE; a "0000" response without a url counts as no update.
						if (JsonParse.parseCode(json).equals("0000")) {
							apkUrl = new JSONObject(json).getString("url");
							what = CHECK_NEW;
						}
					} catch (Exception e) {
					}
				}
				handler.sendEmptyMessage(what);
			}
		}.start();
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(context).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(R.string.soft_update_later, null).show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		// Reset before each download, so a cancel from an earlier attempt does not stop the new
		// one.
		cancelUpdate = false;
		// Not cancelable, so back or an outside tap cannot close it; only the cancel button stops
		// the download.
		downloadDialog = new AlertDialog.Builder(context).setTitle(R.string.soft_updating).setView(view)
				.setCancelable(false)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).show();
		// Started after the dialog and progress bar exist, since the handler uses both when the
		// thread's messages arrive.
		new DownloadApkThread().start();
	}

	/** 下载安装包；取消时删除下载了一半的文件 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				conn = WebPlan.setConnectionProxy(new URL(apkUrl));
				conn.setConnectTimeout(5 * 1000);
				InputStream is = conn.getInputStream();
				// -1 when the server gives no length; then no progress messages are sent and the
				// bar stays put until finish.
				int length = conn.getContentLength();
				apkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buffer = new byte[4 * 1024];
				int read;
				while (!cancelUpdate && (read = is.read(buffer)) != -1) {
					fos.write(buffer, 0, read);
					count += read;
					if (length > 0) {
						// Multiplying as a long avoids int overflow for large files: for example,
						// 30,000,000 × 100 exceeds the int range. Also, 5,242,880 of 10,485,760
						// bytes gives 50.
						progress = (int) (count * 100L / length);
						handler.sendEmptyMessage(DOWNLOAD);
					}
				}
				fos.close();
				is.close();
				// A cancelled download deletes the partial file and posts nothing, since the
				// dialog was already dismissed.
				if (cancelUpdate) {
					apkFile.delete();
				} else {
					handler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, from connecting through writing, ends in DOWNLOAD_FAILED, which
				// dismisses the dialog.
				handler.sendEmptyMessage(DOWNLOAD_FAILED);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/** 打开安装包 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when context is not an Activity; it lets the installer start from
		// any context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
