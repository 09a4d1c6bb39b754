/*
 * Splash screen built on BaseActivity's lifecycle hooks. It binds three views from
 * R.layout.welcome, hides them, and then shows a text label only for an ApplicationConfig.isMeizu
 * build or the test channel. The first background load clears local files on first launch, starts
 * push registration for every channel except channel_gionee, and sleeps for a second. When that
 * load ends, obtainEnd on the UI thread opens the main screen, passes on any push jump type, and
 * finishes this activity.
 */
package com.cytaren.app;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.MeizuMainActivity;
import com.cytaren.app.model.bpush.PushUtil;
import com.cytaren.app.model.constants.Constants;
import com.cytaren.app.model.data.share.ShareData;
import com.cytaren.app.model.data.share.ShareProperty;
import com.cytaren.app.model.util.FileUtil;

/**
 * 内听启动页
 */
public class AppStart extends BaseActivity {
	private ImageView imageStore,imageStore2;
	private TextView textStore;

	@Override
	public void resourcesInit() {	

	}



	@Override
	public int viewBindLayout() {
		return R.layout.welcome;
	}

	@Override
	public void viewBindId() {
		imageStore = (ImageView) findViewById(R.id.welcome_image_store);
		imageStore2 = (ImageView) findViewById(R.id.welcome_image_store2);
		textStore = (TextView) findViewById(R.id.welcome_text_store);

	}

	@Override
	public void viewBindListener() {
	}

	@Override
	public void viewInit(LayoutInflater inflater) {
		//魅族版或内测版显示版本标识
		textStore.setVisibility(View.GONE);
		// All three views start hidden; only textStore can be made visible again below, and the
		// two images stay gone.
		imageStore.setVisibility(View.GONE);
		imageStore2.setVisibility(View.GONE);
		if(ApplicationConfig.isMeizu){
			textStore.setVisibility(View.VISIBLE);
			textStore.setText("魅族专版");
		}
		else if(ApplicationConfig.channel.equals(ApplicationConfig.channel_ceshi)){
			textStore.setVisibility(View.VISIBLE);
			textStore.setText("内部测试版");
		}	
	}
	
	@Override
	public void resourcesRecycle() {
	}

	@Override
	public void obtainRefresh(int type) {
	}

	@Override
	public void obtainStart(int type) {		
		
	}
	
	@Override
	public void obtainData(int type) throws Exception {
		if (type == Constants.OBTAIN_TYPE_INIT) {
			//判断用户配置在上次是否引导 如果第一次则清空外部存储目录和应用数据
			if(ShareProperty.getInstance().getProperty(ShareData.data_property_guide)==null){
				// First launch is detected by the guide property being unset. It wipes the app's
				// folder on external storage and everything under the app's private data
				// directory. The marker is written after these deletes, so the deletes cannot
				// remove it, and later launches skip the wipe.
				FileUtil.delAllFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"nitinggionee/");
				FileUtil.delAllFile("/data/data/"+getPackageName()+"/");
				//写入引导标记
				ShareProperty.getInstance().setProperty(ShareData.data_property_guide,"");
			}
			// The api key for push registration is read from the app's meta-data under "api_key".
			if(!ApplicationConfig.channel.equals(ApplicationConfig.channel_gionee))
				PushManager.startWork(getApplicationContext(),
	                    0, 
	                    PushUtil.getMetaValue(AppStart.this, "api_key"));
			// This runs on the submitData worker thread, so the sleep keeps the splash up for at
			// least a second without blocking the UI.
			SystemClock.sleep(1000);
		}
	}
	
	@Override
	public void obtainEnd(int type) {
		if(type==Constants.OBTAIN_TYPE_INIT){
			if(ShareProperty.getInstance().getProperty(ShareData.data_property_tips)==null){
				jumpMainActivity();
			}else{
				jumpMainActivity();
			}
		}
	}
	/**
	 * 跳转主页面
	 */
	private void jumpMainActivity(){
		Intent intent = new Intent();
		if(ApplicationConfig.isMeizu)
			intent.setClass(this, MeizuMainActivity.class);
		else
			intent.setClass(this, MainActivity.class);		
		// The jump type from the launching intent is copied onto the new intent only when it is
		// present.
		String type=getIntent().getStringExtra(Constants.PUSH_JUMP_TYPE);
		if(type!=null)
			intent.putExtra(Constants.PUSH_JUMP_TYPE, type);
		startActivity(intent);
		// Finishing takes the splash off the back stack, so Back from the main screen does not
		// return here.
		finish();		
	}
}
