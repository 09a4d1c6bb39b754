/*
 * Fragment counterpart of BaseActivity. The root view is inflated once in onCreate and returned by
 * onCreateView. The broadcast receiver lives from onCreateView to onDestroyView, and
 * onActivityCreated runs the setup hooks and then an initial background load. Refresh broadcasts
 * pass both the type and the REFRESH_BUNDLE to obtainRefresh. submitData follows the same start,
 * background and end sequence as the activity version, but posts through the host activity.
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaren.app.control.service.MediaPlayerService;
import com.cytaren.app.model.dialog.DialogUtil;

/**
 * 所有的fragment界面都要继承本类
 * 
 */
public abstract class BaseFragment extends Fragment {

	private BroadcastReceiver refreshReceiver;
	private IntentFilter refreshFilter;
	private View view;
	// 最近一次submitData的加载线程
	private Thread thread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ActivityUtil.REFRESH_ACTION)) {
					int type = intent.getIntExtra(ActivityUtil.REFRESH_TYPE, 0);
					Bundle bundle = intent.getBundleExtra(ActivityUtil.REFRESH_BUNDLE);
					// The bundle is null only for broadcasts not sent through sendRefreshReceiver,
					// which always attaches one.
					obtainRefresh(type,bundle);
				}else if(intent.getAction().equals(MediaPlayerService.MEDIA_CHANGED)){
					onMediaProgressChanged();
				}
			}
		};
		refreshFilter=new IntentFilter();
		refreshFilter.addAction(ActivityUtil.REFRESH_ACTION);
		refreshFilter.addAction(MediaPlayerService.MEDIA_CHANGED);
		// Inflated with the activity's inflater and no parent container; every onCreateView call
		// returns this same view object.
		view = viewBindLayout(LayoutInflater.from(getActivity()));
		viewBindId(view);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered on the host activity each time the view is created and unregistered in
		// onDestroyView, so registration happens once per view.
		getActivity().registerReceiver(refreshReceiver,refreshFilter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getArguments is null when no arguments were set, so resourcesInit must handle a null
		// bundle.
		resourcesInit(getArguments());
		viewInit(LayoutInflater.from(getActivity()));
		viewBindListener();
		// The initial load always uses type -1 and shows no dialog, as in BaseActivity.
		submitData(-1,false,null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		onMediaProgressChanged();
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(refreshReceiver);
		// 判断若thread未被interrupt则interrupt掉
		if (thread != null
				&& !thread.isInterrupted()) {
			// Only the latest load thread is interrupted; obtainData must check the interrupt flag
			// for this to stop it.
			thread.interrupt();
		}
		resourcesRecycle();
		super.onDestroyView();
	}
	
	protected void onMediaProgressChanged(){}
	
	/**
	 * 资源初始化
	 * 
	 * @param bundle 传递的bundle
	 */
	public abstract void resourcesInit(Bundle bundle);

	public abstract View viewBindLayout(LayoutInflater inflater);

	public abstract void viewBindId(View view);

	public abstract void viewInit(LayoutInflater inflater);

	public abstract void viewBindListener();

	public abstract void resourcesRecycle();

	public abstract void obtainData(int type) throws Exception;

	public abstract void obtainStart(int type);

	public abstract void obtainEnd(int type);
	
	public abstract void obtainRefresh(int type,Bundle bundle);

	public synchronized void submitData(final int type,final boolean showLoading,String message) {
		// The loading dialog is tied to the activity the fragment is attached to when the call is
		// made.
		if (showLoading)
			DialogUtil.showLoadingDialog(getActivity(), message, null);
		obtainStart(type);
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					obtainData(type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// If the fragment is detached before the load ends, getActivity() returns
					// null. The resulting exception is caught and printed, and obtainEnd is not
					// called.
					getActivity().runOnUiThread(new Runnable() {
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
