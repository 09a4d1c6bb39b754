/*
 * Shows a non-cancelable crash dialog built from intent extras, and quits the process when its
 * button is pressed, through the BaseActivity hooks keyed by obtainType. For type -1, obtainData
 * copies the isSave flag, log name and log content from the launching intent, and obtainEnd then
 * builds the crash dialog from those fields, so obtainData(-1) must run first. For type 3,
 * obtainStart shows an upload-success dialog that also exits, and obtainEnd logs the stored name
 * and content.
 */
package com.cytaren.app.control.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.R;
import com.cytaren.app.control.BaseActivity;

import java.io.File;

/**
 * 提示界面
 */
public class CrashActivity extends BaseActivity {

	private boolean isSave;
	private String logName, logContent;
	private File crashFile;

	@Override
	public int viewBindLayout() {
		return R.layout.welcome;
	}

	@Override
	public void viewBindId() {
	}

	@Override
	public void viewBindListener() {
	}

	@Override
	public void viewInit(LayoutInflater layoutInflater) {
	}

	@Override
	public void resourcesInit() {
	}

	@Override
	public void resourcesRecycle() {
	}

	@Override
	public void obtainStart(int obtainType) {
		if(obtainType == 3){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setCancelable(false);
			builder.setMessage("上传成功, 感谢您的配合, 点击确定退出应用!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							CytarenApplication.finishProcess(true); // 强制关闭
						}
					});
			builder.create();
			builder.show();
		}
	}

	@Override
	public void obtainData(int obtainType) throws Exception {
		if(obtainType == -1){
			Intent crashIntent = getIntent();
			isSave = crashIntent.getBooleanExtra("isSave", false);
			logName = crashIntent.getStringExtra("logName"); // 日志文件名
			logContent = crashIntent.getStringExtra("logContent"); // 日志文件内容
			// If the logName extra is missing, the File constructor throws a NullPointerException
			// here.
			crashFile = new File(logName); // 取得日志文件对象
		}
	}

	@Override
	public void obtainRefresh(int obtainType) {
	}

	@Override
	public void obtainEnd(int obtainType) {
		if (obtainType == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			// Without this the back key could dismiss the dialog and leave the crashed app on
			// screen, so only the button can close it.
			builder.setCancelable(false);
			if (isSave) {
				crashFile.exists();
			}
			builder.setMessage("程序异常崩溃, 点击确定退出应用!");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CytarenApplication.finishProcess(true); // 强制关闭
						}
					});
			builder.create();
			builder.show();
		}else if(obtainType == 3){
			Log.i("AAA", logName);
			Log.i("AAA", logContent);
		}
	}

}
