/*
 * Shows a ringtone-package page for one scene and lists its songs. viewBindLayout reads the
 * SceneInfo from the launching intent. viewInit then sets the page title, name and description and
 * builds a fixed list of ActivityInfo entries chosen by the scene id (100 to 104). That list goes
 * to an AdapterCalling bound to the ListView. The order button shows a loading dialog, and
 * UIHandler closes that dialog when it gets any message.
 */
package com.cytaren.app.control.fragment.custom.ringtone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.R;
import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;
import com.cytaren.app.control.ActivityUtil;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.AdapterCalling;
import com.cytaren.app.model.dialog.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class FragmentRing extends BaseFragment implements View.OnClickListener{

	private TextView des;
	private TextView ps;
	private TextView title;
	private ImageView order;
	private ListView listView;
	/**
	 * Public, and set in viewBindLayout from the intent. viewInit reads its id, name and desc, so
	 * it must be set before viewInit runs.
	 */
	public  SceneInfo sceneinfo;
	/*基本数据*/
	private Hashtable<String,String> initTable;
	private String initCode;
	private String initDesc;
	
	@Override
	public View viewBindLayout(LayoutInflater inflater) {
		// The hosting activity must be started with a bundle extra "fragment_bundle" that holds a
		// Serializable SceneInfo under "sceneinfo". If the bundle is absent, getBundleExtra
		// returns null and this chained call throws NullPointerException.
		sceneinfo = (SceneInfo)getActivity().getIntent().getBundleExtra("fragment_bundle").getSerializable("sceneinfo");
		// Inflated with a null parent, so layout_ attributes on the XML root are not applied from
		// this call.
		return inflater.inflate(R.layout.custom_ringcalling, null);
	}

	@Override
	public void viewBindId(View view) {
		// Looked up in the activity's view tree rather than in this fragment's view, because
		// detail_text_title belongs to the hosting page.
		title = (TextView) getActivity().findViewById(R.id.detail_text_title);
		order =  (ImageView) view.findViewById(R.id.ringcall_order);
		des   = (TextView) view.findViewById(R.id.ringcalling_des);
		ps    = (TextView) view.findViewById(R.id.ringcalling_ps);
		listView =(ListView) view.findViewById(R.id.ringcalling_listview);
	}

	@Override
	public void viewBindListener() {
		order.setOnClickListener(this);
	}
	
	@Override
	public void resourcesInit(Bundle data) {
	
		
	}
	
	@Override
	public void viewInit(LayoutInflater inflater) {
		((DetailActivity)getActivity()).textTitle.setText("定制振铃包");
		title.setText(sceneinfo.name);
		des.setText(sceneinfo.desc);
		// A new list is built on each viewInit call. A scene id outside 100 to 104 matches no
		// branch, so the list stays empty and the ListView shows no rows.
		List<ActivityInfo> infoList = new ArrayList<ActivityInfo>();
		// Each branch adds entries in display order: id 100 adds 2, 101 adds 5, 102 adds 8, 103
		// adds 10 and 104 adds 16. Only the song name and singer name are set here.
		if(sceneinfo.id==100){
			ActivityInfo infox = new ActivityInfo();
			infox.musicname = "最后的演出";
			infox.singername = "苏子扬";
			infoList.add(infox);
			
			ActivityInfo infoy = new ActivityInfo();
			infoy.musicname = "盛末夏";
			infoy.singername = "石文";
			infoList.add(infoy);
		}else if(sceneinfo.id==101){
			ActivityInfo infox0 = new ActivityInfo();
			infox0.musicname = "朋友十年";
			infox0.singername = "成学迅";
			infoList.add(infox0);
			
			ActivityInfo infox = new ActivityInfo();
			infox.musicname = "不够朋友";
			infox.singername = "小文";
			infoList.add(infox);
			
			ActivityInfo infoy = new ActivityInfo();
			infoy.musicname = "带我去闯荡";
			infoy.singername = "吕雯";
			infoList.add(infoy);
			
			ActivityInfo infoz = new ActivityInfo();
			infoz.musicname = "红星照我去战斗";
			infoz.singername = "陈楚生";
			infoList.add(infoz);
			
			ActivityInfo info = new ActivityInfo();
			info.musicname = "卡拉不OK";
			info.singername = "小文";
			infoList.add(info);
		}else if(sceneinfo.id==102){
			ActivityInfo infox0 = new ActivityInfo();
			infox0.musicname = "妹子";
			infox0.singername = "依兴驰";
			infoList.add(infox0);
			
			ActivityInfo infox = new ActivityInfo();
			infox.musicname = "淡如水";
			infox.singername = "苏子扬";
			infoList.add(infox);
			
			ActivityInfo infoy = new ActivityInfo();
			infoy.musicname = "伤过无悔";
			infoy.singername = "李丁";
			infoList.add(infoy);
			
			ActivityInfo infoz = new ActivityInfo();
			infoz.musicname = "相拥时光";
			infoz.singername = "林昌德";
			infoList.add(infoz);
			
			ActivityInfo infow = new ActivityInfo();
			infow.musicname = "下一次见面";
			infow.singername = "柳丁";
			infoList.add(infow);
			
			ActivityInfo infov = new ActivityInfo();
			infov.musicname = "中秋美女逗你玩";
			infov.singername = "The Rock";
			infoList.add(infov);
			
			ActivityInfo infou = new ActivityInfo();
			infou.musicname = "我是你的收音机";
			infou.singername = "依兴驰";
			infoList.add(infou);
			
			ActivityInfo infoo = new ActivityInfo();
			infoo.musicname = "斩断情丝";
			infoo.singername = "李丁";
			infoList.add(infoo);
		
		}else if(sceneinfo.id==103){
			
			// Scene 103 is the only branch that also fills musiccode for each entry. Every other
			// branch leaves that field at whatever ActivityInfo holds by default.
			ActivityInfo infoa = new ActivityInfo();
			infoa.musiccode = "58532ac9d37737d1d2a2e9f40b6351b6";
			infoa.musicname = "那又怎样呢";
			infoa.singername = "蓝又时";
			infoList.add(infoa);
			
			ActivityInfo infoq = new ActivityInfo();
			infoq.musiccode = "fd9243e9c19dc78453c7c6c75ebb9ac5";
			infoq.musicname = "装睡的人";
			infoq.singername = "陈楚生";
			infoList.add(infoq);
			
			ActivityInfo infob = new ActivityInfo();
			infob.musiccode = "fd9243e9c19dc784395135cd250affdb";
			infob.musicname = "你不懂我的心";
			infob.singername = "钟嘉欣";
			infoList.add(infob);
			
			ActivityInfo infow = new ActivityInfo();
			infow.musiccode = "fd9243e9c19dc7849176576275dcc27b";
			infow.musicname = "只得一次";
			infow.singername = "关淑怡";
			infoList.add(infow);
			
			ActivityInfo infoe = new ActivityInfo();
			infoe.musiccode = "fd9243e9c19dc7842d0bfc929a5807c8";
			infoe.musicname = "恋上外星人";
			infoe.singername = "张智霖";
			infoList.add(infoe);
			
			ActivityInfo infor = new ActivityInfo();
			infor.musiccode = "fd9243e9c19dc784e1b84afab4a9267f";
			infor.musicname = "灵魂伴侣";
			infor.singername = "胡杏儿";
			infoList.add(infor);
			
			ActivityInfo infot = new ActivityInfo();
			infot.musiccode = "fd9243e9c19dc784d7b0375b5f4c52ae";
			infot.musicname = "三十好几";
			infot.singername = "张信哲";
			infoList.add(infot);
			
			ActivityInfo infoy = new ActivityInfo();
			infoy.musiccode = "fd9243e9c19dc78422b786b5cd012831";
			infoy.musicname = "如果可以";
			infoy.singername = "李健";
			infoList.add(infoy);
			
			ActivityInfo infou = new ActivityInfo();
			infou.musiccode = "fd9243e9c19dc7841f4c31735a9729ea";
			infou.musicname = "车站里的女孩";
			infou.singername = "林颐";
			infoList.add(infou);
			
			ActivityInfo infoi = new ActivityInfo();
			infoi.musiccode = "58532ac9d37737d1a9f813649df790fb";
			infoi.musicname = "暖身幸福";
			infoi.singername = "蔡旻佑";
			infoList.add(infoi);
		
		}else if(sceneinfo.id==104){
			
			// Sixteen entries. The local names skip info6 and info7, but this does not affect the
			// list, whose order is simply the order of the add calls.
			ActivityInfo info = new ActivityInfo();
			info.musicname = "白蜡烛";
			info.singername = "对号入座";
			infoList.add(info);
			
			ActivityInfo info2 = new ActivityInfo();
			info2.musicname = "真幸福";
			info2.singername = "简凤君";
			infoList.add(info2);
			
			ActivityInfo info3 = new ActivityInfo();
			info3.musicname = "同一只手同一张口";
			info3.singername = "李伯尔尼";
			infoList.add(info3);
			
			ActivityInfo info4 = new ActivityInfo();
			info4.musicname = "你是谁";
			info4.singername = "李宣榕";
			infoList.add(info4);
			
			ActivityInfo info5 = new ActivityInfo();
			info5.musicname = "亲眼看见你";
			info5.singername = "黄银山";
			infoList.add(info5);
			
			ActivityInfo info8 = new ActivityInfo();
			info8.musicname = "提摩太前书";
			info8.singername = "李伯尔尼";
			infoList.add(info8);
			
			ActivityInfo info9 = new ActivityInfo();
			info9.musicname = "感谢天父";
			info9.singername = "简凤君";
			infoList.add(info9);
			
			ActivityInfo info10 = new ActivityInfo();
			info10.musicname = "诗篇贰叄篇华尔兹";
			info10.singername = "李宣榕";
			infoList.add(info10);
			
			ActivityInfo info11 = new ActivityInfo();
			info11.musicname = "呼喊你名不止息";
			info11.singername = "黄银山";
			infoList.add(info11);
			
			ActivityInfo info12 = new ActivityInfo();
			info12.musicname = "靠他必熬过";
			info12.singername = "简凤君";
			infoList.add(info12);
			
			ActivityInfo info13 = new ActivityInfo();
			info13.musicname = "怎么分辨原装和组装电池";
			info13.singername = "默默";
			infoList.add(info13);
			
			ActivityInfo info14 = new ActivityInfo();
			info14.musicname = "五毛钱不还的诅咒";
			info14.singername = "默默";
			infoList.add(info14);
			
			ActivityInfo info15 = new ActivityInfo();
			info15.musicname = "关上世界的门";
			info15.singername = "李宣榕";
			infoList.add(info15);
			
			ActivityInfo info16 = new ActivityInfo();
			info16.musicname = "孩子气";
			info16.singername = "七号青";
			infoList.add(info16);
			
			ActivityInfo info17 = new ActivityInfo();
			info17.musicname = "小散步";
			info17.singername = "法式绮思";
			infoList.add(info17);
			
			ActivityInfo info18 = new ActivityInfo();
			info18.musicname = "爱的自由式";
			info18.singername = "蔡旻佑";
			infoList.add(info18);
			
		}
		
		// The adapter receives this fragment and the inflater given to viewInit. The complete list
		// is set before the adapter is attached to the ListView.
		AdapterCalling adapter = new AdapterCalling(FragmentRing.this, inflater);
		adapter.setInfoList(infoList);
		listView.setAdapter(adapter);
	}

	/**
	 * Nothing to release, because the only state is the view references and the list held by the
	 * adapter.
	 */
	@Override
	public void resourcesRecycle() {
		
	}

	/**
	 * No asynchronous loading happens here. All data comes from the intent and the branches in
	 * viewInit, so the obtain callbacks have no work to do.
	 */
	@Override
	public void obtainRefresh(int refreshType, Bundle data) {
		
	}

	@Override
	public void obtainStart(int obtainType) {
		
	}

	@Override
	public void obtainData(int obtainType) throws Exception {
		
	}

	@Override
	public void obtainEnd(int obtainType) {
		
	}

	@Override
	public void onClick(View v) {
		// Only the order button has this fragment as its click listener, set in viewBindListener,
		// so the switch handles that single id.
		switch(v.getId()){
		case R.id.ringcall_order:
			// Shows a loading dialog titled "please wait", with null as the third argument.
			DialogUtil.showLoadingDialog(getActivity(), "请稍等",null);
			break;
		}
	}
	
	/**
	 * 业务处理
	 */
	private class UIHandler extends Handler {
		/**
		 * Every message, whatever its what or payload, closes the loading dialog.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtil.cancelLoadingDialog();
		}
	}
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * fragment, so that thread must have a Looper.
	 */
	private UIHandler mUIHandler = new UIHandler();
	
	
	/*************************** 业务 ***********************************/
	public static void jumpFragmentRing(Activity activity, HashMap<String, Serializable> map){
		// The map goes unchanged to ActivityUtil.jumpDetailSerializable, together with the fixed page value
		// FRAGMENT_TYPE_RINGCAILING.
		ActivityUtil.jumpDetailSerializable(activity, ActivityUtil.FRAGMENT_TYPE_RINGCAILING, map);
	}

}
