/*
 * Template for every activity. onCreate fixes the order of the abstract hooks: resource setup,
 * then layout binding, then listener setup, then an initial background load. submitData runs
 * obtainStart on the caller's thread and obtainData on a new thread, then posts obtainEnd to the
 * UI thread, optionally wrapping the load in a loading dialog. A receiver registered for the whole
 * activity lifetime turns refresh broadcasts into obtainRefresh calls and media-change broadcasts
 * into onMediaProgressChanged.
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.cytaren.app.CytarenApplication;
import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.dialog.DialogUtil;

/**
 * 所有的activity都要继承本类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	private BroadcastReceiver refreshReceiver;
	private IntentFilter refreshFilter;
	// 最近一次submitData的加载线程
	private Thread thread;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((CytarenApplication) getApplication()).addActivity(this);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//注册
		refreshReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the refresh type reaches obtainRefresh; unlike BaseFragment, this receiver
				// never reads the REFRESH_BUNDLE extra.
				if (intent.getAction().equals(ActivityUtil.REFRESH_ACTION)) {
					int type = intent.getIntExtra(ActivityUtil.REFRESH_TYPE, 0);
					obtainRefresh(type);
				}else if(intent.getAction().equals(MediaPlayerService.MEDIA_CHANGED)){
					onMediaProgressChanged();
				}
			}
		};
		refreshFilter=new IntentFilter();
		refreshFilter.addAction(ActivityUtil.REFRESH_ACTION);
		refreshFilter.addAction(MediaPlayerService.MEDIA_CHANGED);
		this.registerReceiver(refreshReceiver,refreshFilter);
		/**
		 * 资源初始化
		 */
		resourcesInit();
		int viewId = viewBindLayout();
		// A layout id of 0 skips setContentView and viewBindId, while viewInit and
		// viewBindListener still run.
		if (viewId != 0) {
			setContentView(viewId);
			viewBindId();
		}
		viewInit(LayoutInflater.from(this));
		viewBindListener();
		// The initial load always uses type -1 and shows no dialog.
		submitData(-1,false,null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Updates the media state each time the screen returns to the foreground, in addition to
		// each MEDIA_CHANGED broadcast.
		onMediaProgressChanged();
	}
	
	@Override
	protected void onDestroy() {
		((CytarenApplication) getApplication()).removeActivity(this);
		this.unregisterReceiver(refreshReceiver);
		// 判断若thread未被interrupt则interrupt掉
		if (thread != null
				&& !thread.isInterrupted()) {
			// Only the most recent submitData thread is kept, so earlier threads are not
			// interrupted. An interrupt only sets a flag, which obtainData has to check itself.
			thread.interrupt();
		}
		resourcesRecycle();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to onBackPressed, so a subclass's back handling runs; by default it finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onMediaProgressChanged(){}
	
	public abstract void resourcesInit();

	public abstract int viewBindLayout();

	public abstract void viewBindId();

	public abstract void viewInit(LayoutInflater inflater);

	public abstract void viewBindListener();

	public abstract void resourcesRecycle();

	public abstract void obtainData(int type) throws Exception;

	public abstract void obtainStart(int type);

	public abstract void obtainEnd(int type);
	
	public abstract void obtainRefresh(int type);

	/**
	 * synchronized only orders the starting calls and the assignment to thread; the background
	 * load itself runs without the lock.
	 */
	public synchronized void submitData(final int type,final boolean showLoading,String message) {
		if (showLoading)
			DialogUtil.showLoadingDialog(BaseActivity.this, message, null);
		obtainStart(type);
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					obtainData(type);
				} catch (Exception e) {
					 // A failing obtainData is printed and swallowed, and obtainEnd still runs
					 // afterwards, so obtainEnd must cope with missing data.
					 e.printStackTrace();
				}
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(showLoading)
								DialogUtil.cancelLoadingDialog();
							obtainEnd(type);
						}
					});
				} catch (Exception e) {
					 e.printStackTrace();
				}				
			}
		});
		thread.start();
	}

}
